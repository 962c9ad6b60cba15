/*
 * Value object carrying the settings for building a tunnel interface: address and prefix, gateway
 * address (also returned as the DNS server), routes, MTU, session name, and the socket numbers to
 * protect. Callers fill it through setters and read it through getters whose names differ from the
 * field names. It crosses process or component boundaries as a Parcel, where ten fields are
 * written and read in one fixed order; mode and protectSocks are not among them.
 */
package net.valnerel.cmapi.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

import java.util.Arrays;
import java.util.List;

import net.valnerel.cmapi.global.AccessMode;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class TunnelParams implements Parcelable {
    /**
     * Public and not parceled, so an instance built from a Parcel always starts with ALL.
     */
    public AccessMode mode = AccessMode.ALL;
    /**
     * Not parceled; a Parcel-built instance has null here.
     */
    private List<Integer> protectSocks;
    private boolean isNetBlock;
    private String vip;
    private int vmask;
    private String gatewayVip;
    private List<Route> routes;
    /**
     * Used when setMtu is never called; the Parcel constructor overwrites it with the parceled
     * value.
     */
    private int mtu = 1410;
    private String session;
    /**
     * serverSocket and gatewaySocket are assigned only in the Parcel constructor within this
     * class, and are read back as getPrimarySocket and getSecondarySocket.
     */
    private int serverSocket;
    private int gatewaySocket;
    private boolean isAddDns;

    public TunnelParams() {
    }

    /**
     * Field initializers run first, then each read must match writeToParcel field for field.
     * Booleans travel as one byte, and any nonzero byte reads as true.
     */
    public TunnelParams(Parcel in) {
        this.isNetBlock = in.readByte() != 0;
        this.vip = in.readString();
        this.vmask = in.readInt();
        this.gatewayVip = in.readString();
        // Pairs with writeTypedList and rebuilds each Route through Route.CREATOR.
        this.routes = in.createTypedArrayList(Route.CREATOR);
        this.mtu = in.readInt();
        this.session = in.readString();
        this.serverSocket = in.readInt();
        this.gatewaySocket = in.readInt();
        this.isAddDns = in.readByte() != 0;
    }

    public static final Creator<TunnelParams> CREATOR = new Creator<TunnelParams>() {
        @Override
        public TunnelParams createFromParcel(Parcel source) {
            return new TunnelParams(source);
        }

        @Override
        public TunnelParams[] newArray(int size) {
            return new TunnelParams[size];
        }
    };

    public int getSecondarySocket() {
        return gatewaySocket;
    }

    /**
     * The DNS server is the same value as the gateway vip set through setGateway.
     */
    public String getDnsServer() {
        return gatewayVip;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * The prefix length is stored in vmask and returned by getPrefixLength.
     */
    public void setPrefixLength(int vmask) {
        this.vmask = vmask;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setGateway(String gatewayVip) {
        this.gatewayVip = gatewayVip;
    }

    /**
     * Stores the session string returned by getSessionName.
     */
    public void setAppName(String session) {
        this.session = session;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getProtectedSockets and affect equals and hashCode.
     */
    public void setProtectSocks(List<Integer> protectSocks) {
        this.protectSocks = protectSocks;
    }

    /**
     * Keeps the caller's list reference in the same way as setProtectSocks.
     */
    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    public void setAddDns(boolean addDns) {
        isAddDns = addDns;
    }

    public void setNetBlock(boolean netBlock) {
        isNetBlock = netBlock;
    }

    public List<Integer> getProtectedSockets() {
        return protectSocks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public int getPrimarySocket() {
        return serverSocket;
    }

    public String getSessionName() {
        return session;
    }

    public String getAddress() {
        return vip;
    }

    public int getPrefixLength() {
        return vmask;
    }


    public boolean isDnsEnabled() {
        return isAddDns;
    }

    /**
     * The default-route flag is the isNetBlock value set through setNetBlock.
     */
    public boolean isDefaultRouteEnabled() {
        return isNetBlock;
    }

    @Override
    public String toString() {
        return "VpnInformation{" +
                "mode=" + mode +
                ", protectSocks=" + protectSocks +
                ", isNetBlock=" + isNetBlock +
                ", mVip='" + vip + '\'' +
                ", mVmask=" + vmask +
                ", mGatewayVip='" + gatewayVip + '\'' +
                ", mRoutes=" + routes +
                ", mMtu=" + mtu +
                ", session='" + session + '\'' +
                ", serverSocket=" + serverSocket +
                ", gatewaySocket=" + gatewaySocket +
                ", isAddDns=" + isAddDns +
                '}';
    }

    /**
     * Writes the ten parceled fields in the order the Parcel constructor reads them; mode and
     * protectSocks are skipped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isNetBlock ? 1 : 0));
        dest.writeString(this.vip);
        dest.writeInt(this.vmask);
        dest.writeString(this.gatewayVip);
        dest.writeTypedList(this.routes);
        dest.writeInt(this.mtu);
        dest.writeString(this.session);
        dest.writeInt(this.serverSocket);
        dest.writeInt(this.gatewaySocket);
        dest.writeByte((byte) (this.isAddDns ? 1 : 0));
    }

    /**
     * Compares all twelve fields, including mode and protectSocks; the four reference fields are
     * compared null-safely, and lists are compared by content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TunnelParams)) return false;
        TunnelParams tunnelParams = (TunnelParams) o;
        return this.isNetBlock == tunnelParams.isNetBlock && this.vmask == tunnelParams.vmask && this.mtu == tunnelParams.mtu && this.serverSocket == tunnelParams.serverSocket && this.gatewaySocket == tunnelParams.gatewaySocket && this.isAddDns == tunnelParams.isAddDns && this.mode == tunnelParams.mode &&
                (this.protectSocks == tunnelParams.protectSocks || (this.protectSocks!= null && this.protectSocks.equals(tunnelParams.protectSocks))) &&
                (this.vip == tunnelParams.vip || (this.vip!= null && this.vip.equals(tunnelParams.vip))) &&
                (this.gatewayVip == tunnelParams.gatewayVip || (this.gatewayVip != null && this.gatewayVip.equals(tunnelParams.gatewayVip))) &&
                (this.routes == tunnelParams.routes || (this.routes != null && this.routes.equals(tunnelParams.routes))) &&
                (this.session == tunnelParams.session || (this.session != null && this.session.equals(tunnelParams.session)));
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields as equals; list hashes depend on their contents, so
        // mutating a stored list changes the result.
        return Arrays.hashCode(new Object[]{this.mode, this.protectSocks, this.isNetBlock, this.vip, this.vmask, this.gatewayVip, this.routes, this.mtu, this.session, this.serverSocket, this.gatewaySocket, this.isAddDns});
    }
}

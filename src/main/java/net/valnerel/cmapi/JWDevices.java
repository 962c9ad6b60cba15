/*
 * Holds a list of JWDevice records plus one separately chosen current device, and defines JWDevice
 * as a value object that can travel through Java serialization and Android Parcels. Devices are
 * appended with add, looked up by position or by exact IP string, and removed only all at once by
 * clear. The current device is set on its own and need not be in the list. isSameAccount compares
 * against it, so set_current_device must be called first. JWDevice writes and reads its thirteen
 * fields in one fixed order, and that order is what ties a written Parcel to the object rebuilt
 * from it.
 */
package net.valnerel.cmapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class JWDevices {
    /**
     * clear() does not reset this, so it survives emptying the list and may refer to a device that
     * is no longer in it.
     */
    private JWDevice currentDevice;
    private ArrayList<JWDevice> devices = new ArrayList<>();

    public void add(JWDevice device) {
        this.devices.add(device);
    }

    public void clear() {
        this.devices.clear();
    }

    public JWDevice get(int index) {
        // Only the upper bound is checked. With three devices, get(3) returns null and get(2)
        // returns the third one. A negative index goes to ArrayList.get, which throws
        // IndexOutOfBoundsException.
        return index >= this.devices.size()?null:this.devices.get(index);
    }

    public JWDevices.JWDevice get_by_ip(String ip) {
        // Linear scan in insertion order, so if two devices share an IP the first one added wins,
        // and the method returns null when none match. The match is exact and case-sensitive and
        // calls equals on the stored IP, so every stored device needs a non-null IP or the scan
        // throws NullPointerException.
        for (int i = 0; i < this.devices.size(); ++i) {
            JWDevice device = this.devices.get(i);
            if (JWDevice.extractDeviceIp(device).equals(ip)) {
                return device;
            }
        }

        return null;
    }

    public JWDevice get_current_device() {
        return this.currentDevice;
    }

    public ArrayList<JWDevice> get_devices_list() {
        // Returns the backing list itself, not a copy, so callers that add or remove through it
        // change this collection.
        return this.devices;
    }

    public boolean isSameAccount(String account) {
        // Case-insensitive match against the current device's account; throws NullPointerException
        // if account is null or no current device has been set.
        return account
                .equalsIgnoreCase(JWDevice.extractAccount(this.currentDevice));
    }

    public void set_current_device(JWDevice device) {
        this.currentDevice = device;
    }

    public int size() {
        return this.devices.size();
    }

    /**
     * Every field has a plain getter and setter with no validation, so any value, null strings
     * included, is stored and parcelled as is.
     */
    public static class JWDevice implements Serializable, Parcelable {
        /**
         * Android looks up this public static field by name to rebuild JWDevice objects; it hands
         * each Parcel to the Parcel constructor.
         */
        public static final Parcelable.Creator<JWDevice> CREATOR = new Parcelable.Creator<JWDevice>() {
            @Override
            public JWDevice createFromParcel(Parcel parcel) {
                return new JWDevice(parcel);
            }

            @Override
            public JWDevice[] newArray(int size) {
                return new JWDevice[size];
            }
        };
        /**
         * Fixed so Java serialization stays compatible as the class changes; altering it makes
         * previously serialized devices unreadable.
         */
        private static final long serialVersionUID = -5587750076530291608L;
        private String account;
        private String deviceIp;
        private String dns1;
        private String dns2;
        private boolean modeDhcp;
        private String model;
        private String name;
        private String network;
        private String staticGateway;
        private String staticIp;
        private String staticMask;
        private int status;
        private String version;

        /**
         * Must read in exactly the order writeToParcel writes: network, status, IP, name, model,
         * version, account, the DHCP byte, then static IP, mask, gateway and both DNS entries.
         * Reordering either side shifts every later value into the wrong field.
         */
        public JWDevice(Parcel parcel) {
            this.network = parcel.readString();
            this.status = parcel.readInt();
            this.deviceIp = parcel.readString();
            this.name = parcel.readString();
            this.model = parcel.readString();
            this.version = parcel.readString();
            this.account = parcel.readString();
            // The flag travels as one byte: 1 reads back as true, 0 as false, and any other
            // nonzero byte also as true.
            this.modeDhcp = parcel.readByte() != 0;
            this.staticIp = parcel.readString();
            this.staticMask = parcel.readString();
            this.staticGateway = parcel.readString();
            this.dns1 = parcel.readString();
            this.dns2 = parcel.readString();
        }

        /**
         * Static forms of the getters used by the outer class; they throw NullPointerException
         * when passed null.
         */
        public static String extractDeviceIp(JWDevice device) {
            return device.deviceIp;
        }

        public static String extractAccount(JWDevice device) {
            return device.account;
        }

        public int describeContents() {
            // 0 means the parcelled form carries no file descriptors.
            return 0;
        }

        public String getAccount() {
            return this.account;
        }

        public String getDeviceIp() {
            return this.deviceIp;
        }

        public String getDns1() {
            return this.dns1;
        }

        public String getDns2() {
            return this.dns2;
        }

        public boolean getModeDhcp() {
            return this.modeDhcp;
        }

        public String getModel() {
            return this.model;
        }

        public String getName() {
            return this.name;
        }

        public String getNetwork() {
            return this.network;
        }

        public String getStaticGateway() {
            return this.staticGateway;
        }

        public String getStaticIp() {
            return this.staticIp;
        }

        public String getStaticMask() {
            return this.staticMask;
        }

        public int getStatus() {
            return this.status;
        }

        public String getVersion() {
            return this.version;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setDeviceIp(String deviceIp) {
            this.deviceIp = deviceIp;
        }

        public void setDns1(String dns1) {
            this.dns1 = dns1;
        }

        public void setDns2(String dns2) {
            this.dns2 = dns2;
        }

        public void setModeDhcp(boolean modeDhcp) {
            this.modeDhcp = modeDhcp;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setStaticGateway(String staticGateway) {
            this.staticGateway = staticGateway;
        }

        public void setStaticIp(String staticIp) {
            this.staticIp = staticIp;
        }

        public void setStaticMask(String staticMask) {
            this.staticMask = staticMask;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Null fields print as the text null, inside quotes for the string fields.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder("JWDevice{");
            sb.append("network='");
            sb.append(this.network).append('\'');
            sb.append(", status=");
            sb.append(this.status);
            sb.append(", device_ip='");
            sb.append(this.deviceIp).append('\'');
            sb.append(", name='");
            sb.append(this.name).append('\'');
            sb.append(", model='");
            sb.append(this.model).append('\'');
            sb.append(", version='");
            sb.append(this.version).append('\'');
            sb.append(", account='");
            sb.append(this.account).append('\'');
            sb.append(", mode_dhcp=");
            sb.append(this.modeDhcp);
            sb.append(", static_ip='");
            sb.append(this.staticIp).append('\'');
            sb.append(", static_mask='");
            sb.append(this.staticMask).append('\'');
            sb.append(", static_gateway='");
            sb.append(this.staticGateway).append('\'');
            sb.append(", dns1='");
            sb.append(this.dns1).append('\'');
            sb.append(", dns2='");
            sb.append(this.dns2).append('\'');
            sb.append('}');
            return sb.toString();
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.network);
            parcel.writeInt(this.status);
            parcel.writeString(this.deviceIp);
            parcel.writeString(this.name);
            parcel.writeString(this.model);
            parcel.writeString(this.version);
            parcel.writeString(this.account);
            // Encodes true as 1 and false as 0, matching the != 0 test in the Parcel constructor.
            byte modeDhcpByte = (byte) (modeDhcp?1:0);
            parcel.writeByte(modeDhcpByte);
            parcel.writeString(this.staticIp);
            parcel.writeString(this.staticMask);
            parcel.writeString(this.staticGateway);
            parcel.writeString(this.dns1);
            parcel.writeString(this.dns2);
        }
    }
}

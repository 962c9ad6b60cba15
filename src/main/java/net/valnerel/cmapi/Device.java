package net.valnerel.cmapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.RestrictTo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.valnerel.cmapi.util.CommonUtils;

/**
 * The type Device.
 */
@Keep
public class Device implements Serializable, Parcelable {


    /**
     * The constant serialVersionUID.
     */
    protected static final long serialVersionUID = -6340230035149994606L;
    /**
     * The Status.
     */
    protected String status;
    /**
     * The Pri ip.
     */
    protected String priIp;
    /**
     * The Dlt.
     */
    protected Dlt dlt;
    /**
     * The Admin user id.
     */
    protected String adminUserId;
    /**
     * The Device type.
     */
    protected int deviceType;
    /**
     * The Id.
     */
    protected String id;
    /**
     * The Pub ip.
     */
    protected String pubIp;
    /**
     * The Userid.
     */
    protected String userid;
    /**
     * The Owner.
     */
    protected String owner;
    /**
     * The Domain.
     */
    protected String domain;
    /**
     * The Name.
     */
    protected String name;
    /**
     * The Os type.
     */
    protected int osType;
    /**
     * The Vip.
     */
    protected String vip;
    /**
     * The Dns.
     */
    protected String dns;
    /**
     * The Dev class.
     */
    protected int devClass;
    /**
     * The App version.
     */
    protected String app_version;
    /**
     * The Selectable.
     */
    protected boolean selectable;
    /**
     * The Sub nets.
     */
    public List<SubNet> subNets;
    /**
     * The V node.
     */
    public List<VNode> vNode;
    /**
     * The Feature.
     */
    protected int feature;
    /**
     * The Dev disable.
     */
    protected boolean devDisable;

    /**
     * The Dev disable reason.
     */
    protected int devDisableReason;

    /**
     * Instantiates a new Device.
     *
     * @param parcel the parcel
     */
    public Device(Parcel parcel) {
        // Reads must follow the exact order and types written in writeToParcel. dlt, adminUserId,
        // subNets and vNode are not in the parcel, so they come back null after a parcel round
        // trip.
        status = parcel.readString();
        priIp = parcel.readString();
        deviceType = parcel.readInt();
        id = parcel.readString();
        owner = parcel.readString();
        domain = parcel.readString();
        name = parcel.readString();
        osType = parcel.readInt();
        vip = parcel.readString();
        dns = parcel.readString();
        devClass = parcel.readInt();
        app_version = parcel.readString();
        // Any non-zero byte reads as true. writeToParcel only writes 1 or 0.
        selectable = parcel.readByte() != 0;
        userid = parcel.readString();
        pubIp = parcel.readString();
        feature = parcel.readInt();
        devDisable = parcel.readByte() != 0;
        devDisableReason = parcel.readInt();
    }

    /**
     * Instantiates a new Device.
     */
    public Device() {
    }

    /**
     * Is sn boolean.
     *
     * @param deviceClass the device class
     * @return the boolean
     */
    public static boolean isSN(int deviceClass) {
        // True when the raw class is 50, or when CommonUtils.getDeviceType maps it to 104. Either
        // test alone is enough.
        return (deviceClass == 50) || (CommonUtils.getDeviceType(deviceClass) == 104);
    }

    public boolean isDlt() {
        // A missing Dlt and a clazz of zero or below both count as not DLT.
        return getDlt() != null && getDlt().clazz > 0;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {

        return status;
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return userid;
    }

    /**
     * Gets pub ip.
     *
     * @return the pub ip
     */
    public String getPubIp() {
        return pubIp;
    }

    /**
     * Gets pri ip.
     *
     * @return the pri ip
     */
    public String getPriIp() {
        return priIp;
    }


    /**
     * Gets vip.
     *
     * @return the 虚拟ip地址
     */
    public String getVip() {
        return vip;
    }

    /**
     * Gets apk version.
     *
     * @return the apk version
     */
    public String getAppVersion() {
        return app_version;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets device type.
     *
     * @return the 设备类型
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Gets owner.
     *
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Gets domain.
     *
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets os type.
     *
     * @return the os type
     */
    public int getOsType() {
        return osType;
    }

    /**
     * Gets dev class.
     *
     * @return the dev class
     */
    public int getDevClass() {
        return devClass;
    }

    /**
     * Gets selectable.
     *
     * @return the selectable
     */
    public boolean getSelectable() {
        return selectable;
    }

    /**
     * Gets dns.
     *
     * @return the dns
     */
    public String getDns() {
        return dns;
    }


    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets user id.
     *
     * @param userid the userid
     */
    public void setUserId(String userid) {
        this.userid = userid;
    }

    /**
     * Sets vip.
     *
     * @param vip the vip
     */
    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Sets pub ip.
     *
     * @param pubIp the pub ip
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setPubIp(String pubIp) {
        this.pubIp = pubIp;
    }

    /**
     * Sets pri ip.
     *
     * @param priIp the pri ip
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setPriIp(String priIp) {
        this.priIp = priIp;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets device type.
     *
     * @param deviceType the device type
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Sets os type.
     *
     * @param osType the os type
     */
    public void setOsType(int osType) {
        this.osType = osType;
    }


    /**
     * Sets owner.
     *
     * @param owner the owner
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Sets domain.
     *
     * @param domain the domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets dev class.
     *
     * @param devClass the dev class
     */
    public void setDevClass(int devClass) {
        // a value within the low 16 bits is also taken as the os type
        this.devClass = devClass;
        // Only values 0 to 65535 pass the mask, because any higher bit set fails it. For example,
        // 0x1234 also sets osType to 0x1234, while 0x10002 and every negative value leave osType
        // unchanged.
        if ((devClass & ~0xFFFF) == 0) this.osType = devClass;
    }

    /**
     * Sets app version.
     *
     * @param appVersion the app version
     */
    public void setAppVersion(String appVersion) {
        this.app_version = appVersion;
    }

    /**
     * Sets selectable.
     *
     * @param selectable the selectable
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Sets dns.
     *
     * @param dns the dns
     */
    public void setDns(String dns) {
        this.dns = dns;
    }

    /**
     * Has subnet boolean.
     *
     * @return the boolean
     */
    public boolean hasSubnet() {
        // Both conditions are required: bit value 4 of feature must be set, and subNets must be
        // non-null and non-empty. A filled list with the bit clear still returns false.
        if ((getFeature() & 4) != 0) {
            if (subNets != null && subNets.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Sets dlt.
     *
     * @param dlt the dlt
     */
    public void setDlt(Dlt dlt) {
        this.dlt = dlt;
    }

    /**
     * Is dev disable boolean.
     *
     * @return the boolean
     */
    public boolean isDevDisable() {
        return devDisable;
    }

    /**
     * Sets dev disable.
     *
     * @param devDisable the dev disable
     */
    public void setDevDisable(boolean devDisable) {
        this.devDisable = devDisable;
    }

    /**
     * Sets dev disable reason.
     *
     * @param devDisableReason the dev disable reason
     */
    public void setDevDisableReason(int devDisableReason) {
        this.devDisableReason = devDisableReason;
    }

    /**
     * Gets dev disable reason.
     *
     * @return the dev disable reason
     */
    public int getDevDisableReason() {
        return devDisableReason;
    }

    /**
     * Gets dlt.
     *
     * @return the dlt
     */
    public Dlt getDlt() {
        return dlt;
    }

    /**
     * Sets feature.
     *
     * @param feature the feature
     */
    public void setFeature(int feature) {
        this.feature = feature;
    }

    /**
     * Gets feature.
     *
     * @return the feature
     */
    public int getFeature() {
        return feature;
    }

    /**
     * Is online boolean.
     *
     * @return the boolean
     */
    public boolean isOnline() {
        // A null status passes both status checks. The device then counts as online only if vip is
        // non-empty. A null or empty vip means offline whatever the status is.
        return "offline" != status
                && !"offline".equals(status)
                && !TextUtils.isEmpty(vip);
    }

    public String getAdminUserId() {
        return adminUserId;
    }

    /**
     * Sets admin user id.
     *
     * @param adminUserId the admin user id
     */
    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Device device = (Device) o;
        // dns, feature, devDisable, devDisableReason, adminUserId and vNode take no part in
        // equality. Every field hashed in hashCode must stay among the fields compared here, or
        // equal devices could hash differently.
        return deviceType == device.deviceType &&
                osType == device.osType &&
                devClass == device.devClass &&
                selectable == device.selectable &&
                (status == device.status || status != null && status.equals(device.status)) &&
                (priIp == device.priIp || priIp != null && priIp.equals(device.priIp)) &&
                (dlt == device.dlt || dlt != null && dlt.equals(device.dlt)) &&
                (id == device.id || id != null && id.equals(device.id)) &&
                (owner == device.owner || owner != null && owner.equals(device.owner)) &&
                (domain == device.domain || domain != null && domain.equals(device.domain)) &&
                (name == device.name || name != null && name.equals(device.name)) &&
                (vip == device.vip || vip != null && vip.equals(device.vip)) &&
                (app_version == device.app_version || app_version != null && app_version.equals(device.app_version)) &&
                (subNets == device.subNets || subNets != null && subNets.equals(device.subNets)) &&
                (userid == device.userid || userid != null && userid.equals(device.userid)) &&
                (pubIp == device.pubIp || pubIp != null && pubIp.equals(device.pubIp));
    }

    @Override
    public int hashCode() {
        // The ints are boxed into the array, and null ids or domains are accepted. This set is a
        // subset of the fields equals compares.
        return Arrays.hashCode(new Object[]{deviceType, id, domain, osType, devClass, userid});
    }

    @Override
    public String toString() {
        return "Device{" +
                "status='" + status + '\'' +
                ", priIp='" + priIp + '\'' +
                ", dlt=" + dlt +
                ", deviceType=" + deviceType +
                ", id='" + id + '\'' +
                ", owner='" + owner + '\'' +
                ", domain='" + domain + '\'' +
                ", name='" + name + '\'' +
                ", osType=" + osType +
                ", vip='" + vip + '\'' +
                ", devClass=" + devClass +
                ", app_version='" + app_version + '\'' +
                ", selectable=" + selectable +
                ", subNets=" + subNets +
                ", userid='" + userid + '\'' +
                ", pubIp='" + pubIp + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format read by the Parcel constructor. Adding, removing or
        // reordering a field here must be mirrored there, or every later field is read shifted.
        dest.writeString(status);
        dest.writeString(priIp);
        dest.writeInt(deviceType);
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(domain);
        dest.writeString(name);
        dest.writeInt(osType);
        dest.writeString(vip);
        dest.writeString(dns);
        dest.writeInt(devClass);
        dest.writeString(app_version);
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeString(userid);
        dest.writeString(pubIp);
        dest.writeInt(feature);
        dest.writeByte((byte) (devDisable ? 1 : 0));
        dest.writeInt(devDisableReason);
    }

    /**
     * Parcelable types need this public static CREATOR to be rebuilt from a parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Refresh data.
     *
     * @param dev the dev
     */
    public void refreshData(Device dev) {
        // Copies every field except adminUserId. dlt, subNets and vNode are assigned by reference,
        // so this device then shares those objects with dev.
        status = dev.status;
        priIp = dev.priIp;
        dlt = dev.dlt;
        deviceType = dev.deviceType;
        owner = dev.owner;
        domain = dev.domain;
        name = dev.name;
        osType = dev.osType;
        vip = dev.vip;
        dns = dev.dns;
        devClass = dev.devClass;
        app_version = dev.app_version;
        selectable = dev.selectable;
        subNets = dev.subNets;
        userid = dev.userid;
        pubIp = dev.pubIp;
        devDisable = dev.devDisable;
        devDisableReason = dev.devDisableReason;
        feature = dev.feature;
        id = dev.id;
        vNode = dev.vNode;
    }

    /**
     * 设备类型 device class
     */
    @Keep
    public enum DeviceClass {
        /**
         * Android device class.
         */
        Android,
        /**
         * Android tv device class.
         */
        AndroidTv
    }

    /**
     * The type Dlt.
     */
    @Keep
    public static class Dlt implements Serializable, Parcelable {
        /**
         * The Peer port.
         */
        public int peer_port;
        /**
         * The Clazz.
         */
        public int clazz;
        /**
         * The Peer ip.
         */
        public String peer_ip;
        /**
         * The Algo level.
         */
        public int algo_level;
        /**
         * The Dlt status.
         */
        public boolean dlt_status;

        /**
         * Compares all five fields, the same set hashCode uses.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Dlt dlt = (Dlt) o;
            return clazz == dlt.clazz &&
                    peer_port == dlt.peer_port &&
                    dlt_status == dlt.dlt_status &&
                    algo_level == dlt.algo_level &&
                    (peer_ip == dlt.peer_ip || peer_ip != null && peer_ip.equals(dlt.peer_ip));
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{clazz, peer_ip, peer_port, dlt_status, algo_level});
        }

        @Override
        public String toString() {
            return "Dlt{" +
                    "clazz='" + clazz + '\'' +
                    ", peer_ip='" + peer_ip + '\'' +
                    ", peer_port=" + peer_port +
                    '}';
        }

        /**
         * Instantiates a new Dlt.
         */
        public Dlt() {
        }

        /**
         * Instantiates a new Dlt.
         *
         * @param parcel the parcel
         */
        public Dlt(Parcel parcel) {
            // The order must match Dlt.writeToParcel: clazz, peer_ip, peer_port, status byte,
            // algo_level.
            clazz = parcel.readInt();
            peer_ip = parcel.readString();
            peer_port = parcel.readInt();
            dlt_status = parcel.readByte() != 0;
            algo_level = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(clazz);
            dest.writeString(peer_ip);
            dest.writeInt(peer_port);
            dest.writeByte((byte) (dlt_status ? 1 : 0));
            dest.writeInt(algo_level);
        }

        @SuppressWarnings("unused")
        public static final Creator<Dlt> CREATOR = new Creator<Dlt>() {
            @Override
            public Dlt createFromParcel(Parcel in) {
                return new Dlt(in);
            }

            @Override
            public Dlt[] newArray(int size) {
                return new Dlt[size];
            }
        };
    }

    /**
     * 子网段 sub-net
     */
    @Keep
    public static class SubNet implements Serializable, Parcelable {
        /**
         * The Net.
         */
        public String net;
        /**
         * The Mask.
         */
        public String mask;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof is used here, while the other types use getClass, so a subclass instance
            // can compare equal to a SubNet.
            if (!(o instanceof SubNet)) {
                return false;
            }
            SubNet subNet = (SubNet) o;
            // Two null nets or two null masks count as equal.
            return (net == subNet.net || net != null && net.equals(subNet.net)) &&
                    (mask == subNet.mask || mask != null && mask.equals(subNet.mask));
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{net, mask});
        }

        @Override
        public String toString() {
            return "SubNet{" +
                    "net='" + net + '\'' +
                    ", mask='" + mask + '\'' +
                    '}';
        }

        /**
         * Instantiates a new Sub net.
         */
        public SubNet() {
        }

        /**
         * Instantiates a new Sub net.
         *
         * @param parcel the parcel
         */
        public SubNet(Parcel parcel) {
            // Reads net then mask, in the order SubNet.writeToParcel writes them.
            net = parcel.readString();
            mask = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(net);
            dest.writeString(mask);
        }

        @SuppressWarnings("unused")
        public static final Creator<SubNet> CREATOR = new Creator<SubNet>() {
            @Override
            public SubNet createFromParcel(Parcel in) {
                return new SubNet(in);
            }

            @Override
            public SubNet[] newArray(int size) {
                return new SubNet[size];
            }
        };
    }

    /**
     * 多群组服务 group-device-bean
     */
    @Keep
    public static class VNode implements Serializable, Parcelable {
        /**
         * The Vnode ids.
         */
        public List<GroupDevices> deviceIds;
        /**
         * The Group name.
         */
        public String groupName;
        /**
         * The Need paid.
         */
        public boolean needPaid;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VNode vNode = (VNode) o;
            return  (groupName == vNode.groupName || groupName != null && groupName.equals(vNode.groupName)) &&
                    (deviceIds == vNode.deviceIds || deviceIds != null && deviceIds.equals(vNode.deviceIds));
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{groupName, deviceIds});
        }

        @Override
        public String toString() {
            return "VNode{" +
                    "groupName='" + groupName + '\'' +
                    ", needPaid=" + needPaid +
                    ", vnodeIds=" + deviceIds +
                    '}';
        }

        /**
         * Instantiates a new Vnode.
         */
        public VNode() {
        }

        /**
         * Instantiates a new Vnode.
         *
         * @param parcel the parcel
         */
        public VNode(Parcel parcel) {
            // Only groupName and needPaid travel in the parcel. deviceIds is null after a round
            // trip.
            groupName = parcel.readString();
            needPaid = parcel.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupName);
            dest.writeByte((byte) (needPaid ? 1 : 0));
        }

        @SuppressWarnings("unused")
        public static final Creator<VNode> CREATOR = new Creator<VNode>() {
            @Override
            public VNode createFromParcel(Parcel in) {
                return new VNode(in);
            }

            @Override
            public VNode[] newArray(int size) {
                return new VNode[size];
            }
        };

        /**
         * The type Group devices.
         */
        @Keep
        public static class GroupDevices implements Serializable, Parcelable {
            /**
             * The Id.
             */
            public String id;
            /**
             * The Name.
             */
            public String name;

            /**
             * Instantiates a new Group devices.
             */
            public GroupDevices() {
            }


            @Override
            public String toString() {
                return "GroupDevices{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        '}';
            }

            /**
             * Instantiates a new Group devices.
             *
             * @param parcel the parcel
             */
            public GroupDevices(Parcel parcel) {
                // Reads id then name, matching GroupDevices.writeToParcel.
                id = parcel.readString();
                name = parcel.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(name);
            }

            @SuppressWarnings("unused")
            public static final Creator<GroupDevices> CREATOR = new Creator<GroupDevices>() {
                @Override
                public GroupDevices createFromParcel(Parcel in) {
                    return new GroupDevices(in);
                }

                @Override
                public GroupDevices[] newArray(int size) {
                    return new GroupDevices[size];
                }
            };
        }
    }


}

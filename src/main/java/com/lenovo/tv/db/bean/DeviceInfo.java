/*
 * Describes one device as an ORMLite row in device_info, together with state that lives only on
 * the object. Only fields annotated with @DatabaseField become columns. Links, connection type,
 * selection, admin flag, binding, group id and the permission strings are not stored, so on load
 * they take their field initializers. mac and sn are unique columns, so the database rejects a
 * second row that repeats either value. The COLUMNNAME constants repeat the columnName strings.
 */
package com.lenovo.tv.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lenovo.tv.constant.ConnectType;
import com.lenovo.tv.model.deviceapi.bean.Link;
import com.lenovo.tv.utils.EmptyUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 设备信息表
 */
@DatabaseTable(tableName = "device_info")
public class DeviceInfo implements Serializable {

    /**
     * generatedId leaves id null until the database assigns it on create. useGetSet makes ORMLite
     * read and write it through getId and setId rather than through the field.
     */
    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;
    /**
     * Uniqueness compares the stored text. Only DeviceInfo(String) upper-cases the value; setMac
     * and the seven-argument constructor store mac as given.
     */
    @DatabaseField(columnName = "mac", unique = true)                   //机身Mac号不能相同
    private String mac;                                                 //机身Mac号
    @DatabaseField(columnName = "sn", unique = true)
    private String sn;                                                  //机身SN号
    @DatabaseField(columnName = "name")
    private String name;                                                //设备名字
    @DatabaseField(columnName = "wanIp")
    private String wanIp;                                               //设备的公网ip
    @DatabaseField(columnName = "lanPort")
    private String lanPort;
    @DatabaseField(columnName = "domain")
    private String domain;                                              //绑定设备的domain
    @DatabaseField(columnName = "time")
    private Long time;
    @DatabaseField(columnName = "lanIp")
    private String lanIp;                                               //设备的内网地址
    /**
     * Persisted column, read through isLan() and written through setLan(), false until set.
     */
    @DatabaseField(columnName = "isLan")
    private boolean isLan = false;                                      //机器是否是内网的机器
    @DatabaseField(columnName = "version")
    private String version;                                             //机器版本（系统版本号）
    /**
     * Field verno maps to column verNo, matching COLUMNNAME_VERNO. Both getVerNo/getVerno and
     * setVerNo/setVerno reach it.
     */
    @DatabaseField(columnName = "verNo")
    private String verno;                                               //机器固件版本号
    @DatabaseField(columnName = "product")
    private String product;
    @DatabaseField(columnName = "model")
    private String model;                                               //机器型号
    private int elink;
    private String devid;
    private ArrayList<Link> links;
    private ConnectType connectType;                                    //连接类型
    private boolean selected = false;
    private int admin = 0;                                              //管理或者访客
    private boolean bind = true;                                        //是否已绑定
    private String publicPerm = "rw";                                   //公有组
    private String mCurGroupPerm = "rw";
    private String privatePerm = "rw";                                  //私有组
    private String externalPerm = "rw";                                 //外部用户
    private int mCurGroupId = -1;

    /**
     * Builds a one-line dump of every field, persisted or not, with string fields in single
     * quotes; links prints through the list's own toString.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", name='" + name + '\'' +
                ", wanIp='" + wanIp + '\'' +
                ", lanPort='" + lanPort + '\'' +
                ", domain='" + domain + '\'' +
                ", time=" + time +
                ", lanIp='" + lanIp + '\'' +
                ", isLan=" + isLan +
                ", version='" + version + '\'' +
                ", verno='" + verno + '\'' +
                ", product='" + product + '\'' +
                ", model='" + model + '\'' +
                ", elink=" + elink +
                ", devid='" + devid + '\'' +
                ", links=" + links +
                ", connectType=" + connectType +
                ", selected=" + selected +
                ", admin=" + admin +
                ", bind=" + bind +
                ", publicPerm='" + publicPerm + '\'' +
                ", mCurGroupPerm='" + mCurGroupPerm + '\'' +
                ", privatePerm='" + privatePerm + '\'' +
                ", externalPerm='" + externalPerm + '\'' +
                ", mCurGroupId=" + mCurGroupId +
                '}';
    }

    /**
     * No-argument constructor, which ORMLite uses when it turns a row into an object.
     */
    public DeviceInfo() {
    }

    /**
     * Key-only instance carrying just the row id, with every other field at its default.
     */
    public DeviceInfo(Long id) {
        this.id = id;
    }

    /**
     * Upper-cases a non-null MAC, so "aa:bb" is kept as "AA:BB"; null passes through unchanged.
     */
    public DeviceInfo(String mac) {
        this.mac = mac != null ? mac.toUpperCase() : mac;
    }

    /**
     * Sets the seven identity and address fields exactly as given, with no case change on mac; all
     * other fields keep their defaults.
     */
    public DeviceInfo(String mac, String sn, String name, String wanIp, String lanPort, String domain, Long time) {
        this.mac = mac;
        this.sn = sn;
        this.name = name;
        this.wanIp = wanIp;
        this.lanPort = lanPort;
        this.domain = domain;
        this.time = time;
    }

    public int getAdmin() {
        return admin;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    public String getDevid() {
        return devid;
    }

    public String getDomain() {
        return domain;
    }

    public int getElink() {
        return elink;
    }

    public String getExternalPerm() {
        return externalPerm;
    }

    public Long getId() {
        return id;
    }

    public String getLanIp() {
        return lanIp;
    }

    public String getLanPort() {
        return lanPort;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public String getMac() {
        return mac;
    }

    /**
     * 检查并设置model
     */
    public String getModel() {
        // When model is empty by EmptyUtils.isEmpty, a fixed default model string is written into
        // the field. This getter therefore changes state: later reads, toString and any later ORM
        // update of the row all see the default instead of the empty value.
        if (EmptyUtils.isEmpty(model)) {
            model = "L-SSC201-00/41/42";
        }
        return model;
    }

    public String getName() {
        return name;
    }

    public String getPrivatePerm() {
        return privatePerm;
    }

    public String getProduct() {
        return product;
    }

    public String getPublicPerm() {
        return publicPerm;
    }

    public String getSn() {
        return sn;
    }

    public Long getTime() {
        return time;
    }

    /**
     * getVerNo and getVerno return the same field, so either name gives the same value.
     */
    public String getVerNo() {
        return verno;
    }

    public String getVerno() {
        return verno;
    }

    public String getVersion() {
        return version;
    }

    public String getWanIp() {
        return wanIp;
    }

    public int getmCurGroupId() {
        return mCurGroupId;
    }

    public String getmCurGroupPerm() {
        return mCurGroupPerm;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isLan() {
        return isLan;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setElink(int elink) {
        this.elink = elink;
    }

    public void setExternalPerm(String externalPerm) {
        this.externalPerm = externalPerm;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Writes the field behind isLan().
     */
    public void setLan(boolean lan) {
        isLan = lan;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public void setLanPort(String lanPort) {
        this.lanPort = lanPort;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivatePerm(String privatePerm) {
        this.privatePerm = privatePerm;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setPublicPerm(String publicPerm) {
        // Empty values are ignored, so the previous permission, initially "rw", is kept rather
        // than cleared.
        if (!EmptyUtils.isEmpty(publicPerm)) {
            this.publicPerm = publicPerm;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVerNo(String verno) {
        this.verno = verno;
    }

    public void setVerno(String verno) {
        this.verno = verno;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public void setmCurGroupId(int mCurGroupId) {
        this.mCurGroupId = mCurGroupId;
    }

    public void setmCurGroupPerm(String mCurGroupPerm) {
        // Same rule as setPublicPerm: an empty value leaves the current group permission
        // unchanged.
        if (!EmptyUtils.isEmpty(mCurGroupPerm)) {
            this.mCurGroupPerm = mCurGroupPerm;
        }
    }

    public static final String COLUMNNAME_ID = "id";
    public static final String COLUMNNAME_MAC = "mac";
    public static final String COLUMNNAME_SN = "sn";
    public static final String COLUMNNAME_NAME = "name";
    public static final String COLUMNNAME_WANIP = "wanIp";
    public static final String COLUMNNAME_LANPORT = "lanPort";
    public static final String COLUMNNAME_DOMAIN = "domain";
    public static final String COLUMNNAME_TIME = "time";
    public static final String COLUMNNAME_LANIP = "lanIp";
    public static final String COLUMNNAME_ISLAN = "isLan";
    public static final String COLUMNNAME_VERSION = "version";
    public static final String COLUMNNAME_VERNO = "verNo";
    public static final String COLUMNNAME_PRODUCT = "product";
    public static final String COLUMNNAME_MODEL = "model";
}

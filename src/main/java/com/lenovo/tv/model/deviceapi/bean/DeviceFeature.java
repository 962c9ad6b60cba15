/*
 * Holds the capability flags a device reports: one boolean per feature, a long for recycle expiry
 * and a string naming the kernel. Each value has plain getters and setters with no checks and no
 * links between fields. Every boolean starts false and the kernel starts as the smartkit constant,
 * so a fresh instance describes a smartkit device with no optional features until callers set
 * values. From outside, the kernel can only be written; it is read back only through isTuboAlbum,
 * which compares it to the tubo constant, and through toString, which dumps every instance field
 * on one line.
 */
package com.lenovo.tv.model.deviceapi.bean;

/**
 * All state is per instance and mutable; no field is final or volatile and no method synchronizes,
 * so callers sharing one instance decide how writes are ordered.
 */
public class DeviceFeature {
    /**
     * Each flag starts false, the same value Java gives an unassigned boolean field, so an
     * instance built with the implicit no-arg constructor reports every feature off.
     */
    private boolean recycleEnable = false;
    /**
     * Starts at 0; the class applies no unit or range, and setRecyleExpired stores zero or
     * negative values unchanged.
     */
    private long recyleExpired = 0;
    private boolean starSearchEnable = false;
    private boolean offlineDownloadEnable = false;
    private boolean userGroupSpace = false;
    private boolean groupChangeAdmin = false;
    private boolean autoStandBy = false;
    /**
     * transc and transcSet are separate fields; setting one never changes the other.
     */
    private boolean transc = false;
    private boolean shortCutEnable = false;
    private boolean appList = false;
    private boolean usbInfo = false;
    private boolean transcSet = false;
    private boolean remoteAssistEnable = false;
    private boolean mediaFilterEnable = false;
    private boolean tianyiEnable = false;
    private boolean mysqlBackupEnable = false;
    private boolean owjdxbEnable = false;
    private boolean verysyncEnable = false;
    private boolean groupPermEnable = false;
    private boolean publicPermEnable = false;
    private boolean etmEnable = false;
    private boolean standbyRely = false;
    private boolean vino = false;
    private boolean notebookEnable = false;
    private boolean mediaSheet = false;
    private boolean wxedge = false;
    private boolean xiaoyu = false;
    private boolean hlsEnable = false;
    private boolean addByPath = false;
    private boolean noteMultiMvDel = false;
    private boolean appAlbum = false;
    private boolean skAddrList = false;
    private boolean permInfo = false;
    private boolean noteSearch = false;
    private boolean apis = false;
    private boolean spaceCalc = false;
    private boolean hdResize = false;
    /**
     * zip, compression and compressionps are three independent flags, and no method derives one
     * from another.
     */
    private boolean zip = false;
    /**
     * Unlike its neighbours it has no initializer, but as an instance boolean it still starts
     * false, so it behaves exactly like the other flags.
     */
    private boolean shareTopath;
    private boolean albumMap = false;
    private boolean modifyAdmin = false;
    private boolean compression = false;
    private boolean ups = false;
    private boolean messageEnable = false;
    /**
     * isTuboAlbum compares kernel against this literal case-insensitively, so changing it changes
     * which kernel values make that method return true.
     */
    private static final String KERNEL_TUBO = "tubo";
    /**
     * The default kernel value; it differs from KERNEL_TUBO even ignoring case, so a new instance
     * answers false from isTuboAlbum.
     */
    private static final String KERNEL_SMARTKIT = "smartkit";
    /**
     * No getter exists, so callers can only set this and observe it through isTuboAlbum or
     * toString.
     */
    private String kernel = KERNEL_SMARTKIT;
    /**
     * Declared apart from groupPermEnable and publicPermEnable, but its accessors and its place in
     * toString sit with theirs.
     */
    private boolean privatePermEnable = false;
    private boolean redundant = false;
    private boolean led = false;
    private boolean compressionps = false;
    private boolean forgetType = false;
    /**
     * v3 and v3Media are stored independently; setting v3 does not turn v3Media on or off.
     */
    private boolean v3 = false;
    private boolean v3Media = false;
    private boolean wpsOnlineEdit = false;
    private boolean ipAddress = false;

    public boolean isIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(boolean ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isForgetType() {
        return forgetType;
    }

    public void setForgetType(boolean forgetType) {
        this.forgetType = forgetType;
    }

    public boolean isCompressionps() {
        return compressionps;
    }

    public void setCompressionps(boolean compressionps) {
        this.compressionps = compressionps;
    }

    public boolean isLed() {
        return led;
    }

    public void setLed(boolean led) {
        this.led = led;
    }

    public boolean isRedundant() {
        return redundant;
    }

    public void setRedundant(boolean redundant) {
        this.redundant = redundant;
    }

    public boolean isMessageEnable() {
        return messageEnable;
    }

    public void setMessageEnable(boolean messageEnable) {
        this.messageEnable = messageEnable;
    }

    /**
     * Read independently of recyleExpired; neither accessor looks at the other field, so a false
     * recycle flag can coexist with a nonzero expiry.
     */
    public boolean isRecycleEnable() {
        return recycleEnable;
    }

    public void setRecycleEnable(boolean recycleEnable) {
        this.recycleEnable = recycleEnable;
    }

    /**
     * Returns the raw value last stored, or 0 if the setter was never called.
     */
    public long getRecyleExpired() {
        return recyleExpired;
    }

    public void setRecyleExpired(long recyleExpired) {
        this.recyleExpired = recyleExpired;
    }

    public boolean isStarSearchEnable() {
        return starSearchEnable;
    }

    public void setStarSearchEnable(boolean starSearchEnable) {
        this.starSearchEnable = starSearchEnable;
    }

    public boolean isOfflineDownloadEnable() {
        return offlineDownloadEnable;
    }

    public void setOfflineDownloadEnable(boolean offlineDownloadEnable) {
        this.offlineDownloadEnable = offlineDownloadEnable;
    }

    public boolean isUserGroupSpace() {
        return userGroupSpace;
    }

    public void setUserGroupSpace(boolean userGroupSpace) {
        this.userGroupSpace = userGroupSpace;
    }

    public boolean isGroupChangeAdmin() {
        return groupChangeAdmin;
    }

    public void setGroupChangeAdmin(boolean groupChangeAdmin) {
        this.groupChangeAdmin = groupChangeAdmin;
    }

    public boolean isAutoStandBy() {
        return autoStandBy;
    }

    public void setAutoStandBy(boolean autoStandBy) {
        this.autoStandBy = autoStandBy;
    }

    public boolean isTransc() {
        return transc;
    }

    public void setTransc(boolean transc) {
        this.transc = transc;
    }

    public boolean isShortCutEnable() {
        return shortCutEnable;
    }

    public void setShortCutEnable(boolean shortCutEnable) {
        this.shortCutEnable = shortCutEnable;
    }

    public boolean isAppList() {
        return appList;
    }

    public void setAppList(boolean appList) {
        this.appList = appList;
    }

    public boolean isUsbInfo() {
        return usbInfo;
    }

    public void setUsbInfo(boolean usbInfo) {
        this.usbInfo = usbInfo;
    }

    public boolean isTranscSet() {
        return transcSet;
    }

    public void setTranscSet(boolean transcSet) {
        this.transcSet = transcSet;
    }

    public boolean isRemoteAssistEnable() {
        return remoteAssistEnable;
    }

    public void setRemoteAssistEnable(boolean remoteAssistEnable) {
        this.remoteAssistEnable = remoteAssistEnable;
    }

    public boolean isMediaFilterEnable() {
        return mediaFilterEnable;
    }

    public void setMediaFilterEnable(boolean mediaFilterEnable) {
        this.mediaFilterEnable = mediaFilterEnable;
    }

    public boolean isTianyiEnable() {
        return tianyiEnable;
    }

    public void setTianyiEnable(boolean tianyiEnable) {
        this.tianyiEnable = tianyiEnable;
    }

    public boolean isMysqlBackupEnable() {
        return mysqlBackupEnable;
    }

    public void setMysqlBackupEnable(boolean mysqlBackupEnable) {
        this.mysqlBackupEnable = mysqlBackupEnable;
    }

    public boolean isOwjdxbEnable() {
        return owjdxbEnable;
    }

    public void setOwjdxbEnable(boolean owjdxbEnable) {
        this.owjdxbEnable = owjdxbEnable;
    }

    /**
     * groupPermEnable, publicPermEnable and privatePermEnable are three separate flags; none is
     * computed from the others.
     */
    public boolean isGroupPermEnable() {
        return groupPermEnable;
    }

    public void setGroupPermEnable(boolean groupPermEnable) {
        this.groupPermEnable = groupPermEnable;
    }

    public boolean isPublicPermEnable() {
        return publicPermEnable;
    }

    public void setPublicPermEnable(boolean publicPermEnable) {
        this.publicPermEnable = publicPermEnable;
    }

    public boolean isPrivatePermEnable() {
        return privatePermEnable;
    }

    public void setPrivatePermEnable(boolean privatePermEnable) {
        this.privatePermEnable = privatePermEnable;
    }


    public boolean isVerysyncEnable() {
        return verysyncEnable;
    }

    public void setVerysyncEnable(boolean verysyncEnable) {
        this.verysyncEnable = verysyncEnable;
    }

    public boolean isEtmEnable() {
        return etmEnable;
    }

    public void setEtmEnable(boolean etmEnable) {
        this.etmEnable = etmEnable;
    }


    public boolean isStandbyRely() {
        return standbyRely;
    }

    public void setStandbyRely(boolean standbyRely) {
        this.standbyRely = standbyRely;
    }

    public boolean isVino() {
        return vino;
    }

    public void setVino(boolean vino) {
        this.vino = vino;
    }


    public boolean isNotebookEnable() {
        return notebookEnable;
    }

    public void setNotebookEnable(boolean notebookEnable) {
        this.notebookEnable = notebookEnable;
    }

    public boolean isMediaSheet() {
        return mediaSheet;
    }

    public void setMediaSheet(boolean mediaSheet) {
        this.mediaSheet = mediaSheet;
    }


    public boolean isWxedge() {
        return wxedge;
    }

    public void setWxedge(boolean wxedge) {
        this.wxedge = wxedge;
    }


    public boolean isXiaoyu() {
        return xiaoyu;
    }

    public void setXiaoyu(boolean xiaoyu) {
        this.xiaoyu = xiaoyu;
    }


    public boolean isHlsEnable() {
        return hlsEnable;
    }

    public void setHlsEnable(boolean hlsEnable) {
        this.hlsEnable = hlsEnable;
    }

    public boolean isAddByPath() {
        return addByPath;
    }

    public void setAddByPath(boolean addByPath) {
        this.addByPath = addByPath;
    }

    public boolean isNoteMultiMvDel() {
        return noteMultiMvDel;
    }

    public void setNoteMultiMvDel(boolean noteMultiMvDel) {
        this.noteMultiMvDel = noteMultiMvDel;
    }

    public boolean isAppAlbum() {
        return appAlbum;
    }

    public void setAppAlbum(boolean appAlbum) {
        this.appAlbum = appAlbum;
    }

    public boolean isSkAddrList() {
        return skAddrList;
    }

    public void setSkAddrList(boolean skAddrList) {
        this.skAddrList = skAddrList;
    }

    public boolean isPermInfo() {
        return permInfo;
    }

    public void setPermInfo(boolean permInfo) {
        this.permInfo = permInfo;
    }

    public boolean isNoteSearch() {
        return noteSearch;
    }

    public void setNoteSearch(boolean noteSearch) {
        this.noteSearch = noteSearch;
    }

    public boolean isApis() {
        return apis;
    }

    public void setApis(boolean apis) {
        this.apis = apis;
    }

    public boolean isSpaceCalc() {
        return spaceCalc;
    }

    public void setSpaceCalc(boolean spaceCalc) {
        this.spaceCalc = spaceCalc;
    }

    public boolean isHdResize() {
        return hdResize;
    }

    public void setHdResize(boolean hdResize) {
        this.hdResize = hdResize;
    }

    public boolean isZip() {
        return zip;
    }

    public void setZip(boolean zip) {
        this.zip = zip;
    }

    public boolean isShareTopath() {
        return shareTopath;
    }

    public void setShareTopath(boolean shareTopath) {
        this.shareTopath = shareTopath;
    }

    public boolean isAlbumMap() {
        return albumMap;
    }

    public void setAlbumMap(boolean albumMap) {
        this.albumMap = albumMap;
    }

    public boolean isModifyAdmin() {
        return modifyAdmin;
    }

    public void setModifyAdmin(boolean modifyAdmin) {
        this.modifyAdmin = modifyAdmin;
    }

    public boolean isCompression() {
        return compression;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public boolean isUps() {
        return ups;
    }

    public void setUps(boolean ups) {
        this.ups = ups;
    }

    /**
     * Stores any string, including null or mixed case, without checking it against the two kernel
     * constants.
     */
    public void setKernel(String kernel) {
        this.kernel = kernel;
    }

    /**
     * Calls equalsIgnoreCase on the constant rather than on kernel, so a null kernel yields false
     * instead of a NullPointerException. For example, "TUBO" or "Tubo" yields true, while the
     * default "smartkit" yields false.
     */
    public boolean isTuboAlbum() {
        return KERNEL_TUBO.equalsIgnoreCase(this.kernel);
    }

    public boolean isV3() {
        return v3;
    }

    public void setV3(boolean v3) {
        this.v3 = v3;
    }

    public boolean isV3Media() {
        return v3Media;
    }

    public void setV3Media(boolean v3Media) {
        this.v3Media = v3Media;
    }

    public boolean isWpsOnlineEdit() {
        return wpsOnlineEdit;
    }

    public void setWpsOnlineEdit(boolean wpsOnlineEdit) {
        this.wpsOnlineEdit = wpsOnlineEdit;
    }

    @Override
    public String toString() {
        // The output order differs from declaration order: the three perm flags follow
        // groupChangeAdmin, and messageEnable is printed under the label message_center, so log
        // searches must use that label. The two static constants are not printed, and a null
        // kernel appears as the text null.
        return "DeviceFeature{" +
                "recycleEnable=" + recycleEnable +
                ", recyleExpired=" + recyleExpired +
                ", starSearchEnable=" + starSearchEnable +
                ", offlineDownloadEnable=" + offlineDownloadEnable +
                ", userGroupSpace=" + userGroupSpace +
                ", groupChangeAdmin=" + groupChangeAdmin +
                ", groupPermEnable=" + groupPermEnable +
                ", publicPermEnable=" + publicPermEnable +
                ", privatePermEnable=" + privatePermEnable +
                ", autoStandBy=" + autoStandBy +
                ", transc=" + transc +
                ", shortCutEnable=" + shortCutEnable +
                ", appList=" + appList +
                ", usbInfo=" + usbInfo +
                ", transcSet=" + transcSet +
                ", remoteAssistEnable=" + remoteAssistEnable +
                ", mediaFilterEnable=" + mediaFilterEnable +
                ", tianyiEnable=" + tianyiEnable +
                ", mysqlBackupEnable=" + mysqlBackupEnable +
                ", owjdxbEnable=" + owjdxbEnable +
                ", verysyncEnable=" + verysyncEnable +
                ", etmEnable=" + etmEnable +
                ", standbyRely=" + standbyRely +
                ", vino=" + vino +
                ", notebookEnable=" + notebookEnable +
                ", mediaSheet=" + mediaSheet +
                ", wxedge=" + wxedge +
                ", xiaoyu=" + xiaoyu +
                ", hlsEnable=" + hlsEnable +
                ", addByPath=" + addByPath +
                ", noteMultiMvDel=" + noteMultiMvDel +
                ", appAlbum=" + appAlbum +
                ", skAddrList=" + skAddrList +
                ", permInfo=" + permInfo +
                ", noteSearch=" + noteSearch +
                ", apis=" + apis +
                ", spaceCalc=" + spaceCalc +
                ", hdResize=" + hdResize +
                ", zip=" + zip +
                ", shareTopath=" + shareTopath +
                ", albumMap=" + albumMap +
                ", modifyAdmin=" + modifyAdmin +
                ", compression=" + compression +
                ", ups=" + ups +
                ", message_center=" + messageEnable +
                ", kernel=" + kernel +
                ", redundant=" + redundant +
                ", led=" + led +
                ", compressionps=" + compressionps +
                ", forgetType=" + forgetType +
                ", v3=" + v3 +
                ", v3Media=" + v3Media +
                ", wpsOnlineEdit=" + wpsOnlineEdit +
                ", ipAddress=" + ipAddress +
                '}';
    }
}

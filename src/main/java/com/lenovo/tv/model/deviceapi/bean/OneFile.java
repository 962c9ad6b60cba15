/*
 * Represents one file or folder entry from the device, filled by Gson (the key src_dir maps to
 * srcDir) and Serializable. It also serves as a music and video item through IMusic and IVideo,
 * giving the file name as the title and null for album and artist. Identity rests on fid or on
 * path, and getFid falls back to id when fid is unset. Type tests compare the type string without
 * regard to case, while the formatted size and time are produced on demand from the raw size and
 * time through FileUtils.
 */
package com.lenovo.tv.model.deviceapi.bean;

import com.google.gson.annotations.SerializedName;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.music.IMusic;
import com.lenovo.tv.model.deviceapi.bean.video.IVideo;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;

import java.io.Serializable;

public class OneFile implements IMusic, IVideo, Serializable {
    /**
     * Fixed stream version, so serialized instances stay readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 11181567L;

    private int section = 0;

    /**
     * getFid returns this id only when fid is 0, so either field can carry the file's number.
     */
    private int id = 0; // fid of file
    private int fid = 0; // fid of file
    private String path = null; // 文件路径
    private String type = null;

    private String name = null; // 文件名
    private int gid = 0;

    private int uid = 0;
    private long time = 0;//文件内容的修改时间。
    private long size = 0;

    private String md5 = null; // md5
    private long udtime = 0;
    private long cttime = 0;
    private int star = 0;
    @SerializedName("src_dir")
    private String srcDir;// 源目录
    private long chtime;// 文件状态改变时间
    private long duration; // 时长
    private String perm;
    private boolean isSelect; // 自定义字段

    private boolean isShowDate; // 文件日期分类过滤字段

    private boolean isEmpty;// 是否是空文件

    private boolean isAlbumFile;

    private String mediaInfo; // String型、自定义json类
    /**
     * Defaults to the generic other-file drawable until setIcon picks another.
     */
    private int icon = R.drawable.files_icon_other;
    /**
     * 后台文件时间
     */
    private String fmtTime = null;
    private String fmtSize = null;

    @Override
    public String toString() {
        return "OneFile{" + "section=" + section + ", id=" + id + ", fid=" + fid + ", path='" + path + '\'' + ", type='" + type + '\'' + ", name='" + name + '\'' + ", gid=" + gid + ", uid=" + uid + ", time=" + time + ", size=" + size + ", md5='" + md5 + '\'' + ", udtime=" + udtime + ", cttime=" + cttime + ", star=" + star + ", srcDir='" + srcDir + '\'' + ", chtime=" + chtime + ", duration=" + duration + ", perm='" + perm + '\'' + ", isSelect=" + isSelect + ", isShowDate=" + isShowDate + ", isEmpty=" + isEmpty + ", isShareIn=" + isAlbumFile + ", shareInfo='" + mediaInfo + '\'' + ", icon=" + icon + ", fmtTime='" + fmtTime + '\'' + ", fmtSize='" + fmtSize + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof OneFile) {
            OneFile oneFile = (OneFile) o;
            // Equal when both fid fields match and are nonzero; this reads the field fid, not
            // getFid, so two files known only by id never match here and fall through to the path
            // test.
            if (this.fid == oneFile.fid && fid != 0) {
                return true;
            }
            // Otherwise both paths must be non-empty and equal; for example fid 0 on both sides
            // with path public/a.txt on both gives true, while an empty path on either side gives
            // false.
            if (!EmptyUtils.isEmpty(path) && !EmptyUtils.isEmpty(((OneFile) o).path)) {
                return this.path.equals(oneFile.path);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equality may rest on fid alone or on path alone, so no field-based hash stays
        // consistent with equals; a constant keeps the contract.
        return 0;
    }

    @Override
    public String getAlbum() {
        return null;
    }

    @Override
    public String getArtist() {
        return null;
    }

    public long getChtime() {
        return chtime;
    }

    public long getCttime() {
        return cttime;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getFid() {
        // Example: fid 0 and id 42 returns 42, while fid 7 and id 42 returns 7.
        return fid != 0 ? fid : id;
    }

    public String getFmtSize() {
        // Formats once from size and caches the text in fmtSize, so a later setSize does not
        // change the result unless fmtSize is cleared or replaced through setFmtSize.
        if (EmptyUtils.isEmpty(fmtSize)) {
            fmtSize = FileUtils.fmtFileSize(size);
        }
        return fmtSize;
    }

    /**
     * 若已有格式化好的时间则直接返回，否则按时区格式化修改时间
     */
    public String getFmtTime() {
        if (EmptyUtils.isEmpty(fmtTime)) {
            // Unlike getFmtSize, the formatted text is not stored, so each call formats time again
            // and reflects its current value.
            return FileUtils.fmtTimeByZone(time);
        }
        return fmtTime;
    }

    public int getGid() {
        return gid;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    public String getPerm() {
        return perm;
    }

    public int getSection() {
        return section;
    }

    public long getSize() {
        return size;
    }

    public String getSrcDir() {
        return srcDir;
    }

    public int getStar() {
        return star;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getTitle() {
        // The media title is the file name, so a null name gives a null title.
        return name;
    }

    /**
     * 文件类型，例如 dir（文件夹）、video（影像）、audio（音乐）、pic（图片）、doc、xls、ppt、pdf、txt。
     */
    public String getType() {
        return type;
    }

    public long getUdtime() {
        return udtime;
    }

    public int getUid() {
        return uid;
    }

    public boolean isAlbumFile() {
        return isAlbumFile;
    }

    public boolean isAudio() {
        return "audio".equalsIgnoreCase(this.type);
    }

    public boolean isDirectory() {
        return "dir".equalsIgnoreCase(this.type);
    }

    public boolean isDoc() {
        // Only these five type strings count as documents; a null type matches none of them and
        // gives false.
        if ("doc".equalsIgnoreCase(this.type) || "xls".equalsIgnoreCase(this.type) || "ppt".equalsIgnoreCase(this.type) || "pdf".equalsIgnoreCase(this.type) || "txt".equalsIgnoreCase(this.type)) {
            return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isGif() {
        // Tests the name's extension, not the type string, lowercasing first so that .GIF also
        // matches; a null name gives false.
        return this.name != null && this.name.toLowerCase().endsWith(".gif");
    }

    public boolean isGroupFile() {
        // Needs a non-null path, since a null path throws NullPointerException here; the prefix
        // test is case-sensitive.
        return path.startsWith("group/");
    }

    public boolean isPicture() {
        return "pic".equalsIgnoreCase(this.type);
    }

    public boolean isPublicFile() {
        // Same case-sensitive prefix test as isGroupFile but against public/, with the same need
        // for a non-null path.
        return path.startsWith("public/");
    }

    @Override
    public boolean isSelect() {
        return isSelect;
    }

    public boolean isShowDate() {
        return isShowDate;
    }

    public boolean isVideo() {
        return "video".equalsIgnoreCase(this.type);
    }

    public void setAlbumFile(boolean albumFile) {
        isAlbumFile = albumFile;
    }

    public void setChtime(long chtime) {
        this.chtime = chtime;
    }

    public void setCttime(long cttime) {
        this.cttime = cttime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    @Override
    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFmtSize(String fmtSize) {
        this.fmtSize = fmtSize;
    }

    public void setFmtTime(String fmtTime) {
        this.fmtTime = fmtTime;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShowDate(boolean showDate) {
        isShowDate = showDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSrcDir(String srcDir) {
        this.srcDir = srcDir;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUdtime(long udtime) {
        this.udtime = udtime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}

/*
 * Describes one video item parsed from JSON, with keys such as pst_idx, sub_type, ep_num and file
 * mapped onto fields and the linked OneFile held as oneOSFile. As an IVideo for lists, getTitle
 * and getPath fall back on that file, and isSelect holds selection state beside the parsed data.
 * It is also Parcelable. writeToParcel, the Parcel constructor and readFromParcel move all
 * twenty-two fields in one fixed order, ending with the file, the selection byte and the title.
 * Changing a field means editing all three together.
 */
package com.lenovo.tv.model.deviceapi.bean.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lenovo.tv.model.deviceapi.bean.OneFile;

public class Video implements IVideo,Parcelable {

    private String vid;
    private int fid;
    private String name;
    @SerializedName("pst_idx")
    private int pstIdx;
    @SerializedName("pst_id")
    private String pstId;
    @SerializedName("sub_type")
    private String subType;
    /**
     * Score, episode number and year are kept as strings exactly as they arrive, while num and
     * pstIdx are ints.
     */
    private String score;
    private String genre;
    private int num;
    @SerializedName("ep_num")
    private String epNum;
    private String showNum;
    private String intro;
    private String directors;
    private String actors;
    private String year;
    private String language;
    private String area;
    /**
     * Stored as a long with no unit conversion.
     */
    private long duration;
    private String cover;
    @SerializedName("file")
    private OneFile oneOSFile;

    /**
     * title and isSelect carry no SerializedName. title overrides the file name in getTitle, and
     * isSelect backs IVideo selection.
     */
    private String title;
    private boolean isSelect;

    public Video(Parcel in) {
        vid = in.readString();
        fid = in.readInt();
        name = in.readString();
        pstIdx = in.readInt();
        pstId = in.readString();
        subType = in.readString();
        score = in.readString();
        genre = in.readString();
        num = in.readInt();
        epNum = in.readString();
        showNum = in.readString();
        intro = in.readString();
        directors = in.readString();
        actors = in.readString();
        year = in.readString();
        language = in.readString();
        area = in.readString();
        duration = in.readLong();
        cover = in.readString();
        // readSerializable returns a Serializable that is cast back to OneFile. The value at this
        // position must be the one writeToParcel stored there.
        oneOSFile = (OneFile) in.readSerializable();
        // The flag travels as one byte written by writeByte, 1 or 0. Any nonzero byte reads as
        // true.
        isSelect = in.readByte() != 0;
        title = in.readString();
    }

    public Video() {
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getActors() {
        return actors;
    }

    public String getArea() {
        return area;
    }

    public String getCover() {
        return cover;
    }

    public String getDirectors() {
        return directors;
    }

    public long getDuration() {
        return duration;
    }

    public String getEpNum() {
        return epNum;
    }

    @Override
    public int getFid() {
        return fid;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * Returns an empty string instead of null, so callers can show or measure it without a null
     * check.
     */
    public String getIntro() {
        return intro == null ? "" : intro;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    /**
     * When no file was parsed, each call returns a new empty OneFile that is not stored, so
     * setters on it do not reach this Video.
     */
    public OneFile getOneOSFile() {
        return oneOSFile == null ? new OneFile() : oneOSFile;
    }

    /**
     * Delegates to the file, so a Video without a file answers with whatever path an empty OneFile
     * reports.
     */
    public String getPath() {
        return getOneOSFile().getPath();
    }

    public String getPstId() {
        return pstId;
    }

    public int getPstIdx() {
        return pstIdx;
    }

    public String getScore() {
        return score;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getSubType() {
        return subType;
    }

    /**
     * Falls back on the file name only when title is null; an empty title string is returned as
     * is. For example, a null title and a file named a.mkv give a.mkv.
     */
    public String getTitle() {
        return title == null ? getOneOSFile().getName() : title;
    }

    public String getVid() {
        return vid;
    }

    public String getYear() {
        return year;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEpNum(String epNum) {
        this.epNum = epNum;
    }

    @Override
    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOneOSFile(OneFile oneOSFile) {
        this.oneOSFile = oneOSFile;
    }

    public void setPstId(String pstId) {
        this.pstId = pstId;
    }

    public void setPstIdx(int pstIdx) {
        this.pstIdx = pstIdx;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Selection is local state that also travels in the Parcel as a byte.
     */
    @Override
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeSerializable requires OneFile to be Serializable. A null file is written and read back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeInt(this.fid);
        dest.writeString(this.name);
        dest.writeInt(this.pstIdx);
        dest.writeString(this.pstId);
        dest.writeString(this.subType);
        dest.writeString(this.score);
        dest.writeString(this.genre);
        dest.writeInt(this.num);
        dest.writeString(this.epNum);
        dest.writeString(this.showNum);
        dest.writeString(this.intro);
        dest.writeString(this.directors);
        dest.writeString(this.actors);
        dest.writeString(this.year);
        dest.writeString(this.language);
        dest.writeString(this.area);
        dest.writeLong(this.duration);
        dest.writeString(this.cover);
        dest.writeSerializable(this.oneOSFile);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
    }

    /**
     * Refills this instance in the constructor's order. A mismatch with writeToParcel would give
     * each field its neighbour's value or fail on a type read.
     */
    public void readFromParcel(Parcel source) {
        this.vid = source.readString();
        this.fid = source.readInt();
        this.name = source.readString();
        this.pstIdx = source.readInt();
        this.pstId = source.readString();
        this.subType = source.readString();
        this.score = source.readString();
        this.genre = source.readString();
        this.num = source.readInt();
        this.epNum = source.readString();
        this.showNum = source.readString();
        this.intro = source.readString();
        this.directors = source.readString();
        this.actors = source.readString();
        this.year = source.readString();
        this.language = source.readString();
        this.area = source.readString();
        this.duration = source.readLong();
        this.cover = source.readString();
        this.oneOSFile = (OneFile) source.readSerializable();
        this.isSelect = source.readByte() != 0;
        this.title = source.readString();
    }

    /**
     * Prints the raw fields, so title and intro appear here as null even where their getters
     * return fallbacks.
     */
    @Override
    public String toString() {
        return "Video{" +
                "vid='" + vid + '\'' +
                ", fid=" + fid +
                ", name='" + name + '\'' +
                ", pstIdx=" + pstIdx +
                ", pstId='" + pstId + '\'' +
                ", subType='" + subType + '\'' +
                ", score='" + score + '\'' +
                ", genre='" + genre + '\'' +
                ", num=" + num +
                ", epNum='" + epNum + '\'' +
                ", showNum='" + showNum + '\'' +
                ", intro='" + intro + '\'' +
                ", directors='" + directors + '\'' +
                ", actors='" + actors + '\'' +
                ", year='" + year + '\'' +
                ", language='" + language + '\'' +
                ", area='" + area + '\'' +
                ", duration=" + duration +
                ", cover='" + cover + '\'' +
                ", oneOSFile=" + oneOSFile +
                ", isSelect=" + isSelect +
                ", title='" + title + '\'' +
                '}';
    }
}

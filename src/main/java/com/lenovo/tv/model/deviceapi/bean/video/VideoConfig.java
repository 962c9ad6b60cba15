/*
 * Holds the settings that SmartType parses under its config key, read by Gson from keys such as
 * dt_type, dirs and show_tv, and movable as a Parcelable. The Parcel constructor, readFromParcel
 * and writeToParcel share one field order, with the string list third, and must change together.
 */
package com.lenovo.tv.model.deviceapi.bean.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoConfig implements Parcelable {
    private int sid;
    @SerializedName("dt_type")
    private String dtType;
    @SerializedName("dirs")
    private ArrayList<String> dirs;
    /**
     * show_tv is kept as a raw int with no range check.
     */
    @SerializedName("show_tv")
    private int showTv;
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("update_at")
    private long updateAt;

    public VideoConfig(Parcel in) {
        sid = in.readInt();
        dtType = in.readString();
        // createStringArrayList returns null when a null list was written, so dirs can be null
        // after unparcelling; getDirs guards against this.
        dirs = in.createStringArrayList();
        showTv = in.readInt();
        createAt = in.readLong();
        updateAt = in.readLong();
    }

    public VideoConfig() {
    }

    public static final Creator<VideoConfig> CREATOR = new Creator<VideoConfig>() {
        @Override
        public VideoConfig createFromParcel(Parcel in) {
            return new VideoConfig(in);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return new VideoConfig[size];
        }
    };

    public long getCreateAt() {
        return createAt;
    }

    /**
     * Returns a new empty list each time dirs is null, without storing it, so items added to that
     * list are lost. Use setDirs to keep them.
     */
    public ArrayList<String> getDirs() {
        return dirs == null ? new ArrayList<>() : dirs;
    }

    public String getDtType() {
        return dtType;
    }

    public int getShowTv() {
        return showTv;
    }

    public int getSid() {
        return sid;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sid);
        dest.writeString(this.dtType);
        // writeStringList writes the size and then each string, which matches
        // createStringArrayList on the read side.
        dest.writeStringList(this.dirs);
        dest.writeInt(this.showTv);
        dest.writeLong(this.createAt);
        dest.writeLong(this.updateAt);
    }

    /**
     * Follows the same order as the Parcel constructor; both must match writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.sid = source.readInt();
        this.dtType = source.readString();
        this.dirs = source.createStringArrayList();
        this.showTv = source.readInt();
        this.createAt = source.readLong();
        this.updateAt = source.readLong();
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDirs(ArrayList<String> dirs) {
        this.dirs = dirs;
    }

    public void setDtType(String dtType) {
        this.dtType = dtType;
    }

    public void setShowTv(int showTv) {
        this.showTv = showTv;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    @Override
    public String toString() {
        return "VideoConfig{" +
                "sid=" + sid +
                ", dtType='" + dtType + '\'' +
                ", dirs=" + dirs +
                ", showTv=" + showTv +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                '}';
    }
}

/*
 * Carries one entry parsed from JSON, together with its list of Video items and an optional
 * VideoHistory. It can also pass between Android components as a Parcelable. writeToParcel, the
 * Parcel constructor and readFromParcel all move the same nine fields in one order: ints and
 * strings first, then the video list, then the history. A field added or moved must change in all
 * three, or reads shift onto the wrong values.
 */
package com.lenovo.tv.model.deviceapi.bean.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SmartVideo implements Parcelable {

    private int sid;
    private String seid;
    private String username;
    private String type;
    private String name;
    private int count;
    private int star;
    /**
     * Gson fills this from the videos key. It stays null when the key is absent.
     */
    @SerializedName("videos")
    private ArrayList<Video> videos;
    @SerializedName("history")
    private VideoHistory videoHistory;

    public SmartVideo(Parcel in) {
        sid = in.readInt();
        seid = in.readString();
        username = in.readString();
        type = in.readString();
        name = in.readString();
        count = in.readInt();
        star = in.readInt();
        // The list is created first because readList only appends into an existing list. A list
        // written as null comes back empty rather than null.
        videos = new ArrayList<>();
        in.readList(videos, Video.class.getClassLoader());
        // readParcelable yields null when null was written, so a missing history survives the
        // round trip.
        videoHistory = in.readParcelable(VideoHistory.class.getClassLoader());
    }

    public SmartVideo() {
    }

    public static final Creator<SmartVideo> CREATOR = new Creator<SmartVideo>() {
        @Override
        public SmartVideo createFromParcel(Parcel in) {
            return new SmartVideo(in);
        }

        @Override
        public SmartVideo[] newArray(int size) {
            return new SmartVideo[size];
        }
    };

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getSeid() {
        return seid;
    }

    public int getSid() {
        return sid;
    }

    public int getStar() {
        return star;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public VideoHistory getVideoHistory() {
        return videoHistory;
    }

    /**
     * Returns the field itself, not a copy, so changes through it alter this object. It may be
     * null for a Gson instance without videos.
     */
    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoHistory(VideoHistory videoHistory) {
        this.videoHistory = videoHistory;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sid);
        dest.writeString(this.seid);
        dest.writeString(this.username);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeInt(this.star);
        // writeList writes each Video through its own Parcelable code, tagged with its class. This
        // is why the readers pass Video's class loader.
        dest.writeList(videos);
        dest.writeParcelable(this.videoHistory, flags);
    }

    /**
     * Refills an existing instance using the Parcel constructor's field order. Keep the two in
     * step.
     */
    public void readFromParcel(Parcel source) {
        this.sid = source.readInt();
        this.seid = source.readString();
        this.username = source.readString();
        this.type = source.readString();
        this.name = source.readString();
        this.count = source.readInt();
        this.star = source.readInt();
        this.videos = new ArrayList<Video>();
        source.readList(this.videos, Video.class.getClassLoader());
        this.videoHistory = source.readParcelable(VideoHistory.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "SmartVideo{" +
                "sid=" + sid +
                ", seid='" + seid + '\'' +
                ", username='" + username + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", count=" + count +
                ", star=" + star +
                ", videos=" + videos +
                ", videoHistory=" + videoHistory +
                '}';
    }
}

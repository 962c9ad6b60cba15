/*
 * Records one history entry that Gson parses and embeds as the history of a SmartVideo. It is
 * Parcelable so it can travel inside that object's Parcel. All eleven fields move in one order in
 * writeToParcel, the Parcel constructor and readFromParcel: three strings, duration, offset,
 * state, three more strings, then the two timestamps. Getters and setters expose each field
 * directly, keeping the snake_case names of the timestamps.
 */
package com.lenovo.tv.model.deviceapi.bean.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoHistory implements Parcelable {

    private String username;
    private String seid;
    private String vid;
    /**
     * duration and offset are both plain longs, with no check that offset stays within duration.
     */
    private long duration;
    private long offset;
    /**
     * state is a raw int, and no constants for its values are defined here.
     */
    private int state;
    private String uuid;
    private String client;
    private String desc;
    /**
     * The SerializedName equals the field name, so the JSON keys create_at and update_at land here
     * unchanged.
     */
    @SerializedName("create_at")
    private long create_at;
    @SerializedName("update_at")
    private long update_at;

    public VideoHistory(Parcel in) {
        username = in.readString();
        seid = in.readString();
        vid = in.readString();
        // The read order must mirror writeToParcel. Reading a long where a string was written
        // would misread the rest of the Parcel.
        duration = in.readLong();
        offset = in.readLong();
        state = in.readInt();
        uuid = in.readString();
        client = in.readString();
        desc = in.readString();
        create_at = in.readLong();
        update_at = in.readLong();
    }

    public VideoHistory() {
    }

    /**
     * SmartVideo reads this type through readParcelable, which uses this CREATOR to rebuild it.
     */
    public static final Creator<VideoHistory> CREATOR = new Creator<VideoHistory>() {
        @Override
        public VideoHistory createFromParcel(Parcel in) {
            return new VideoHistory(in);
        }

        @Override
        public VideoHistory[] newArray(int size) {
            return new VideoHistory[size];
        }
    };


    public String getClient() {
        return client;
    }

    public long getCreate_at() {
        return create_at;
    }

    public String getDesc() {
        return desc;
    }

    public long getDuration() {
        return duration;
    }

    public long getOffset() {
        return offset;
    }

    public String getSeid() {
        return seid;
    }

    public int getState() {
        return state;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVid() {
        return vid;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are not used. Every field is written unconditionally, and strings may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.seid);
        dest.writeString(this.vid);
        // Duration, offset and the timestamps are written as longs, so they keep their full 64-bit
        // range across the Parcel.
        dest.writeLong(this.duration);
        dest.writeLong(this.offset);
        dest.writeInt(this.state);
        dest.writeString(this.uuid);
        dest.writeString(this.client);
        dest.writeString(this.desc);
        dest.writeLong(this.create_at);
        dest.writeLong(this.update_at);
    }

    /**
     * Refills an existing instance in the same order as the constructor. A change to any one of
     * the three Parcel methods must be made in the others.
     */
    public void readFromParcel(Parcel source) {
        this.username = source.readString();
        this.seid = source.readString();
        this.vid = source.readString();
        this.duration = source.readLong();
        this.offset = source.readLong();
        this.state = source.readInt();
        this.uuid = source.readString();
        this.client = source.readString();
        this.desc = source.readString();
        this.create_at = source.readLong();
        this.update_at = source.readLong();
    }

    @Override
    public String toString() {
        return "VideoHistory{" +
                "username='" + username + '\'' +
                ", seid='" + seid + '\'' +
                ", vid='" + vid + '\'' +
                ", duration=" + duration +
                ", offset=" + offset +
                ", state=" + state +
                ", uuid='" + uuid + '\'' +
                ", client='" + client + '\'' +
                ", desc='" + desc + '\'' +
                ", create_at=" + create_at +
                ", update_at=" + update_at +
                '}';
    }
}

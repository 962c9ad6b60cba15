/*
 * Describes a media collection on the device, read from JSON through Gson field names and passed
 * between Android components as a Parcelable. The Parcel constructor, readFromParcel and
 * writeToParcel all walk the twelve fields in one fixed order: id, userName, name, type, desc,
 * count, client, createAt, updateAt, cover, perm, isShareIn. CREATOR is what the platform uses to
 * rebuild instances from a Parcel, and it delegates to the Parcel constructor.
 */
package com.lenovo.tv.model.deviceapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Media implements Parcelable {
    /**
     * Required by Parcelable; newArray returns an array of nulls for the framework to fill.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
    private int id;
    /**
     * Gson maps the JSON key username onto this field, and create_at and update_at map the same
     * way below, while unannotated fields use their own names as keys.
     */
    private @SerializedName("username")
    String userName;
    private String name;
    private String type;
    private String desc;
    private int count;
    private String client;
    private @SerializedName("create_at")
    long createAt;
    private @SerializedName("update_at")
    long updateAt;
    private String cover;

    private int perm;
    private boolean isShareIn;  // 定义是否是共享过来的媒体集合

    public Media() {
    }

    /**
     * Fills only the id, so every other field keeps its Java default, such as 0 for counts and
     * null for strings.
     */
    public Media(int id) {
        this.id = id;
    }

    public Media(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, dropping or reordering one read
     * without the matching write shifts every later value and corrupts the object.
     */
    public Media(Parcel in) {
        this.id = in.readInt();
        this.userName = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.desc = in.readString();
        this.count = in.readInt();
        this.client = in.readString();
        this.createAt = in.readLong();
        this.updateAt = in.readLong();
        this.cover = in.readString();
        this.perm = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 byte written by writeToParcel.
        this.isShareIn = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    public String getClient() {
        return client;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPerm() {
        return perm;
    }

    public String getType() {
        return type;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isShareIn() {
        return isShareIn;
    }

    /**
     * Repeats the Parcel constructor's reads on an existing instance, overwriting every field, so
     * it must stay in step with that constructor and with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.userName = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.desc = in.readString();
        this.count = in.readInt();
        this.client = in.readString();
        this.createAt = in.readLong();
        this.updateAt = in.readLong();
        this.cover = in.readString();
        this.perm = in.readInt();
        this.isShareIn = in.readByte() != 0;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerm(int perm) {
        this.perm = perm;
    }

    public void setShareIn(boolean shareIn) {
        isShareIn = shareIn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "MediaList{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                ", count=" + count +
                ", client='" + client + '\'' +
                ", createAt=" + createAt +
                ", updateAt=" + updateAt +
                ", cover='" + cover + '\'' +
                ", perm=" + perm +
                ", isShareIn=" + isShareIn +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract both readers depend on; for example id goes first as an
        // int, so both readers begin with readInt.
        dest.writeInt(id);
        dest.writeString(userName);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(desc);
        dest.writeInt(count);
        dest.writeString(client);
        dest.writeLong(createAt);
        dest.writeLong(updateAt);
        dest.writeString(cover);
        dest.writeInt(perm);
        dest.writeByte((byte) (isShareIn ? 1 : 0));
    }
}

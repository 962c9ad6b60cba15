package com.lenovo.tv.model.deviceapi.bean.pic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A cluster of the smart album (a person, "person" cmd "list", or a thing, "thing" cmd "list"),
 * parsed with Gson from {cid, name, avatar} and handed to ClusteringActivity as a Parcelable. One
 * without cid is the "more" tile of a row. avatar is the path of the cover picture.
 */
public class SmartClustering implements Parcelable {
    public static final Creator<SmartClustering> CREATOR = new Creator<SmartClustering>() {
        @Override
        public SmartClustering createFromParcel(Parcel in) {
            return new SmartClustering(in);
        }

        @Override
        public SmartClustering[] newArray(int size) {
            return new SmartClustering[size];
        }
    };
    @SerializedName("cid")
    private String itemCId;
    @SerializedName("name")
    private String itemName;
    @SerializedName("avatar")
    private String itemAvatar;

    public SmartClustering() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected SmartClustering(Parcel in) {
        this.itemCId = in.readString();
        this.itemName = in.readString();
        this.itemAvatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemCId);
        dest.writeString(itemName);
        dest.writeString(itemAvatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItemCId() {
        return itemCId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemAvatar() {
        return itemAvatar;
    }

    public void setItemAvatar(String itemAvatar) {
        this.itemAvatar = itemAvatar;
    }
}

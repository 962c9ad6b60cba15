package com.lenovo.tv.model.deviceapi.bean.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One artist of the box's music library ("music" cmd "artist"), parsed with Gson (the JSON keys are the
 * field names) and handed to MusicListActivity as a Parcelable. fid is a track of the artist, whose
 * thumbnail is the cover.
 */
public class MusicArtist implements Parcelable {
    public static final Creator<MusicArtist> CREATOR = new Creator<MusicArtist>() {
        @Override
        public MusicArtist createFromParcel(Parcel in) {
            return new MusicArtist(in);
        }

        @Override
        public MusicArtist[] newArray(int size) {
            return new MusicArtist[size];
        }
    };
    private String artist;
    private int count;
    private int fid;

    public MusicArtist() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected MusicArtist(Parcel in) {
        this.artist = in.readString();
        this.count = in.readInt();
        this.fid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artist);
        dest.writeInt(count);
        dest.writeInt(fid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArtist() {
        return artist;
    }

    public int getCount() {
        return count;
    }

    public int getFid() {
        return fid;
    }
}

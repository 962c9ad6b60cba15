package com.lenovo.tv.model.deviceapi.bean.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album of the box's music library ("music" cmd "album"), parsed with Gson (the JSON keys are the
 * field names) and handed to MusicListActivity as a Parcelable. fid is a track of the album, whose
 * thumbnail is the cover.
 */
public class MusicAlbum implements Parcelable {
    public static final Creator<MusicAlbum> CREATOR = new Creator<MusicAlbum>() {
        @Override
        public MusicAlbum createFromParcel(Parcel in) {
            return new MusicAlbum(in);
        }

        @Override
        public MusicAlbum[] newArray(int size) {
            return new MusicAlbum[size];
        }
    };
    private String album;
    private int count;
    private int fid;

    public MusicAlbum() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected MusicAlbum(Parcel in) {
        this.album = in.readString();
        this.count = in.readInt();
        this.fid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(album);
        dest.writeInt(count);
        dest.writeInt(fid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlbum() {
        return album;
    }

    public int getCount() {
        return count;
    }

    public int getFid() {
        return fid;
    }
}

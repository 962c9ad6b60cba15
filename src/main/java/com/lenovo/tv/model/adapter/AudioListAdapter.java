/*
 * Binds audio files to list rows with an icon, name, formatted size and time. A song-list mode
 * swaps the icon and hides the size.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.FileUtils;

import java.util.ArrayList;

public class AudioListAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private final Context mContext;

    /**
     * Read at every bind, so toggling it only changes rows that are bound afterwards.
     */
    private boolean isSongList;

    public AudioListAdapter(Context context, @Nullable ArrayList<OneFile> data) {
        super(R.layout.item_audio_listview, data);
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, OneFile item) {
        // In song-list mode one fixed icon is used; otherwise the icon is chosen from the file
        // name.
        helper.setImageResource(R.id.image_view, isSongList ? R.drawable.music_icon_song_list : FileUtils.fmtMusicIcon(item.getName()));
        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_size, mContext.getString(R.string.txt_file_size) + item.getFmtSize());
        // The size row stays visible for plain files and is removed for song lists, even though
        // its text is always set.
        helper.setGone(R.id.txt_size, !isSongList);
        helper.setText(R.id.txt_time, item.getFmtTime());
    }

    public boolean isSongList() {
        return isSongList;
    }

    public void setSongList(boolean songList) {
        isSongList = songList;
    }
}

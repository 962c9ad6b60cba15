/*
 * Binds audio files to grid cells that show the name, an icon background and the file extension in
 * upper case.
 */
package com.lenovo.tv.model.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.FileUtils;

import java.util.ArrayList;

public class AudioGridAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    /**
     * When true, every cell shows the song-list icon instead of one chosen from the file name. It
     * takes effect on the next bind.
     */
    private boolean isSongList;
    public AudioGridAdapter(@Nullable ArrayList<OneFile> data) {
        super(R.layout.item_audio_gridview,data);
    }
    @Override
    public void convert(BaseViewHolder helper, OneFile item) {
        helper.setText(R.id.txt_name, item.getName());
        helper.setBackgroundRes(R.id.layout_music_grid, isSongList ? R.drawable.music_icon_song_list : FileUtils.fmtMusicIcon(item.getName()));
        // Shows the text after the last dot, so song.flac gives FLAC; a name with no dot, or one
        // ending in a dot, shows an empty string.
        helper.setText(R.id.txt_format, (item.getName().lastIndexOf(".") >= 0 ? item.getName().substring(item.getName().lastIndexOf(".") + 1) : "").toUpperCase());
    }

    public void setSongList(boolean songList) {
        isSongList = songList;
    }
}

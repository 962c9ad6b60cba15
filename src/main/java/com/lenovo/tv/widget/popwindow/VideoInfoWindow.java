/*
 * Builds a popup of the caller's width and full height whose content is a key-scrollable vertical
 * list of text lines. The name line is always added. The area/genre/year line, score, actors,
 * directors and introduction come from the first entry of getVideos(), and all of them are left
 * out when that list is empty. Each line is a white TextView with a 12 dp gap below it. The
 * labelled lines go through format, which puts the value into a string template and parses the
 * result as HTML.
 */
package com.lenovo.tv.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.model.deviceapi.bean.video.Video;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * The full details of a smart video (name, cast, director, area/genre/year and the whole
 * introduction), taken from its first video, in a panel on the right that scrolls with the keys.
 */
public class VideoInfoWindow extends PopupWindow implements CancelAdapt {
    /**
     * Kept for format and addText, which need it to load strings and create views after the
     * constructor's first lines.
     */
    private final Context context;

    public VideoInfoWindow(Context context, LoginSession loginSession, SmartVideo smartVideo, int width) {
        this.context = context;
        ScrollView scrollView = new ScrollView(context);
        // Focusable, so the D-pad keys scroll the content.
        scrollView.setFocusable(true);
        scrollView.setBackgroundColor(0xF0161A21);
        int padding = Utils.dip2Px(context, 24);
        scrollView.setPadding(padding, padding, padding, padding);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addText(layout, smartVideo.getName(), 24);
        // Only the first video supplies the details. With an empty list, the panel shows just the
        // name.
        Video video = EmptyUtils.isEmpty(smartVideo.getVideos()) ? null : smartVideo.getVideos().get(0);
        if (video != null) {
            StringBuilder info = new StringBuilder();
            // Spaces are removed from area and genre, and the two are joined with a slash: area
            // "Hong Kong" and genre "Action" give "HongKong/Action". The year follows after a
            // space. A separator is only added when text is already there.
            if (!EmptyUtils.isEmpty(video.getArea())) info.append(video.getArea().replace(" ", ""));
            if (!EmptyUtils.isEmpty(video.getGenre())) {
                if (info.length() > 0) info.append("/");
                info.append(video.getGenre().replace(" ", ""));
            }
            if (!EmptyUtils.isEmpty(video.getYear())) {
                if (info.length() > 0) info.append(" ");
                info.append(video.getYear());
            }
            // The combined line is added only when at least one of area, genre and year is
            // present.
            if (info.length() > 0) addText(layout, info, 18);
            if (!EmptyUtils.isEmpty(video.getScore())) addText(layout, video.getScore(), 18);
            // Actors, directors and introduction are always added, even when their value is empty;
            // only their presence in the template is fixed.
            addText(layout, format(R.string.video_actors, video.getActors()), 18);
            addText(layout, format(R.string.video_directors, video.getDirectors()), 18);
            addText(layout, format(R.string.video_introduction, video.getIntro()), 18);
        }

        setContentView(scrollView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the keys scroll the text and BACK closes the window.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Wraps the value in a white font tag, puts it in the place of the template's format argument,
     * and parses the result as HTML, so the tag sets the colour of the value only.
     */
    private CharSequence format(int formatId, String value) {
        return Html.fromHtml(String.format(context.getString(formatId), "<font color=\"#FFFFFF\">" + value + "</font>"));
    }

    private void addText(LinearLayout layout, CharSequence text, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12 dp below each line, including the last one.
        params.bottomMargin = Utils.dip2Px(context, 12);
        layout.addView(textView, params);
    }
}

/*
 * Declares the playback operations that APlayerHelper implements: opening, seeking and play
 * control, queries of state, position and size, view binding, lifecycle hooks, subtitle and lyric
 * styling, and registration of an APlaybackListener.
 */
package com.lenovo.tv.v3.ui.video.player.xunlei;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.veltato.APlayerAndroid;

public interface Player {
    void activityPause();

    void activityResume();

    void close();

    void destroy();

    void enableSubtitleRender(String aEnable);

    String getConfig(int aId);

    int getDuration();

    int getHeight();

    /**
     * Exposes the underlying APlayerAndroid, for features this interface does not wrap.
     */
    APlayerAndroid getPlayer();

    int getPosition();

    int getState();

    APlayerAndroid.StatisticsInfo getStatisticsInfo();

    /**
     * Both getVideoSurafaceView and getVideoSurfaceView are declared; APlayerHelper returns the
     * same view from each.
     */
    View getVideoSurafaceView();

    View getVideoSurfaceView();

    int getWidth();

    /**
     * APlayerHelper calls this from getInstance; later calls keep an existing player.
     */
    void initPlayer();

    boolean isPaused();

    boolean isPlaying();

    int open(String aUrl);

    void pause();

    void play();

    int setConfig(int aId, String aParam);

    void setLrcBgColor(int aColor);

    void setLrcFontHightLightColor(int aColor);

    void setLrcFontHightLightSize(int aSize);

    void setLrcFontNormalColor(int aColor);

    void setLrcFontNormalSize(int aSize);

    void setLrcPath(String aPath);

    /**
     * Holds one listener at a time; setting another replaces it.
     */
    void setPlaybackListener(APlaybackListener aPlaybackListener);

    void setPosition(int aPosition, boolean aAccurate);

    int setView(Surface surface);

    int setView(Surface aSurface, int aWidth, int aHeight);

    int setView(SurfaceView surfaceView);

    int setView(TextureView textureView);

    int setViewGroup(ViewGroup viewGroup);
}

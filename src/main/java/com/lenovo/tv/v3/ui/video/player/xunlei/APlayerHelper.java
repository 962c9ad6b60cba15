/*
 * Wraps a single APlayerAndroid behind the Player interface as a process-wide singleton.
 * getInstance builds the helper and calls initPlayer, which creates the underlying player and
 * registers six callbacks that relay its events to whichever APlaybackListener is set at that
 * moment. Every other method forwards to the wrapped player when it exists, and otherwise returns
 * a fixed fallback value or does nothing. destroy tears the player down and clears the singleton,
 * so the next getInstance starts over with a fresh player.
 */
package com.lenovo.tv.v3.ui.video.player.xunlei;

import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.veltato.APlayerAndroid;

public class APlayerHelper implements Player {
    private static final String TAG = APlayerHelper.class.getSimpleName();
    /**
     * Volatile so the unlocked null check in getInstance reads a fully published reference;
     * destroy resets it to null.
     */
    private static volatile APlayerHelper instance = null;
    /**
     * Single receiver of relayed events, read each time a callback fires, so replacing it takes
     * effect at the next event and null drops events.
     */
    private APlaybackListener        aPlaybackListener;
    /**
     * Created only by initPlayer; every forwarding method null-checks it first.
     */
    private APlayerAndroid           aPlayerAndroid;
    
    /**
     * Returns the player's result, or 0 when no player exists; the other three setView overloads
     * follow the same rule.
     */
    @Override
    public int setView(Surface surface) {
        if (null != aPlayerAndroid) {
            return aPlayerAndroid.setView(surface);
        }
        return 0;
    }
    
    @Override
    public int setView(Surface aSurface, int aWidth, int aHeight) {
        if (null != aPlayerAndroid) {
            return aPlayerAndroid.setView(aSurface, aWidth, aHeight);
        }
        return 0;
    }
    
    @Override
    public int setView(SurfaceView surfaceView) {
        if (null != aPlayerAndroid) {
            return aPlayerAndroid.setView(surfaceView);
        }
        return 0;
    }
    
    @Override
    public int setView(TextureView textureView) {
        if (null != aPlayerAndroid) {
            return aPlayerAndroid.setView(textureView);
        }
        return 0;
    }
    
    
    /**
     * Double-checked locking: the lock is taken only while no instance exists, and initPlayer runs
     * inside it, so the helper is created and initialized once.
     */
    public static APlayerHelper getInstance() {
        if (instance == null) {
            synchronized (APlayerHelper.class) {
                if (instance == null) {
                    instance = new APlayerHelper();
                    instance.initPlayer();
                }
            }
        }
        return instance;
    }
    
    @Override
    public void activityPause() {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.activityPause();
        }
    }
    
    @Override
    public void activityResume() {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.activityResume();
        }
    }
    
    @Override
    public void close() {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.close();
        }
    }
    
    /**
     * Clears the listener before destroying so no further event is relayed, then drops the
     * singleton so the next getInstance builds a new helper and player.
     */
    @Override
    public void destroy() {
        aPlaybackListener = null;
        if (aPlayerAndroid != null) {
            aPlayerAndroid.destroy();
        }
        instance = null;
    }
    
    /**
     * Writes the same string to two config ids; nothing happens without a player.
     */
    @Override
    public void enableSubtitleRender(String ch_en) {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.setConfig(511, ch_en);
            aPlayerAndroid.setConfig(514, ch_en);
        }
    }
    
    /**
     * Falls back to an empty string without a player.
     */
    @Override
    public String getConfig(int aId) {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getConfig(aId);
        }
        return "";
    }
    
    @Override
    public int getDuration() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getDuration();
        }
        return 0;
    }
    
    /**
     * Returns -1 without a player, unlike getDuration and getPosition, which fall back to 0.
     */
    @Override
    public int getHeight() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getVideoHeight();
        }
        return -1;
    }
    
    @Override
    public APlayerAndroid getPlayer() {
        return aPlayerAndroid;
    }
    
    @Override
    public int getPosition() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getPosition();
        }
        return 0;
    }
    
    /**
     * Returns -1 without a player, a value the isPaused and isPlaying checks never match, so both
     * report false then.
     */
    @Override
    public int getState() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getState();
        }
        return -1;
    }
    
    @Override
    public APlayerAndroid.StatisticsInfo getStatisticsInfo() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getStatisticsInfo();
        }
        return null;
    }
    
    /**
     * Gives the same result as getVideoSurfaceView below.
     */
    @Override
    public View getVideoSurafaceView() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getVideoSurfaceView();
        }
        return null;
    }
    
    @Override
    public View getVideoSurfaceView() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getVideoSurfaceView();
        }
        return null;
    }
    
    @Override
    public int getWidth() {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.getVideoWidth();
        }
        return -1;
    }
    
    /**
     * Does nothing once a player exists, so repeated calls keep the same player and callbacks.
     * Config 421 is set to "0" right after creation, before any open. Each callback checks
     * aPlaybackListener when it fires, so setPlaybackListener may be called before or after this
     * method.
     */
    @Override
    public void initPlayer() {
        if (aPlayerAndroid == null) {
            aPlayerAndroid = new APlayerAndroid();
            aPlayerAndroid.setConfig(421, "0");
            aPlayerAndroid.setOnOpenCompleteListener(new APlayerAndroid.OnOpenCompleteListener() {
                @Override
                public void onOpenComplete(boolean aSuccess) {
                    if (aPlaybackListener != null) {
                        aPlaybackListener.onOpenComplete(aSuccess);
                    }
                }
            });
            aPlayerAndroid.setOnOpenProgressListener(new APlayerAndroid.OnOpenProgressListener() {
                @Override
                public void onOpenProgress(int aProgress) {
                    if (aPlaybackListener != null) {
                        aPlaybackListener.onOpenProgress(aProgress);
                    }
                }
            });
            aPlayerAndroid.setOnPlayCompleteListener(new APlayerAndroid.OnPlayCompleteListener() {
                @Override
                public void onPlayComplete(String aStat) {
                    if (aPlaybackListener != null) {
                        aPlaybackListener.onPlayComplete(aStat);
                    }
                }
            });
            aPlayerAndroid.setOnSeekCompleteListener(new APlayerAndroid.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete() {
                    if (aPlaybackListener != null) {
                        aPlaybackListener.onSeekComplete();
                    }
                }
            });
            aPlayerAndroid.setOnPlayStateChangeListener(new APlayerAndroid.OnPlayStateChangeListener() {
                @Override
                public void onPlayStateChange(int aStart, int aStop) {
                    if (aPlaybackListener != null) {
                        aPlaybackListener.onPlayStateChange(aStart, aStop);
                    }
                }
            });
            aPlayerAndroid.setOnBufferListener(new APlayerAndroid.OnBufferListener() {
                @Override
                public void onBuffer(int aPercent) {
                    if (aPlaybackListener != null) {
                        aPlaybackListener.onBuffer(aPercent);
                    }
                }
            });
        }
    }
    
    /**
     * True only when the state equals 3.
     */
    @Override
    public boolean isPaused() {
        return getState() == 3;
    }
    
    /**
     * True only when the state equals 4.
     */
    @Override
    public boolean isPlaying() {
        return getState() == 4;
    }
    
    /**
     * Returns -1 without a player or for a null or empty URL. The URL is opened only when the
     * state reads 0; in any other state this call only closes the player and returns close's
     * result, so the URL is opened only by a later call.
     */
    @Override
    public int open(String aUrl) {
        int ret = -1;
        do {
            if (aPlayerAndroid == null || TextUtils.isEmpty(aUrl)) {
                break;
            }
            if (getState() == 0) {
                ret = aPlayerAndroid.open(aUrl);
                break;
            }
            ret = aPlayerAndroid.close();
        } while (false);
        return ret;
    }
    
    @Override
    public void pause() {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.pause();
        }
    }
    
    @Override
    public void play() {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.play();
        }
    }
    
    @Override
    public int setConfig(int aId, String aParam) {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.setConfig(aId, aParam);
        }
        return 0;
    }
    
    @Override
    public void setLrcBgColor(int aColor) {
        if (aPlayerAndroid != null) {
            // Colors and sizes reach the player as decimal strings, so 0xFF000000 becomes
            // "-16777216"; the setLrc methods below use the same conversion with their own config
            // ids.
            aPlayerAndroid.setConfig(1307, String.valueOf(aColor));
        }
    }
    
    @Override
    public void setLrcFontHightLightColor(int aColor) {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.setConfig(1313, String.valueOf(aColor));
        }
    }
    
    @Override
    public void setLrcFontHightLightSize(int aSize) {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.setConfig(1330, String.valueOf(aSize));
        }
    }
    
    @Override
    public void setLrcFontNormalColor(int aColor) {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.setConfig(1312, String.valueOf(aColor));
        }
    }
    
    @Override
    public void setLrcFontNormalSize(int aSize) {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.setConfig(1331, String.valueOf(aSize));
        }
    }
    
    /**
     * Passes the path string unchanged to config 503.
     */
    @Override
    public void setLrcPath(String aPath) {
        if (aPlayerAndroid != null) {
            aPlayerAndroid.setConfig(503, aPath);
        }
    }
    
    @Override
    public void setPlaybackListener(APlaybackListener aPlaybackListener) {
        this.aPlaybackListener = aPlaybackListener;
    }
    
    /**
     * Skipped when no player exists or the duration is 0 or less. Otherwise the target is capped
     * at the duration: with duration 60000 and position 90000 the seek goes to 60000. Negative
     * positions pass through unchanged.
     */
    @Override
    public void setPosition(int aPosition, boolean aAccurate) {
        do {
            if (aPlayerAndroid == null) {
                break;
            }
            if (getDuration() <= 0) {
                break;
            }
            aPlayerAndroid.setPosition(Math.min(aPosition, getDuration()), aAccurate);
        } while (false);
    }
    
    /**
     * Falls back to -1, unlike setView, which returns 0.
     */
    @Override
    public int setViewGroup(ViewGroup viewGroup) {
        if (aPlayerAndroid != null) {
            return aPlayerAndroid.setViewGroup(viewGroup);
        }
        return -1;
    }
}

// Stand-in for the media player SDK's APlayerAndroid (a native decoder and renderer that can't be had): no decoding, no picture.
package com.veltato;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.util.TypedValue;
import android.widget.TextView;

import com.veltato.io.AHttp2;
import com.veltato.io.CacheFileManagerInner;
import com.veltato.io.ExtIOBase;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * open(url) reads the stream through the project's own {@link AHttp2} (its disk cache lives in
 * {@code <external storage>/ahttp}, the directory also handed to {@link CacheFileManagerInner}),
 * with the request headers of config 1107 ("name:value" lines ended by "\r\n").
 * <p>
 * Duration rule: the stream counts as 1 Mbit/s, so the duration in ms is its byte length / 125
 * (Content-Length, or the size the cache recorded), and position p ms lies at byte p * 125.
 * <p>
 * States: 0 closed, 1 opening, 3 paused, 4 playing. An open reads the first chunk, starts at
 * config 102 (ms) and ends paused. While playing the position follows the clock and a reader
 * thread keeps the stream read 2 s ahead of it; a seek moves the reader and reports completion
 * once bytes at the new place arrived. onPlayComplete gets "0x0" at the end, "0x1" after close(),
 * "0x80000001" when the stream fails to open or read. Callbacks arrive on the main thread.
 * <p>
 * Lyrics: config 503 naming an .lrc file ("[mm:ss.xx]line") shows the line at the play position
 * in a text view the render view group also gets (colour 1313, size 1330 px, background 1307);
 * open() drops them, as they belong to the media opened before.
 */
public class APlayerAndroid {
    private static final String TAG = "APlayerAndroid";
    private static final int BYTES_PER_MS = 125;
    private static final int READ_AHEAD_MS = 2000;
    private static final String END = "0x0";
    private static final String CLOSED = "0x1";
    private static final String FAILED = "0x80000001";

    public static class StatisticsInfo {
        public int mHttpResponseCode;
        public int mFirstConnectTime;
        public int mSecondConnectTime;
        public int mMaxConnectTime;
        public String[] mXCache = new String[4];
        public String mUrlConnectionError = "";
    }

    public interface OnOpenCompleteListener {
        void onOpenComplete(boolean success);
    }

    public static class OnOpenProgressListener {
        public void onOpenProgress(int progress) {
        }
    }

    /** Given the opened stream's byte length. */
    public interface OnOpenSuccessListener {
        void onOpenSuccess(long size);
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete(String result);
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int newState, int oldState);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnBufferListener {
        void onBuffer(int percent);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> mConfig = new ConcurrentHashMap<>();
    private final StatisticsInfo mStatisticsInfo = new StatisticsInfo();
    private final List<String> mSubtitles = new CopyOnWriteArrayList<>();
    private OnOpenCompleteListener mOnOpenCompleteListener;
    private OnOpenProgressListener mOnOpenProgressListener;
    private OnOpenSuccessListener mOnOpenSuccessListener;
    private OnPlayCompleteListener mOnPlayCompleteListener;
    private OnPlayStateChangeListener mOnPlayStateChangeListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnBufferListener mOnBufferListener;
    private volatile int mState;
    private boolean mDestroyed;
    private Reader mReader;
    private int mDuration;
    /** Position in ms at mPlayStart; mPlayStart is the uptime play began, -1 when not playing. */
    private int mPosition;
    private long mPlayStart = -1;
    private SurfaceView mSurfaceView;
    private final Runnable mEnd = () -> finish(END, true);
    private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)]");
    /** Lyric lines by their start in ms. */
    private volatile TreeMap<Integer, String> mLyrics = new TreeMap<>();
    private TextView mLyricView;
    private final Runnable mLyricTick = this::showLyric;

    public int open(String url) {
        if (mState != 0 || url == null) {
            return -1;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "ahttp");
        CacheFileManagerInner manager = CacheFileManagerInner.getInstance();
        if (manager.getCacheDir() == null) {
            dir.mkdirs();
            manager.setCacheFileDir(dir.getPath());
        }
        synchronized (this) {
            mPosition = 0;
        }
        mDuration = 0;
        mReader = new Reader(url, parseInt(mConfig.get(102)), mConfig.get(1107));
        mLyrics = new TreeMap<>();
        mHandler.post(mLyricTick);
        setState(1);
        notifyOpenProgress(0);
        mReader.start();
        return 0;
    }

    public int close() {
        return finish(CLOSED, true);
    }

    public void destroy() {
        finish(CLOSED, false);
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void play() {
        if (mState != 3) {
            return;
        }
        synchronized (this) {
            mPlayStart = SystemClock.uptimeMillis();
        }
        mHandler.postDelayed(mEnd, mDuration - mPosition);
        setState(4);
    }

    public void pause() {
        if (mState != 4) {
            return;
        }
        mHandler.removeCallbacks(mEnd);
        synchronized (this) {
            mPosition = getPosition();
            mPlayStart = -1;
        }
        setState(3);
    }

    /** Nothing is drawn, so there is no surface to give up or take back. */
    public void activityPause() {
    }

    public void activityResume() {
    }

    public int getState() {
        return mState;
    }

    public int getDuration() {
        return mDuration;
    }

    public synchronized int getPosition() {
        if (mPlayStart < 0) {
            return mPosition;
        }
        return (int) Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mPlayStart);
    }

    public void setPosition(int position) {
        setPosition(position, false);
    }

    public void setPosition(int position, boolean accurate) {
        if (mState != 3 && mState != 4) {
            return;
        }
        int target = Math.max(0, Math.min(position, mDuration));
        synchronized (this) {
            mPosition = target;
            if (mPlayStart >= 0) {
                mPlayStart = SystemClock.uptimeMillis();
            }
        }
        if (mState == 4) {
            mHandler.removeCallbacks(mEnd);
            mHandler.postDelayed(mEnd, mDuration - target);
        }
        mReader.mSeekPos = (long) target * BYTES_PER_MS;
    }

    /** No decoding, so no picture size. */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int setView(Surface surface) {
        return 0;
    }

    public int setView(Surface surface, int width, int height) {
        return 0;
    }

    public int setView(SurfaceView surfaceView) {
        return 0;
    }

    public int setView(TextureView textureView) {
        return 0;
    }

    /** Puts an (always empty) render view into the group. */
    public int setViewGroup(ViewGroup viewGroup) {
        if (mSurfaceView != null && mSurfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
        }
        mSurfaceView = new SurfaceView(viewGroup.getContext());
        viewGroup.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mLyricView != null && mLyricView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLyricView.getParent()).removeView(mLyricView);
        }
        mLyricView = new TextView(viewGroup.getContext());
        mLyricView.setGravity(Gravity.CENTER);
        viewGroup.addView(mLyricView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showLyric();
        return 0;
    }

    public View getVideoSurfaceView() {
        return mSurfaceView;
    }

    /**
     * 503 (external subtitle or lyric file) fails with -1 for a path that is no file; a file joins
     * the opened stream's subtitle list (505) and becomes the current subtitle (506).
     */
    public int setConfig(int id, String value) {
        if (value == null) {
            return -1;
        }
        if (id == 503 && value.length() > 0 && !new File(value).isFile()) {
            return -1;
        }
        mConfig.put(id, value);
        if (id == 503) {
            mLyrics = readLyrics(value);
        }
        if (id == 503 && value.length() > 0) {
            if (!mSubtitles.contains(value)) {
                mSubtitles.add(value);
            }
            mConfig.put(506, String.valueOf(mSubtitles.indexOf(value)));
        }
        mHandler.post(mLyricTick);
        return 0;
    }

    /** Reads the timed lines of an .lrc file (none from another kind of file). */
    private static TreeMap<Integer, String> readLyrics(String path) {
        TreeMap<Integer, String> lyrics = new TreeMap<>();
        if (!path.toLowerCase().endsWith(".lrc")) {
            return lyrics;
        }
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                Matcher m = LRC_TIME.matcher(line);
                int end = 0;
                List<Integer> times = new ArrayList<>();
                while (m.find() && m.start() == end) {
                    times.add((int) (Integer.parseInt(m.group(1)) * 60000 + Double.parseDouble(m.group(2)) * 1000));
                    end = m.end();
                }
                for (int time : times) {
                    lyrics.put(time, line.substring(end).trim());
                }
            }
        } catch (IOException e) {
            lyrics.clear();
        }
        return lyrics;
    }

    /** Puts the lyric line of the play position into the lyric view, again every 200 ms while there are lyrics. */
    private void showLyric() {
        mHandler.removeCallbacks(mLyricTick);
        if (mLyricView == null) {
            return;
        }
        TreeMap<Integer, String> lyrics = mLyrics;
        Map.Entry<Integer, String> line = lyrics.floorEntry(getPosition());
        mLyricView.setText(line == null ? "" : line.getValue());
        mLyricView.setTextColor(color(mConfig.get(1313), 0xFFFFFFFF));
        mLyricView.setBackgroundColor(color(mConfig.get(1307), 0));
        if (parseInt(mConfig.get(1330)) > 0) {
            mLyricView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parseInt(mConfig.get(1330)));
        }
        if (!lyrics.isEmpty() && !mDestroyed) {
            mHandler.postDelayed(mLyricTick, 200);
        }
    }

    private static int color(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** 105 is the download speed in KB/s, 505 the subtitle files loaded since open ("path;path"); the others are what was set, or "". */
    public String getConfig(int id) {
        Reader reader = mReader;
        if (id == 105) {
            return String.valueOf(reader == null ? 0 : reader.mIo.getSpeed() / 1024);
        }
        if (id == 505) {
            return String.join(";", mSubtitles);
        }
        String value = mConfig.get(id);
        return value == null ? "" : value;
    }

    public StatisticsInfo getStatisticsInfo() {
        return mStatisticsInfo;
    }

    public void setOnOpenCompleteListener(OnOpenCompleteListener listener) {
        mOnOpenCompleteListener = listener;
    }

    public void setOnOpenProgressListener(OnOpenProgressListener listener) {
        mOnOpenProgressListener = listener;
    }

    public void setOnOpenSuccessListener(OnOpenSuccessListener listener) {
        mOnOpenSuccessListener = listener;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        mOnPlayCompleteListener = listener;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        mOnPlayStateChangeListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnBufferListener(OnBufferListener listener) {
        mOnBufferListener = listener;
    }

    /**
     * Stops the reader (which closes the IO with result) and goes back to state 0. At the end of
     * the stream the duration stays known (and the position at it) until the next open.
     */
    private int finish(String result, boolean notify) {
        Reader reader = mReader;
        if (reader == null) {
            return -1;
        }
        mReader = null;
        mSubtitles.clear();
        mHandler.removeCallbacks(mEnd);
        reader.stopWith(result);
        boolean end = END.equals(result);
        synchronized (this) {
            mPosition = end ? mDuration : 0;
            mPlayStart = -1;
        }
        mDuration = end ? mDuration : 0;
        if (notify) {
            setState(0);
            post(() -> {
                if (mOnPlayCompleteListener != null) {
                    mOnPlayCompleteListener.onPlayComplete(result);
                }
            });
        } else {
            mState = 0;
        }
        return 0;
    }

    /** On the main thread, from the reader: the stream opened with size bytes. */
    private void opened(Reader reader, long size, int start) {
        if (mReader != reader) {
            return;
        }
        mDuration = (int) Math.min(Integer.MAX_VALUE, size / BYTES_PER_MS);
        synchronized (this) {
            mPosition = Math.min(start, mDuration);
        }
        notifyOpenProgress(100);
        setState(3);
        post(() -> {
            if (mOnOpenSuccessListener != null) {
                mOnOpenSuccessListener.onOpenSuccess(size);
            }
            if (mOnOpenCompleteListener != null) {
                mOnOpenCompleteListener.onOpenComplete(true);
            }
        });
    }

    /** On the main thread, from the reader: opening or reading failed. */
    private void failed(Reader reader) {
        if (mReader != reader) {
            return;
        }
        if (mState == 1) {
            post(() -> {
                if (mOnOpenCompleteListener != null) {
                    mOnOpenCompleteListener.onOpenComplete(false);
                }
            });
        }
        finish(FAILED, true);
    }

    private void setState(int state) {
        int old = mState;
        mState = state;
        post(() -> {
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onPlayStateChange(state, old);
            }
        });
    }

    private void notifyOpenProgress(int progress) {
        post(() -> {
            if (mOnOpenProgressListener != null) {
                mOnOpenProgressListener.onOpenProgress(progress);
            }
        });
    }

    private void post(Runnable r) {
        if (!mDestroyed) {
            mHandler.post(r);
        }
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Reads one opened stream through the IO plugin, ahead of the play position. */
    private class Reader extends Thread {
        private final ExtIOBase mIo = new AHttp2();
        private final String mUrl;
        private final int mStart;
        private final ByteBuffer mBuf = ByteBuffer.allocate(64 * 1024);
        volatile long mSeekPos = -1;
        private volatile boolean mStopped;
        private volatile String mResult = CLOSED;
        private long mSize;
        private long mReadPos;

        Reader(String url, int start, String headers) {
            super(TAG);
            mUrl = url;
            mStart = start;
            if (headers != null) {
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        mIo.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
        }

        void stopWith(String result) {
            mResult = result;
            mStopped = true;
            mIo.abort(true);
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            if (mIo.open(mUrl) < 0 || (mSize = mIo.seek(0, 0x10000)) <= 0 || readChunk() <= 0) {
                fail();
                return;
            }
            long start = Math.min((long) mStart * BYTES_PER_MS, mSize);
            if (start > 0) {
                mReadPos = mIo.seek(start, 0);
            }
            mHandler.post(() -> opened(this, mSize, mStart));
            while (!mStopped) {
                long seek = mSeekPos;
                if (seek >= 0) {
                    mSeekPos = -1;
                    mReadPos = mIo.seek(Math.min(seek, mSize), 0);
                    if (readChunk() < 0) {
                        break;
                    }
                    if (mSeekPos < 0 && !mStopped) {
                        post(() -> {
                            if (mReader == this && mOnSeekCompleteListener != null) {
                                mOnSeekCompleteListener.onSeekComplete();
                            }
                        });
                    }
                    continue;
                }
                long want = Math.min(mSize, (long) (getPosition() + READ_AHEAD_MS) * BYTES_PER_MS);
                if (mReadPos < want) {
                    if (readChunk() < 0) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            if (mStopped) {
                mIo.close(mResult);
            } else {
                fail();
            }
        }

        /** Bytes read at mReadPos (0 at the end), or -1 when the IO failed. */
        private int readChunk() {
            if (mReadPos >= mSize && mSize > 0) {
                return 0;
            }
            mBuf.clear();
            mBuf.limit((int) Math.min(mBuf.capacity(), mSize - mReadPos));
            int n = mIo.read(mBuf);
            if (n > 0) {
                mReadPos += n;
            }
            return n;
        }

        private void fail() {
            mIo.close(mStopped ? mResult : FAILED);
            mHandler.post(() -> failed(this));
        }
    }
}

/*
 * Shows a full-screen popup of playback controls and a settings grid over a player reached through
 * APlayerHelper. The constructor inflates the layout, sets up the window and registers a playback
 * listener. Player callbacks then drive the play/pause icon and a once-a-second progress refresh
 * on a background scheduler. After each successful open they also rebuild the settings rows from
 * values read with getConfig. Clicking a settings item runs setConfig, which writes the value back
 * to the player, moves the selection marks in the per-row lists and redraws that row; playback and
 * seek-bar events are also forwarded to an optional PlayerEventListener.
 */
package com.lenovo.tv.widget.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.VideoConfig;
import com.lenovo.tv.model.VideoDetail;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.ConfigPSelect;
import com.lenovo.tv.v3.presenter.ConfigPresenter;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlaybackListener;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;
import com.lenovo.tv.widget.TvSeekBar;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CancelAdapt;

public class VideoControlWindow extends PopupWindow implements CancelAdapt {
    private static final String TAG = "VideoControlWindow";
    private final Context context;
    private final LoginSession loginSession;

    // 控制 UI
    private View view;
    private ImageView imgPlayPause;
    private ImageView imgMore;
    private TvSeekBar tvSeekBar;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutMore;
    private TextView tvDuration;
    private TextView tvProgress;
    /**
     * Created on the first show and reused afterwards; it hides the window six seconds after each
     * showAtLocation.
     */
    private CountDownTimer countDownTimer;
    private TextView mTimeTv;
    private TextView mTitleTv;
    /**
     * Routes seek-bar events from the remote: dragging pauses the automatic refresh and the
     * dismiss timer, and releasing seeks the player.
     */
    private final TvSeekBar.TvSeekBarListener tvSeekBarListener = new TvSeekBar.TvSeekBarListener() {
        @Override
        public void onProgressChanged(TvSeekBar seekBar, int i, boolean stopByUser) {
            // Only user drags rewrite the time label here; during playback updateProgress sets it
            // instead. Example: i = 75500 ms gives 75 s, shown as "01:15".
            if (stopByUser) {
                tvProgress.setText(DateUtils.formatElapsedTime(i / 1000));
            }
            if (null != playerEventListener) {
                playerEventListener.onProgressChanged(seekBar, i, stopByUser);
            }
        }

        @Override
        public void onStartTrackingTouch(TvSeekBar seekBar, int i) {
            // Both timers stop so the window stays open and the scheduled refresh cannot pull the
            // thumb back while the user is choosing a position.
            cancelDismissTimer();
            cancelUpdateProgressTimer();
            if (null != playerEventListener) {
                playerEventListener.onStartTrackingTouch(seekBar, i);
            }
        }

        @Override
        public void onStopTrackingTouch(TvSeekBar seekBar, int i) {
            // Negative positions are clamped to 0. The seek's completion arrives in
            // onSeekComplete, which resumes play and restarts the progress refresh.
            aPlayerHelper.setPosition(Math.max(0, i), true);
            if (null != playerEventListener) {
                playerEventListener.onStopTrackingTouch(seekBar, i);
            }
        }
    };


    // 配置 UI
    private VerticalGridView configGridView;
    /**
     * Root adapter of the settings grid; each element is one ListRow. Its index order is the row
     * position later passed to updateConfig.
     */
    private ArrayObjectAdapter configAdapter;
    private ItemBridgeAdapter configBridgeAdapter;


    // 播放器辅助类
    private APlayerHelper aPlayerHelper;

    // 解码方式
    private String mDecode = "1";
    // 清晰度
    private String definition = "original";
    /**
     * One list per settings row, holding the same VideoConfig objects shown in that row. setConfig
     * walks these lists to clear the old selection before marking the new one.
     */
    private final ArrayList<VideoConfig> decodes = new ArrayList<>();
    private final ArrayList<VideoConfig> qualities = new ArrayList<>();
    private final ArrayList<VideoConfig> definitions = new ArrayList<>();
    private final ArrayList<VideoConfig> screenSizes = new ArrayList<>();
    private final ArrayList<VideoConfig> screenModes = new ArrayList<>();
    private final ArrayList<VideoConfig> speeds = new ArrayList<>();
    private final ArrayList<VideoConfig> tracks = new ArrayList<>();
    private final ArrayList<VideoConfig> subtitles = new ArrayList<>();
    /**
     * Source of the definition row. The row is built only when this list has entries, one option
     * per VideoDetail type.
     */
    private final ArrayList<VideoDetail> definitions1 = new ArrayList<>();

    /**
     * 播放器状态回监听器
     */
    private final APlaybackListener aPlaybackListener = new APlaybackListener() {
        @Override
        public void onOpenComplete(boolean openRet) {
            // A failed open does nothing here, so the listener is not told and the settings rows
            // keep their previous contents.
            if (openRet) {
                // 加载成功后初始化配置信息
                aPlayerHelper.setConfig(236, "1");
                // Rebuilt on every successful open so the rows reflect what the newly opened media
                // reports, such as its tracks and subtitles.
                initConfigs();
                if (null != playerEventListener) {
                    playerEventListener.onOpenComplete(openRet);
                }
            }
        }

        @Override
        public void onPlayComplete(String reason) {
            switch (reason) {
                // With hardware decoding on, this reason switches the player to software decoding
                // ("0") for its next open, and the listener is told, as for any other reason.
                case "0x80000006":
                    // 硬解时出现该结果，改为软解
                    if ("1".equals(mDecode)) {
                        mDecode = "0";
                        aPlayerHelper.setConfig(209, mDecode);
                    }
                    break;
                case "0x0":
                case "0x1":
                default:
                    break;
            }
            if (null != playerEventListener) {
                playerEventListener.onPlayComplete(reason);
            }
        }

        @Override
        public void onPlayStateChange(int state, int position) {
            // 通过播放状态执行不同操作
            imgPlayPause.setSelected(state == 4);
            if(state == 4) {
                startUpdateProgressTimer();
            } else {
                cancelUpdateProgressTimer();
            }

            if (null != playerEventListener) {
                playerEventListener.onPlayStateChange(state, position);
            }
        }

        @Override
        public void onOpenProgress(int percent) {
            if (null != playerEventListener) {
                playerEventListener.onOpenProgress(percent);
            }
        }

        @Override
        public void onBuffer(int percent) {
            if (null != playerEventListener) {
                playerEventListener.onBuffer(percent);
            }
        }

        @Override
        public void onSeekComplete() {
            // Playback restarts after every completed seek, including seeks made while the player
            // was not playing.
            aPlayerHelper.play();
            startUpdateProgressTimer();
            if (null != playerEventListener) {
                playerEventListener.onSeekComplete();
            }
        }
    };
    /**
     * Non-null only while the progress refresh is scheduled; cancelUpdateProgressTimer shuts it
     * down and sets it back to null.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private TextView tvSpeed;
    private TextView tvLoadingName;
    private PlayerEventListener playerEventListener;

    /**
     * Order matters: initWindow needs the view made by initView, and the playback listener is
     * registered last, once every view it touches exists.
     */
    public VideoControlWindow(Context context, LoginSession loginSession) {
        this.context = context;
        this.loginSession = loginSession;
        initView();
        initWindow();
        initPalyer();
    }

    private void cancelDismissTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * The ItemBridgeAdapter hook wires click handling into each row view holder as it is created,
     * so items in every settings row reach setConfig.
     */
    private void initConfigView(View view) {
        configAdapter = new ArrayObjectAdapter();
        configBridgeAdapter = new ItemBridgeAdapter(configAdapter, new ConfigPSelect());
        configBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder vh) {
                VideoControlWindow.this.setItemOnClickAndSelected(vh);
            }
        });

        // 初始化设置视图
        configGridView = view.findViewById(R.id.video_config_view);
        // Turning off clipping lets child views draw outside the grid's bounds instead of being
        // cut at its edges.
        configGridView.setClipToPadding(false);
        configGridView.setClipChildren(false);
        configGridView.setVerticalSpacing(Utils.dip2Px(15.0F));
        configGridView.setAdapter(configBridgeAdapter);
    }

    /**
     * Clears and refills the root adapter and every per-row list, always adding rows in this
     * order: decode, quality, definition, screen size, screen mode, speed, audio track, subtitle.
     * The quality, definition, audio track and subtitle rows appear only when their data is
     * present. Each option is marked selected when its value equals the one the player currently
     * reports.
     */
    private void initConfigs() {
        configAdapter.clear();
        decodes.clear();
        //解码方式 初始化
        String decode = aPlayerHelper.getConfig(209); // 硬解：1；软解：0
        decodes.add(new VideoConfig(209, context.getString(R.string.decode_hw), "1", "1".equals(decode)));
        decodes.add(new VideoConfig(209, context.getString(R.string.decode_soft), "0", "0".equals(decode)));

        ArrayObjectAdapter adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
        adapter1.addAll(0, decodes);
        HeaderItem headerItem1 = new HeaderItem(R.id.decode, context.getString(R.string.decode));
        ListRow listRow1 = new ListRow(R.id.decode, headerItem1, adapter1);
        configAdapter.add(listRow1);

        // 画质 (HDR，SDR)
        qualities.clear();
        String decodeHwCanUse = aPlayerHelper.getConfig(233);
        String isHdr = aPlayerHelper.getConfig(234);
        String quality = aPlayerHelper.getConfig(235);
        // The quality row appears only when key 234 reads "1". The HDR option is added only if key
        // 233 also reads "1"; otherwise the row holds SDR alone.
        if ("1".equals(isHdr)) {
            if ("1".equals(decodeHwCanUse)) {
                qualities.add(new VideoConfig(235, context.getString(R.string.HDR), "1", "1".equals(quality)));
            }
            qualities.add(new VideoConfig(235, context.getString(R.string.SDR), "0", "0".equals(quality)));

            adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
            adapter1.addAll(0, qualities);
            HeaderItem headerItem6 = new HeaderItem(R.id.quality, context.getString(R.string.quality));
            ListRow listRow6 = new ListRow(R.id.quality, headerItem6, adapter1);
            configAdapter.add(listRow6);
        }

        // 切换清晰度
        definitions.clear();
        if (!EmptyUtils.isEmpty(definitions1)) {
            String key;
            String name;
            for (VideoDetail vd : definitions1) {
                key = vd.getType();
                // The key "original" is shown with a localized label; other keys are shown as they
                // are. The mark follows the definition field, so setDefinition must run before the
                // open completes for it to be right.
                name = "original".equals(key) ? context.getString(R.string.definition_original) : key;
                definitions.add(new VideoConfig(-1, name, key, definition.equals(key)));
            }

            adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
            adapter1.addAll(0, definitions);
            HeaderItem headerItem2 = new HeaderItem(R.id.definition, context.getString(R.string.definition));
            ListRow listRow2 = new ListRow(R.id.definition, headerItem2, adapter1);
            configAdapter.add(listRow2);
        }

        //屏幕尺寸
        screenSizes.clear();
        String screenSizeSource = aPlayerHelper.getConfig(203);
        String screenSize = aPlayerHelper.getConfig(204);

        // When no size has been set, the source size counts as current, so the "original" option
        // is the one marked.
        if (EmptyUtils.isEmpty(screenSize)) {
            screenSize = screenSizeSource;
        }
        screenSizes.add(new VideoConfig(204, context.getString(R.string.screen_size_original), screenSizeSource, screenSizeSource.equals(screenSize)));

        // Each fixed ratio is skipped when it equals the source ratio, so no ratio appears twice.
        // Example: a source of "16;9" yields original, 21;9 and 4;3.
        if (!"21;9".equals(screenSizeSource)) {
            screenSizes.add(new VideoConfig(204, context.getString(R.string.screen_size_21_9), "21;9", "21;9".equals(screenSize)));
        }
        if (!"16;9".equals(screenSizeSource)) {
            screenSizes.add(new VideoConfig(204, context.getString(R.string.screen_size_16_9), "16;9", "16;9".equals(screenSize)));
        }
        if (!"4;3".equals(screenSizeSource)) {
            screenSizes.add(new VideoConfig(204, context.getString(R.string.screen_size_4_3), "4;3", "4;3".equals(screenSize)));
        }

        adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
        adapter1.addAll(0, screenSizes);
        HeaderItem headerItem3 = new HeaderItem(R.id.screen_size, context.getString(R.string.screen_size));
        ListRow listRow2 = new ListRow(R.id.screen_size, headerItem3, adapter1);
        configAdapter.add(listRow2);

        // 屏幕分辨率
        screenModes.clear();
        String screenMode = aPlayerHelper.getConfig(202);
        screenModes.add(new VideoConfig(202, context.getString(R.string.screen_mode_0), "0", "0".equals(screenMode)));
        screenModes.add(new VideoConfig(202, context.getString(R.string.screen_mode_1), "1", "1".equals(screenMode)));
        screenModes.add(new VideoConfig(202, context.getString(R.string.screen_mode_2), "2", "2".equals(screenMode)));

        adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
        adapter1.addAll(0, screenModes);
        HeaderItem headerItem4 = new HeaderItem(R.id.screen_mode, context.getString(R.string.screen_mode));
        ListRow listRow5 = new ListRow(R.id.screen_mode, headerItem4, adapter1);
        configAdapter.add(listRow5);

        // 播放倍速
        speeds.clear();
        String speed = aPlayerHelper.getConfig(104);
        speeds.add(new VideoConfig(104, context.getString(R.string.speed_50), "50", "50".equals(speed)));
        speeds.add(new VideoConfig(104, context.getString(R.string.speed_100), "100", "100".equals(speed)));
        speeds.add(new VideoConfig(104, context.getString(R.string.speed_125), "125", "125".equals(speed)));
        speeds.add(new VideoConfig(104, context.getString(R.string.speed_150), "150", "150".equals(speed)));
        speeds.add(new VideoConfig(104, context.getString(R.string.speed_200), "200", "200".equals(speed)));

        adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
        adapter1.addAll(0, speeds);
        HeaderItem headerItem5 = new HeaderItem(R.id.speed, context.getString(R.string.speed));
        ListRow listRow3 = new ListRow(R.id.speed, headerItem5, adapter1);
        configAdapter.add(listRow3);

        // 音轨
        tracks.clear();
        String trackCurrent = aPlayerHelper.getConfig(403);
        String trackListStr = aPlayerHelper.getConfig(402);
        // 音轨列表以 ";" 分隔
        String[] trackList = trackListStr.split(";");
        // The empty-string check matters because splitting "" on ";" returns one empty element,
        // not an empty array. Each title is "音轨#" plus a 1-based number, with "-" and the
        // abbreviation from Utils.abbrToStr appended only when that result is non-empty.
        if (!EmptyUtils.isEmpty(trackListStr) && trackList.length != 0) {
            for (int i = 0; i < trackList.length; i++) {
                String title = "音轨#" + (i + 1);
                String abbrStr = trackList[i];
                String abResult = Utils.abbrToStr(abbrStr);
                if (!EmptyUtils.isEmpty(abResult)) {
                    title += "-" + abResult;
                }
                // The option value is the track's 0-based index in the list, which is what key 403
                // is compared against and set to.
                tracks.add(new VideoConfig(403, title, String.valueOf(i), trackCurrent.equals(String.valueOf(i))));
            }

            adapter1 = new ArrayObjectAdapter(new ConfigPresenter(context));
            adapter1.addAll(0, tracks);
            HeaderItem headerItem7 = new HeaderItem(R.id.audio_track, context.getString(R.string.audio_track));
            ListRow listRow7 = new ListRow(R.id.audio_track, headerItem7, adapter1);
            configAdapter.add(listRow7);
        }

        // 字幕
        subtitles.clear();
        aPlayerHelper.getConfig(501);
        String subtitleHideSelect = aPlayerHelper.getConfig(504);
        String subtitleTrackSelect = aPlayerHelper.getConfig(506);
        String subtitleTrackListStr = aPlayerHelper.getConfig(505);
        // 字幕轨道以 ";" 分隔，每条轨道的字段以 "," 分隔
        String[] subtitleTrackList = subtitleTrackListStr.split(";");

        ArrayObjectAdapter adapter2 = null;

        // Empty entries are skipped but still use up an index, so the value stays the entry's
        // position in the raw list. Example: "a;;b" yields values "0" and "2".
        for (int i = 0; i < subtitleTrackList.length; i++) {
            if (EmptyUtils.isEmpty(subtitleTrackList[i])) continue;

            // The subtitle row is created only once the first non-empty entry is found, so media
            // without subtitles gets no row. Items added to adapter2 later still appear, because
            // the row holds that adapter.
            if (adapter2 == null) {
                adapter2 = new ArrayObjectAdapter(new ConfigPresenter(context));
                HeaderItem headerItem8 = new HeaderItem(R.id.subtitle, context.getString(R.string.subtitle));
                ListRow listRow8 = new ListRow(R.id.subtitle, headerItem8, adapter2);
                configAdapter.add(listRow8);
            }

            String[] track = subtitleTrackList[i].split(",");
            // The second comma field is used as the label unless it is missing or "unknown".
            // Example: "eng,English" shows "English", while "chi,unknown" and "fre" show "chi" and
            // "fre".
            String subtitleTitle = track.length > 1 && !"unknown".equals(track[1]) ? track[1] : track[0];
            VideoConfig config = new VideoConfig(506, subtitleTitle, String.valueOf(i), subtitleTrackSelect.equals(String.valueOf(i)));
            subtitles.add(config);
            adapter2.add(config);
        }
        // 关闭字幕、隐藏字幕
        if (null != adapter2 && adapter2.size() > 0) {
            VideoConfig config2 = new VideoConfig(504, context.getString(R.string.subtitle_hide), "0", "0".equals(subtitleHideSelect));
            subtitles.add(0, config2);
            adapter2.add(0, config2);
        }
    }

    private void initPalyer() {
        // Playback callbacks arrive through aPlaybackListener only after it is registered here.
        aPlayerHelper = APlayerHelper.getInstance();
        aPlayerHelper.setPlaybackListener(aPlaybackListener);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. measure with UNSPECIFIED gives the view a size before the popup
        // first shows it.
        view = inflater.inflate(R.layout.layout_player_control, null);
        view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        imgPlayPause = view.findViewById(R.id.img_play_pause);
        imgMore = view.findViewById(R.id.img_more);
        tvSeekBar = view.findViewById(R.id.seek_bar);
        tvSeekBar.setListener(tvSeekBarListener);
        tvProgress = view.findViewById(R.id.tv_progress);
        tvDuration = view.findViewById(R.id.tv_duration);
        mTimeTv = view.findViewById(R.id.tv_time);
        layoutTop = view.findViewById(R.id.layout_top);
        layoutMore = view.findViewById(R.id.layout_more);
        initConfigView(view);
    }

    private void initWindow() {
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events from the remote; outside touches do not dismiss
        // it.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
    }

    @SuppressLint("NonConstantResourceId")
    private void setConfig(int position, VideoConfig config) {
        if(config.isSelect()) return;
        if (null != playerEventListener) {
            playerEventListener.setConfig(config);
        }
        int key = config.getKey();
        String value = config.getValue();
        String decorateStr;
        switch (key) {
            case -1:
                // 清晰度
                aPlayerHelper.pause();
                dismiss();
                break;
            case 209:
                // 解码方式
                aPlayerHelper.pause();
                // The new choice is kept in mDecode, which onPlayComplete checks, and the player
                // is closed; this branch does not write key 209 to the helper.
                mDecode = value;
                aPlayerHelper.close();
                decorateStr = String.format(context.getString(R.string.video_config_change), config.getName());
                ToastHelper.showToast(decorateStr);
                dismiss();
                break;
            case 204:
                // 屏幕尺寸
                for (VideoConfig config2 : screenSizes) {
                    config2.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case 235:
                // 画质
                for (VideoConfig config7 : qualities) {
                    config7.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case 104:
                // 播放倍数
                for (VideoConfig config3 : speeds) {
                    config3.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                String name = config.getName();
                // Every "X" in the option's name becomes "倍速" before it is put into the toast
                // text.
                decorateStr = String.format(context.getString(R.string.video_config_change), name.replace("X", "倍速"));
                ToastHelper.showToast(decorateStr);
                dismiss();
                break;
            case 202:
                // 屏幕模式
                for (VideoConfig config4 : screenModes) {
                    config4.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case 403:
                // 音轨选择
                for (VideoConfig config6 : tracks) {
                    config6.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                decorateStr = String.format(context.getString(R.string.video_config_change), config.getName());
                ToastHelper.showToast(decorateStr);
                dismiss();
                break;
            case 506:
                // 字幕轨道选择
                aPlayerHelper.setConfig(504, "1");
                for (VideoConfig config6 : subtitles) {
                    config6.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case 504:
                // 隐藏字幕
                for (VideoConfig config6 : subtitles) {
                    config6.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);

                break;
            default:
                // Options with any other key are only marked and redrawn; nothing is written to
                // the player.
                config.setSelect(true);
                updateConfig(position);
                return;
        }

        config.setSelect(true);
        updateConfig(position);
    }

    /**
     * Called once per created row holder. Holders whose presenter is not a RowPresenter, or that
     * have no row view holder, are left without listeners.
     */
    private void setItemOnClickAndSelected(final ItemBridgeAdapter.ViewHolder vh) {
        if (!(vh.getPresenter() instanceof RowPresenter)) {
            return;
        }

        RowPresenter rowPresenter = (RowPresenter)vh.getPresenter();
        RowPresenter.ViewHolder rowViewHolder = rowPresenter.getRowViewHolder(vh.getViewHolder());

        if (rowViewHolder == null) {
            return;
        }

        rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                      Object item,
                                      RowPresenter.ViewHolder rowViewHolder,
                                      Row row) {
                if(item instanceof VideoConfig) {
                  // The adapter position of the row holder is the row's index in configAdapter;
                  // updateConfig later uses it to find the row to redraw.
                  VideoControlWindow.this.setConfig(vh.getAdapterPosition(), (VideoConfig) item);
                }
            }
        });

        rowViewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            }
        });
    }

    /**
     * The cast is not checked, so the holder's presenter must be a RowPresenter.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder vh, boolean z) {
        ((RowPresenter) vh.getPresenter()).setRowViewSelected(((RowPresenter) vh.getPresenter()).getRowViewHolder(vh.getViewHolder()), z);
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    /**
     * The countdown lasts 6000 ms and ticks every 1000 ms; each tick rewrites the clock label as
     * HH:mm, and the window is dismissed when it ends. Calling this again cancels and restarts the
     * same timer, so the six seconds count from the latest call.
     */
    private void startDismissTimer() {
        cancelDismissTimer();
        if (null == countDownTimer) {
            countDownTimer = new CountDownTimer(6000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimeTv.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            };
        }
        countDownTimer.start();
    }

    private void updateConfig(int position) {
        // The bounds check covers a holder with no position, which reports -1, and a stale index
        // after the rows were rebuilt.
        if(position >= 0 && position < configAdapter.size()) {
            Object o = configAdapter.get(position);
            if(o instanceof ListRow) {
                ListRow listRow = (ListRow) o;
                ObjectAdapter adapter = listRow.getAdapter();
                // Redrawing the whole row lets both the newly marked option and the one just
                // cleared show their new state.
                adapter.notifyItemRangeChanged(0, adapter.size());
            }
        }
    }

    public void cancelUpdateProgressTimer() {
        if (null != scheduledExecutorService) {
            // shutdown stops any further scheduled runs; setting the field to null makes the next
            // start build a fresh executor.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    public void startUpdateProgressTimer() {
        // Cancelling first ensures only one schedule ever runs, so the null check below always
        // passes.
        cancelUpdateProgressTimer();
        if (null == scheduledExecutorService) {
            // updateProgress first runs after 350 ms and then every 1000 ms, posted from this
            // executor's own thread to the UI thread.
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        // 定时刷新播放进度
        scheduledExecutorService.scheduleAtFixedRate(() -> view.post(this::updateProgress), 350L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Position and duration are in milliseconds and are shown as whole seconds. The maximum and
     * the duration label change only when the duration does; for example, 5400000 ms shows as
     * "1:30:00".
     */
    public void updateProgress() {
        int progress = aPlayerHelper.getPosition();
        int max = aPlayerHelper.getDuration();
        if (tvSeekBar.getMax() != max) {
            tvSeekBar.setMax(max);
            tvDuration.setText(DateUtils.formatElapsedTime(max / 1000));
        }
        tvSeekBar.setProgress(progress);
        tvProgress.setText(DateUtils.formatElapsedTime(progress / 1000));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Each show restarts the six-second dismiss countdown.
        startDismissTimer();
    }

    /**
     * The second argument of onPlayStateChange receives the position passed with the state change.
     * setConfig is called before the choice is applied, and the seek-bar methods are called after
     * this window has handled the event.
     */
    public interface PlayerEventListener {
        void onPlayStateChange(int state, int reason);

        void onPlayComplete(String reason);

        void onOpenComplete(boolean openRet);

        void onOpenProgress(int percent);

        void onBuffer(int percent);

        void onSeekComplete();

        void setConfig(VideoConfig config);

        void onProgressChanged(TvSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TvSeekBar seekBar, int progress);

        void onStopTrackingTouch(TvSeekBar seekBar, int progress);
    }
}

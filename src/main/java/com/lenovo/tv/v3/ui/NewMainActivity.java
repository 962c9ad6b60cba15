/*
 * Home screen for a connected storage device: it shows the device's model image and name, sends
 * clicks on five tiles to the video, audio, picture, file and settings screens, and schedules an
 * app upgrade check. Before a media or file screen opens over a non-LAN connection, it asks the
 * device at its LAN IP for its serial number. A match marks the connection as LAN and stores it;
 * otherwise the connection type is taken from the CMAPI device list. The isV3Media flag, read once
 * in init, picks between two sets of target screens throughout. Token refreshes push list and
 * serial requests back by two seconds.
 */
package com.lenovo.tv.v3.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;
import com.lenovo.octopus.smartapp.upgradelib.listeners.NewVersionListener;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.ConnectType;
import com.lenovo.tv.constant.ProductModels;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.dao.DeviceInfoDao;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneOSGetSNAPI;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ppt.PptManager;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.media.AudioActivity;
import com.lenovo.tv.ui.cloud.media.VideoDbActivity;
import com.lenovo.tv.ui.cloud.picture.PictureDirActivity;
import com.lenovo.tv.ui.cloud.space.SpaceDirActivity;
import com.lenovo.tv.ui.mine.AppUpgradeActivity;
import com.lenovo.tv.ui.mine.MineActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.v3.ui.audio.AudioMainActivity;
import com.lenovo.tv.v3.ui.file.SpaceMainActivity;
import com.lenovo.tv.v3.ui.pic.PicMainActivity;
import com.lenovo.tv.v3.ui.setting.SettingMainActivity;
import com.lenovo.tv.v3.ui.video.VideoMainActivity;
import com.lenovo.tv.widget.ScaleLayout;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.lenovo.tv.widget.dialog.baseDialog.DialogGravity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Device;

/**
 * Implements CustomAdapt so AutoSize scales the layout against a 960dp width, and serves as the
 * click listener for the tiles.
 */
public class NewMainActivity extends MyBaseActivity implements CustomAdapt, View.OnClickListener {

    private static final String TAG = "NewMainActivity";

    /**
     * True until the first serial probe ends, whether it succeeds or fails; after that, clicks go
     * straight to gotoModule without probing again.
     */
    private boolean checkLan = true;

    private ImageView imgProduct;

    private TextView tvProductName;

    private TextView tvVideoName;

    private ImageView imgLine;

    private TextView tvVideoCount;

    private TextView tvAudioCount;

    private TextView tvPicCount;

    private TextView tvFileCount;

    private ScaleLayout scaleSetting;

    private ScaleLayout scaleVideo;

    private ScaleLayout scaleAudio;

    private ScaleLayout scalePic;

    private ScaleLayout scaleFile;

    /**
     * Static, so it is shared across instances. Only checkExt's success callback writes it: true
     * when listing /sata/storagedisk/ returned at least one entry. A failed listing leaves the
     * previous value.
     */
    public static boolean isShowExt = false;

    /**
     * Stays false when the session has no device feature; it picks the v3 screen classes in
     * onClick, gotoModule and the upgrade dialog handler.
     */
    private boolean isV3Media;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_main_new;
    }

    @Override
    public Resources getResources() {
        // Density is rescaled on every resource lookup so that views follow the width-based 960dp
        // design declared below.
        AutoSizeCompat.autoConvertDensity(super.getResources(), getSizeInDp(), isBaseOnWidth());
        return super.getResources();
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session the activity closes at once, since initView and the click handlers
        // read the session's device info.
        if (mLoginSession == null) {
            finish();
            return;
        }
        DeviceFeature deviceFeature = mLoginSession.getDeviceFeature();
        this.deviceFeature = deviceFeature;
        if (deviceFeature != null) {
            isV3Media = deviceFeature.isV3Media();
        }
        // Posted with a one-second delay on the current looper, so the upgrade check runs only
        // after init, including initView and checkConnectType, has returned.
        new Handler(Looper.myLooper()).postDelayed(this::initUpgrade, 1000L);
        initView();
        checkConnectType();
    }

    private void initView() {
        imgProduct = (ImageView) $(R.id.img_product);
        tvProductName = (TextView) $(R.id.tv_product_name);

        // All model flags start false, so an empty or unrecognised model keeps the generic title
        // icon.
        if (mLoginSession.getDeviceInfo() != null) {
            String name = mLoginSession.getDeviceInfo().getName();
            DeviceInfo deviceInfo = mLoginSession.getDeviceInfo();
            boolean isModelA1 = false;
            boolean isModelA1S = false;
            boolean isModelX1 = false;
            boolean isModelX1S = false;
            boolean isModelX20 = false;
            boolean isModelT2 = false;
            boolean isModelT2Pro = false;
            boolean isModelT2S = false;
            boolean isModelT20 = false;
            if (!EmptyUtils.isEmpty(deviceInfo.getModel())) {
                ProductModels.isModelT1(deviceInfo.getModel());
                isModelA1 = ProductModels.isModelA1(deviceInfo.getModel());
                isModelA1S = ProductModels.isModelA1s(deviceInfo.getModel());
                isModelX1 = ProductModels.isModelX1(deviceInfo.getModel());
                isModelX1S = ProductModels.isModelX1S(deviceInfo.getModel());
                isModelX20 = ProductModels.isModelX20(deviceInfo.getModel());
                isModelT2 = ProductModels.isModelT2(deviceInfo.getModel());
                isModelT2Pro = ProductModels.isModelT2PRO(deviceInfo.getModel());
                isModelT2S = ProductModels.isModelT2S(deviceInfo.getModel());
                isModelT20 = ProductModels.isModelT20(deviceInfo.getModel());
            }
            // The first true flag in this chain wins; if ProductModels matched both T20 and X20,
            // the T20 image would be used because it is tested earlier.
            int id = R.drawable.icon_device_title;
            if (isModelA1) {
                id = R.drawable.icon_device_title_a1;
            } else if (isModelA1S) {
                id = R.drawable.v4_device_a1s;
            } else if (isModelT20) {
                id = R.drawable.v4_device_t20;
            } else if (isModelX20) {
                id = R.drawable.v4_device_x20;
            } else if (isModelX1S) {
                id = R.drawable.v4_device_x1s;
            } else if (isModelX1) {
                id = R.drawable.icon_device_title_x1;
            } else if (isModelT2 || isModelT2Pro || isModelT2S) {
                id = R.drawable.icon_device_title_t2;
            }
            imgProduct.setImageResource(id);
            tvProductName.setText(name);
        }
        tvVideoName = (TextView) $(R.id.tv_name_video);
        tvVideoName.setText(isV3Media ? R.string.item_type_video_v3 : R.string.item_type_video);
        imgLine = (ImageView) $(R.id.img_line);
        imgLine.setAlpha(0.6f);
        tvVideoCount = (TextView) $(R.id.tv_count_video);
        tvAudioCount = (TextView) $(R.id.tv_count_audio);
        tvPicCount = (TextView) $(R.id.tv_count_pic);
        tvFileCount = (TextView) $(R.id.tv_count_file);

        scaleSetting = (ScaleLayout) $(R.id.scale_layout_setting, this);
        scaleVideo = (ScaleLayout) $(R.id.scale_layout_video, this);
        scaleAudio = (ScaleLayout) $(R.id.scale_layout_audio, this);
        scalePic = (ScaleLayout) $(R.id.scale_layout_pic, this);
        scaleFile = (ScaleLayout) $(R.id.scale_layout_file, this);
        // The video tile takes first focus so D-pad navigation starts there.
        scaleVideo.requestFocus();
    }

    /**
     * Static hook that lets other code rerun the session refresh and storage check on a given
     * instance.
     */
    public static void refreshSessionAndCheckExt(NewMainActivity instance) {
        instance.refreshSessionAndCheckExt();
    }

    /**
     * Target of checkExt's delayed retry. It re-reads the session and checks again, so retries
     * repeat every two seconds while a token refresh is needed.
     */
    private void refreshSessionAndCheckExt() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        checkExt();
    }

    @SuppressLint("StaticFieldLeak")
    private void checkConnectType() {
        // Runs off the main thread. A device with a devid tears down the CMAPI instance; otherwise
        // the PptManager is destroyed. Exceptions are only printed, so failures never reach the
        // UI.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    DeviceInfo deviceInfo = mLoginSession.getDeviceInfo();
                    if (deviceInfo != null && deviceInfo.getDevid() != null) {
                        CMAPI.getInstance().destroy();
                    } else {
                        PptManager.getInstance(NewMainActivity.this).destory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    private void checkExt() {
        // While a token refresh is pending, the listing is put off for two seconds and retried
        // through refreshSessionAndCheckExt.
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(this::refreshSessionAndCheckExt, 2000L);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if (mLoginSession == null) {
                return;
            }
            OneDeviceListDirApi api = new OneDeviceListDirApi(mLoginSession, "/sata/storagedisk/");
            api.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
                @Override
                public void onStart(String reqPath) {

                }

                @Override
                public void onSuccess(String reqPath, String pagePath, int page, int count, int total, ArrayList<OneFile> files) {
                    // Only this callback writes isShowExt; onStart and onFailure do nothing.
                    isShowExt = !files.isEmpty();
                }

                @Override
                public void onFailure(String reqPath, int code, String msg) {

                }
            });
            api.setOrder(FileOrderType.NAME_ASC.toString());
            api.list(0, "all");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The session is re-read on each click because a token refresh may have replaced it since
        // init.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {// 无 session 数据 退出
            finish();
            return;
        }
        int id = v.getId();
        // Only the three media tiles are gated by the private-permission check; the settings and
        // file tiles skip it.
        if (id == R.id.scale_layout_video
                || id == R.id.scale_layout_audio
                || id == R.id.scale_layout_pic
        ) {
            if (Utils.checkPrivateN(mLoginSession)) {//需要权限
                Utils.showNoPermDialog(this, R.string.tip_pricate_perm_deny);
                return;
            }
        }
        if (id == R.id.scale_layout_setting) {
            jumpActivity(isV3Media ? SettingMainActivity.class : MineActivity.class);
        } else {
            // On Lollipop and later, the first click over a non-LAN connection probes the device
            // serial. Below Lollipop, or once checkLan is false, the module opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!mLoginSession.getDeviceInfo().isLan() && checkLan) {
                    doGetSnInfo(id);
                } else {
                    gotoModule(id);
                }
            } else {
                gotoModule(id);
            }
        }
    }

    private void doGetSnInfo(int id) {
        // Same two-second retry as checkExt; the clicked tile id is captured so the retried probe
        // still opens the right screen.
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> doGetSnInfo(id), 2000L);
        }else{
            mLoginSession = LoginManage.getInstance().getLoginSession();
            // Asks the device at its stored LAN IP on port 80 for its serial. A matching serial
            // shows the device is reachable on the local network.
            OneOSGetSNAPI oneOSGetSNAPI = new OneOSGetSNAPI(mLoginSession.getSession(), mLoginSession.getDeviceInfo().getLanIp(), "80", true);
            oneOSGetSNAPI.setOnListener(new OneOSGetSNAPI.OnGetSNListener() {
                @Override
                public void onStart(String reqPath) {
                    // The loading indicator is removed in gotoModule, which both outcomes below
                    // reach.
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String reqPath, String localSn) {
                    // Cleared on success and on failure, so later clicks skip this probe for the
                    // life of this activity instance.
                    checkLan = false;
                    deviceInfo = mLoginSession.getDeviceInfo();
                    // Case-insensitive, so "ab12" matches "AB12". Only a match marks the device as
                    // LAN and persists it with DeviceInfoDao; a mismatch falls back to the CMAPI
                    // lookup.
                    if (deviceInfo.getSn().equalsIgnoreCase(localSn)) {
                        deviceInfo.setLan(true);
                        deviceInfo.setConnectType(ConnectType.LAN);
                        DeviceInfoDao.update(mLoginSession.getDeviceInfo());
                    } else {
                        setConnectType();
                    }
                    gotoModule(id);
                }

                @Override
                public void onFailure(String reqPath, int code, String msg) {
                    // A failed probe still opens the module, using whatever connection type
                    // setConnectType finds.
                    checkLan = false;
                    setConnectType();
                    gotoModule(id);
                }
            });
            oneOSGetSNAPI.getSN();
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void gotoModule(int id) {
        // Closes the loading indicator that doGetSnInfo may have shown before navigation.
        dismissLoading();
        Class cls = null;
        FL.d(TAG, "ConnectType === " + mLoginSession.getDeviceInfo().getConnectType());
        switch (id) {
            case R.id.scale_layout_video:
                cls = isV3Media ? VideoMainActivity.class : VideoDbActivity.class;
                break;
            case R.id.scale_layout_audio:
                cls = isV3Media ? AudioMainActivity.class : AudioActivity.class;
                break;
            case R.id.scale_layout_pic:
                cls = isV3Media ? PicMainActivity.class : PictureDirActivity.class;
                break;
            case R.id.scale_layout_file:
                cls = isV3Media ? SpaceMainActivity.class : SpaceDirActivity.class;
                break;
            // onClick routes the settings id elsewhere, so it never reaches here; any other
            // unknown id returns without navigating.
            default:
                return;
        }
        jumpActivity(cls);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for non-v3 media. The storage check runs when the user is admin, the model is X1
        // and the numeric version is at least 5030011; for example, verno 5030010 returns early.
        if (!isV3Media) {
            if (!mLoginSession.isAdmin()) {
                return;
            }
            model = mLoginSession.getDeviceInfo().getModel();
            verno = Integer.parseInt(mLoginSession.getDeviceInfo().getVerNo());
            if (!ProductModels.isModelX1(model)) {
                return;
            }
            if (verno < 5030011) {
                return;
            }
            checkExt();
        }
    }


    /**
     * Static hook to start the upgrade check on a given instance.
     */
    public static void startUpgradeCheck(NewMainActivity instance) {
        instance.initUpgrade();
    }

    private void initUpgrade() {
        // Only the check outcomes matter here: the download callbacks are empty, failures and
        // up-to-date results are just logged, and a new version opens the dialog. The session
        // user's name is passed along with the check.
        UpdateUtil.checkNewVersion(new NewVersionListener() {
            @Override
            public void onDownloadProgress(long l, long l1, int i) {

            }

            @Override
            public void onDownloadSuccess() {

            }

            @Override
            public void onDownloadError(int i) {

            }

            @Override
            public void onCheckFailed(String s, int i) {
                LogUtils.d(TAG, "onCheckFailed: s is " + s);
                LogUtils.d(TAG, "onCheckFailed: i is " + i);
            }

            @Override
            public void onNewest() {
                LogUtils.d(TAG, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c");
            }

            @Override
            public void onNewVersion(ApkVersion apkVersion, boolean isSmartUpgrade) {
                LogUtils.d(TAG, "\u68c0\u6d4b\u5230\u65b0\u7248\u672c\uff0c " + apkVersion.versionCode + " - " + apkVersion.versionName);
                LogUtils.d(TAG, "onNewVersion: b is " + isSmartUpgrade);
                showUpgradeDialog();
            }
        }, mLoginSession.getUserInfo().getName());
    }


    public void showUpgradeDialog() {
        String sb;
        String msg;
        // The message is built from UpdateUtil's APK info: the version and the formatted size on
        // one line, separated by tabs, then the release notes.
        ApkVersion appVersion = UpdateUtil.getApkInfo();
        if (appVersion != null) {
            sb = String.format(mContext.getResources().getString(R.string.txt_upgrade_version), appVersion.versionName) + "\t\t\t" +
                    String.format(mContext.getResources().getString(R.string.txt_upgrade_size), FileUtils.fmtFileSize(appVersion.apkSize)) + "\n" +
                    appVersion.content;
            msg = sb;
        } else {
            // 未获取到服务器版本信息
            msg = "无升级信息";
        }
        new TvDialog.Builder(this)
                .title(R.string.txt_check_app_update)
                .content(msg)
                .positive(R.string.confirm)
                .setTouchCancelable(false)
                .promptGravity(DialogGravity.LEFT)
                .onPositive(this::handleUpgradeDialogPositive)
                .negative(R.string.cancel)
                .onNegative(NewMainActivity::dismissUpgradeDialog)
                .show();
    }

    private void handleUpgradeDialogPositive(TvDialog tvDialog, DialogAction dialogAction) {
        tvDialog.dismiss();
        // The v3 path opens the settings screen with extra "index" set to 2; older media opens
        // AppUpgradeActivity.
        if (isV3Media) {
            Intent intent = new Intent(mContext, SettingMainActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
        } else {
            this.jumpActivity(AppUpgradeActivity.class);
        }
    }

    public static void dismissDialog(TvDialog tvDialog, DialogAction dialogAction) {
        tvDialog.dismiss();
    }

    private static void dismissUpgradeDialog(TvDialog tvDialog, DialogAction dialogAction) {
        tvDialog.dismiss();
    }

    /**
     * Re-reads device info from LoginManage, then searches the CMAPI device list for the entry
     * whose domain equals this device's domain. If the list is empty or nothing matches, the
     * connection type stays unchanged.
     */
    private void setConnectType() {
        deviceInfo = LoginManage.getInstance().getLoginSession().getDeviceInfo();
        List<Device> devices = CMAPI.getInstance().getDevices();
        if (!devices.isEmpty()) {
            String devId = deviceInfo.getDomain();
            Iterator<Device> iterator = devices.iterator();
            Device device;
            // The loop returns as soon as the iterator is exhausted, so code after it runs only
            // with device holding the matching entry.
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                device = iterator.next();
            } while (!device.getDomain().equals(devId));
            // A getDlt() result with clazz above zero gets a type derived from its peer_ip by
            // Utils.validIPAddressAll; a null result or clazz 0 means RELAY.
            if (device.getDlt() != null && device.getDlt().clazz > 0) {
                deviceInfo.setConnectType(Utils.validIPAddressAll(device.getDlt().peer_ip));
            } else {
                deviceInfo.setConnectType(ConnectType.RELAY);
            }

        }
    }
}

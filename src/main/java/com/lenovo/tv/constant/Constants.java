/*
 * Holds app-wide constants: application keys and ids, tab tag names with their title-bar
 * orderings, delay intervals in milliseconds, and on-disk directory paths. Two kinds of fields are
 * resolved when the class first loads. PHOTO_DATE_UNKNOWN reads a string resource through the
 * application context. The storage root is read from external storage, and every path field below
 * is built from that root by string concatenation and then stays fixed for the life of the
 * process.
 */
package com.lenovo.tv.constant;

import android.os.Environment;

import com.lenovo.tv.R;
import com.lenovo.tv.ui.base.MyApplication;

public class Constants {
    public static final String APP_KEY = "YOUR_RELEASE_APP_KEY";
    public static final String APP_ID = "YOUR_RELEASE_APP_ID";
    public static final String APP_KEY_DEBUG = "YOUR_DEBUG_APP_KEY";
    public static final String APP_ID_DEBUG = "YOUR_DEBUG_APP_ID";
    public static final String APP_KEY_DEBUG_RELEASE = "YOUR_RELEASE_APP_KEY";
    public static final String APP_ID_RELEASE = "YOUR_RELEASE_APP_ID";

    public static final String TAG_AUDIO_LIST = "tag_audio_list";
    public static final String TAG_AUDIO = "tag_audio";
    public static final String TAG_GALLERY = "tag_gallery";
    public static final String TAG_PICTURE = "tag_picture";
    public static final String TAG_PRIVATE = "tag_private";
    public static final String TAG_PUBLIC = "tag_public";
    public static final String TAG_GROUP = "tag_group";
    public static final String TAG_USB = "tag_usb";
    public static final String TAG_OFFLINE = "tag_offline";
    public static final String TAG_WANWU = "tag_wanwu";
    public static final String TAG_STORAGE = "tag_storage";
    public static final String[] TAG_TITLE_AUDIO_LIST_BAR = {TAG_AUDIO, TAG_AUDIO_LIST};
    public static final String[] TAG_TITLE_AUDIO_BAR = {TAG_AUDIO};
    public static final String[] TAG_TITLE_PIC_BAE = {TAG_PICTURE, TAG_GALLERY};
    public static final String[] TAG_TITLE_BAR = {TAG_PRIVATE, TAG_PUBLIC, TAG_GROUP, TAG_USB, TAG_OFFLINE, TAG_WANWU};
    /**
     * TAG_TITLE_BAR_X1 repeats TAG_TITLE_BAR in the same order and adds TAG_STORAGE as a seventh
     * tag.
     */
    public static final String[] TAG_TITLE_BAR_X1 = {TAG_PRIVATE, TAG_PUBLIC, TAG_GROUP, TAG_USB, TAG_OFFLINE, TAG_WANWU, TAG_STORAGE};

    //额度说明
    public static final String ONE_SERVER_ALLOWANCE = "https://cloud.example/doc/allowance.html";

    /**
     * Being static final, the string is looked up once at class load, so a later locale change
     * does not update it.
     */
    public static final String PHOTO_DATE_UNKNOWN = MyApplication.getAppContext().getString(R.string.unknow_time);

    //350ms
    public static final int POST_DELAY_TIME_AUTO = 350;
    //1000ms
    public static final int POST_DELAY_TIME_10 = 1000;
    //2000ms
    public static final int POST_DELAY_TIME_20 = 2000;
    //3000ms
    public static final int POST_DELAY_TIME_30 = 3000;
    //5000ms
    public static final int POST_DELAY_TIME_50 = 5000;
    //6000ms
    public static final int POST_DELAY_TIME_60 = 6000;
    //1500ms
    public static final int POST_DELAY_TIME_15 = 1500;

    /**
     * Same 1000 ms as POST_DELAY_TIME_10. In the tenth-of-a-second names above, the suffix times
     * 100 gives milliseconds; for example, _15 is 1500 and _60 is 6000.
     */
    public static final int POST_DELAY_TIME_1S = 1000;
    //10000ms
    public static final int POST_DELAY_TIME_10S = 10000;
    //60000ms
    public static final int POST_DELAY_TIME_1M = 60000;
    //3600000ms
    public static final int POST_DELAY_TIME_1H = 60 * 60 * 1000;

    /**
     * Read once at class load; every directory path below starts with this absolute
     * external-storage path.
     */
    private static final String TV_ROOT_DIR_NAME = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String TV_APP_DIR_NAME = "/Example/SmartTv/";

    /**
     * Joins the storage root with TV_APP_DIR_NAME, which supplies both the leading and the
     * trailing slash.
     */
    public static final String DEFAULT_APP_ROOT_DIR_NAME = TV_ROOT_DIR_NAME + TV_APP_DIR_NAME;

    /**
     * Unlike the other directories, LOG_DIR ends without a slash, so callers must add a separator
     * before a file name.
     */
    public static final String LOG_DIR = DEFAULT_APP_ROOT_DIR_NAME + "log";

    public static final String LOG_CRASH_DIR = DEFAULT_APP_ROOT_DIR_NAME + "crashLog/";

    public static final String DEFAULT_DOWNLOAD_DIR = DEFAULT_APP_ROOT_DIR_NAME + "/Download/";

    public static final String LRC_DOWNLOAD_DIR = DEFAULT_DOWNLOAD_DIR + "/Lrc/";

    public static final String SUBTITLE_DOWNLOAD_DIR = DEFAULT_DOWNLOAD_DIR + "/Subtitle/";

    public static final String UPGRADE_DIR = DEFAULT_APP_ROOT_DIR_NAME + "/Upgrade/";

    /**
     * The file name begins with a dot, the Unix convention for a hidden file.
     */
    public static final String UUID_FILE_PATH = DEFAULT_APP_ROOT_DIR_NAME
            + ".system_device_example_uuid";
}

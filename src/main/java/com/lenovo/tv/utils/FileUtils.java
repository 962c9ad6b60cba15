package com.lenovo.tv.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.music.IMusic;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.eventbus.EventIMusicMsg;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.media.PicViewerActivity;
import com.lenovo.tv.ui.media.VideoPlayerActivity;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.utils.popupview.DownloadView;
import com.lenovo.tv.v3.ui.audio.MusicPlayerActivity;
import com.lenovo.tv.v3.ui.pic.PicViewActivity;
import com.lenovo.tv.v3.ui.video.NewVideoInfoPlayerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File names, sizes and times for display, the sort setting, and the one way into every player
 * and viewer. A player reads its list from the sticky EventFileMsg or EventIMusicMsg posted here
 * just before it is started. Video and audio files go to another app instead when the default
 * player setting (DEFAULT_PLAYER_VIDEO / DEFAULT_PLAYER_AUDIO, true = this app) says so.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String EXT_PICTURE = " jpg jpeg png gif bmp webp heic heif tif tiff ";
    private static final String EXT_VIDEO = " mp4 mkv avi mov wmv flv f4v rm rmvb 3gp ts m2ts mts mpg mpeg m4v webm vob asf ";
    private static final String EXT_AUDIO = " mp3 wav flac ape aac m4a ogg wma amr mid midi ";
    private static final String EXT_WORD = " doc docx wps rtf ";
    private static final String EXT_PPT = " ppt pptx ";
    private static final String EXT_TXT = " txt log ";
    private static final String EXT_PDF = " pdf ";
    private static final String EXT_EXCEL = " xls xlsx csv ";
    private static final String EXT_ZIP = " zip rar 7z tar gz bz2 ";
    private static final String EXT_SUBTITLE = " srt ass ssa sub smi vtt ";

    // ---------- open files ----------

    /**
     * Opens files[position] by its kind: pictures in the viewer with the other pictures of the
     * list, videos and music in their players with the others of their kind, any other file is
     * downloaded and handed to another app.
     */
    public static void openOneFile(LoginSession session, MyBaseActivity activity, int position,
                                   ArrayList<OneFile> files, OneFileType fileType) {
        OneFile file = files.get(position);
        LogUtils.d(TAG, "openOneFile: " + file.getPath() + ", type " + fileType);
        if (isPicture(file)) {
            ArrayList<OneFile> pictures = new ArrayList<>();
            for (OneFile f : files) {
                if (isPicture(f)) pictures.add(f);
            }
            gotoPicView(session, activity, pictures.indexOf(file), pictures);
        } else if (isVideo(file)) {
            gotoVideo(session, activity, file, files, 0);
        } else if (isAudio(file)) {
            ArrayList<OneFile> songs = new ArrayList<>();
            for (OneFile f : files) {
                if (isAudio(f)) songs.add(f);
            }
            openOneMusic(session, activity, songs.indexOf(file), songs);
        } else {
            DownloadView downloadView = new DownloadView(activity, files);
            downloadView.setPosition(position);
            downloadView.setOnItemClickListener(v -> LogUtils.d(TAG, "download cancelled"));
            downloadView.doDownload();
        }
    }

    /**
     * Plays file among the videos of files (files may hold pictures too); index is the start when
     * file is not among them.
     */
    public static void gotoVideo(LoginSession session, MyBaseActivity activity, OneFile file,
                                 ArrayList<OneFile> files, int index) {
        ArrayList<OneFile> videos = new ArrayList<>();
        for (OneFile f : files) {
            if (isVideo(f)) videos.add(f);
        }
        int start = videos.indexOf(file);
        start = start >= 0 ? start : index;
        if (!SharedPreferencesHelper.get("DEFAULT_PLAYER_VIDEO", true) && start >= 0 && start < videos.size()) {
            OneFile video = videos.get(start);
            if (openWithOtherApp(activity, OneDeviceApi.genOpenUrl(session, video), video.getName(), "video/*")) {
                return;
            }
        }
        EventBus.getDefault().postSticky(new EventFileMsg(videos, start));
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class));
    }

    public static void openOneVideo(LoginSession session, MyBaseActivity activity, OneFile file,
                                    ArrayList<OneFile> files, int index) {
        gotoVideo(session, activity, file, files, index);
    }

    /**
     * The smart video page with its player, episodes and history.
     */
    public static void gotoVideoInfoPlayer(LoginSession session, MyBaseActivity activity, SmartVideo smartVideo) {
        Intent intent = new Intent(activity, NewVideoInfoPlayerActivity.class);
        intent.putExtra("seid", smartVideo.getSeid());
        intent.putExtra("isSeries", MediaType.SERIES.toString().equals(smartVideo.getType()));
        activity.startActivity(intent);
    }

    public static void openOneMusic(LoginSession session, MyBaseActivity activity, int index, ArrayList<OneFile> files) {
        playMusic(session, activity, index, files);
    }

    public static void openMusic(LoginSession session, MyBaseActivity activity, int index, ArrayList<? extends IMusic> musics) {
        playMusic(session, activity, index, musics);
    }

    private static void playMusic(LoginSession session, MyBaseActivity activity, int index, List<? extends IMusic> musics) {
        if (!SharedPreferencesHelper.get("DEFAULT_PLAYER_AUDIO", true) && index >= 0 && index < musics.size()) {
            IMusic music = musics.get(index);
            String url = OneDeviceApi.genOpenUrl(session, music.getPath(), music.getFid());
            if (openWithOtherApp(activity, url, music.getPath(), "audio/*")) {
                return;
            }
        }
        EventBus.getDefault().postSticky(new EventIMusicMsg(musics, index));
        activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
    }

    /**
     * The picture viewer with its thumbnail strip.
     */
    public static void gotoPicView(LoginSession session, MyBaseActivity activity, int index, ArrayList<OneFile> pictures) {
        EventBus.getDefault().postSticky(new EventFileMsg(pictures, index));
        activity.startActivity(new Intent(activity, PicViewActivity.class));
    }

    /**
     * The picture pager of the older picture screens.
     */
    public static void openOnePicture(MyBaseActivity activity, int index, ArrayList<OneFile> pictures) {
        EventBus.getDefault().postSticky(new EventFileMsg(pictures, index));
        activity.startActivity(new Intent(activity, PicViewerActivity.class));
    }

    /**
     * Hands a stream to another app; false (with a toast) when no app takes it.
     */
    private static boolean openWithOtherApp(MyBaseActivity activity, String url, String name, String defType) {
        String type = MIMETypeUtils.getMIMEType(name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type.startsWith("*") ? defType : type);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no app plays " + name);
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
            return false;
        }
    }

    // ---------- sort setting ----------

    /**
     * Stores the sort order of the file lists under "order_type" as the enum's name.
     */
    public static void updateSort(FileOrderType orderType) {
        updateSort("order_type", orderType);
    }

    public static void updateSort(String key, FileOrderType orderType) {
        SharedPreferencesHelper.put(key, String.valueOf(orderType));
    }

    // ---------- paths ----------

    /**
     * The folder path with a trailing separator.
     */
    public static String formatDirPath(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * The parent folder, with a trailing separator: "/a/b/" and "/a/b" both give "/a/".
     */
    public static String getDirectory(String path) {
        return Utils.getParentPath(path);
    }

    /**
     * A path as shown to the user: relative to its space's root, with a leading separator and
     * none at the end, e.g. "public/a/b/" gives "/a/b" and "group/g1/docs/" gives "/g1/docs".
     */
    public static String formatPath(String path) {
        if (path == null) {
            return File.separator;
        }
        String[] roots = {OneDeviceApi.ROOT_PATH_PUBLIC, OneDeviceApi.ROOT_PATH_GROUP_SPACE,
                OneDeviceApi.ROOT_PATH_USB, OneDeviceApi.ROOT_PATH_STORAGE,
                OneDeviceApi.ROOT_PATH_OFFLINE_DOWNLOAD, OneDeviceApi.ROOT_PATH_WANWU};
        for (String root : roots) {
            if (path.startsWith(root)) {
                path = path.substring(root.length());
                break;
            }
        }
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        return path.length() > 1 && path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
    }

    // ---------- sizes and times ----------

    public static String fmtFileSize(long size) {
        return Utils.formatSize(size);
    }

    /**
     * The day of a box time (seconds since 1970) in this TV's time zone, yyyy-MM-dd.
     */
    public static String fmtTimeByZone(long seconds) {
        return formatTime(seconds * 1000L, "yyyy-MM-dd");
    }

    /**
     * millis as yyyy-MM-dd HH:mm:ss.
     */
    public static String formatTime(long millis) {
        return formatTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    // ---------- kinds of file, by name ----------

    public static int fmtFileIcon(String name) {
        if (isPictureFile(name)) return R.drawable.icon_file_picture;
        if (isVideoFile(name)) return R.drawable.icon_file_video;
        if (isAudioFile(name)) return R.drawable.icon_file_audio;
        if (isWord(name)) return R.drawable.icon_file_doc;
        if (isPpt(name)) return R.drawable.icon_file_ppt;
        if (isTxt(name)) return R.drawable.icon_file_txt;
        if (isPdf(name)) return R.drawable.icon_file_pdf;
        if (isZip(name)) return R.drawable.icon_file_zip;
        return R.drawable.files_icon_other;
    }

    public static int fmtMusicIcon(String name) {
        return isAudioFile(name) ? R.drawable.icon_file_audio : R.drawable.files_icon_other;
    }

    public static boolean isPictureFile(String name) {
        return hasExt(name, EXT_PICTURE);
    }

    public static boolean isVideoFile(String name) {
        return hasExt(name, EXT_VIDEO);
    }

    public static boolean isAudioFile(String name) {
        return hasExt(name, EXT_AUDIO);
    }

    /**
     * Office documents, text and PDF.
     */
    public static boolean isDoc(String name) {
        return isWord(name) || isPpt(name) || isTxt(name) || isPdf(name) || hasExt(name, EXT_EXCEL);
    }

    public static boolean isWord(String name) {
        return hasExt(name, EXT_WORD);
    }

    public static boolean isPpt(String name) {
        return hasExt(name, EXT_PPT);
    }

    public static boolean isTxt(String name) {
        return hasExt(name, EXT_TXT);
    }

    public static boolean isPdf(String name) {
        return hasExt(name, EXT_PDF);
    }

    public static boolean isZip(String name) {
        return hasExt(name, EXT_ZIP);
    }

    public static boolean isSubtitle(String name) {
        return hasExt(name, EXT_SUBTITLE);
    }

    private static boolean hasExt(String name, String exts) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1
                && exts.contains(" " + name.substring(dot + 1).toLowerCase(Locale.ROOT) + " ");
    }

    /**
     * The box's type when it gives one, else the name.
     */
    private static boolean isPicture(OneFile file) {
        return file.isPicture() || isPictureFile(file.getName());
    }

    private static boolean isVideo(OneFile file) {
        return file.isVideo() || isVideoFile(file.getName());
    }

    private static boolean isAudio(OneFile file) {
        return file.isAudio() || isAudioFile(file.getName());
    }
}

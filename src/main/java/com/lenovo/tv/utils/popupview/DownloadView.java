/*
 * Shows a full-screen dialog with a circular progress view for one file from a copied list,
 * downloads that file from the device into the default download folder, then opens it with an
 * ACTION_VIEW intent. The constructor shows the dialog; callers then set the listener and position
 * and call doDownload. doDownload opens an existing local copy directly, or else posts message 1
 * to a new HandlerThread whose ChildCallback runs downloadFile off the main thread. Transfer
 * progress reaches the progress view through runOnUiThread. dismiss stops the transfer and deletes
 * its temp file, and the middle button also dismisses and then notifies the listener.
 */
package com.lenovo.tv.utils.popupview;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceDownloadFileApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.transfer.DownloadElement;
import com.lenovo.tv.model.deviceapi.bean.transfer.OnTransferFileListener;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.model.glide.DisplayUtil;
import com.lenovo.tv.model.phone.api.DeleteFileApi;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import net.valnerel.cmapi.util.MD5Utils;
import com.lenovo.tv.utils.MIMETypeUtils;
import com.lenovo.tv.utils.SdCardUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadView {
    private final static String TAG = "DownloadView";
    private MyBaseActivity mContext;
    private TextView mMiddleBtn;
    private Dialog dialog;
    private OnItemClickListener mListener;
    private int position = 0;
    private final ArrayList<OneFile> mFileList = new ArrayList<>();
    private CircleProgressView progressView;
    private String savePath;
    private String localFilename;
    private DownloadElement downloadElement = null;
    private OneDeviceDownloadFileApi downloadFileApi = null;

    public DownloadView(final MyBaseActivity context, ArrayList<OneFile> mFileList) {
        // On a null context or an empty list no dialog is built or shown, and mContext, dialog and
        // progressView stay null.
        if (context == null || EmptyUtils.isEmpty(mFileList)) {
            LogUtils.d(TAG, "UpgradePopupView: context == null");
            return;
        }
        mContext = context;
        this.mFileList.addAll(mFileList);
        LayoutInflater mLayoutInflater;
        View view;
        mLayoutInflater = LayoutInflater.from(context);
        view = mLayoutInflater.inflate(R.layout.layout_download_view, null);
        TextView title = view.findViewById(R.id.txt_dialog_title);
        title.setText(R.string.tips_download_for_open);
        mMiddleBtn = view.findViewById(R.id.btn_dialog_mid);
        mMiddleBtn.requestFocus();
        mMiddleBtn.setOnClickListener(v -> onMiddleClick(v));
        progressView = view.findViewById(R.id.progress_download);
        dialog = new Dialog(context, R.style.LenovoDialogTheme);
        Window window = dialog.getWindow();
        // 300dp of horizontal padding on each side narrows the content inside the match-parent
        // window.
        window.getDecorView().setPadding(DisplayUtil.dip2px(context, 300.0F), 0,
                DisplayUtil.dip2px(context, 300.0F), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // The dialog is shown only while the activity is alive, since a dialog cannot attach to a
        // destroyed activity's window.
        if (!mContext.isDestroyed()) {
            dialog.show();
        }
    }

    private void downloadFile() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        final OneFile mOneFile = mFileList.get(position);
        // The element and API object are reused across calls; dismiss clears only downloadFileApi,
        // so a later call builds a new API around the old element.
        if (downloadElement == null) {
            downloadElement = new DownloadElement(mOneFile, savePath);
        }
        downloadElement.setCheck(false);
        if (downloadFileApi == null) {
            downloadFileApi = new OneDeviceDownloadFileApi(loginSession, downloadElement);
        }
        downloadFileApi.setOnDownloadFileListener(new OnTransferFileListener<DownloadElement>() {
            @Override
            public void onStart(String type, DownloadElement element) {
            }

            @Override
            public void onTransmission(String type, DownloadElement element) {
                // Percent done, e.g. length 512 of size 2048 gives 512*100/2048 = 25; a zero size
                // counts as 100 so it never divides by zero.
                int progress = (int) (element.getSize() == 0 ? 100 : element.getLength() * 100 / element.getSize());
                updateUi(progress);
            }

            @Override
            public void onComplete(String type, DownloadElement element) {
                int progress = (int) (element.getSize() == 0 ? 100 : element.getLength() * 100 / element.getSize());
                // Only a full transfer is renamed and opened; any other completion just closes the
                // dialog.
                if (progress == 100) {
                    updateUi(100);
                    // The transfer writes under the remote name, which is renamed to the hashed
                    // local name; if the rename fails, the file is opened under its first name.
                    File tmpFile = new File(savePath + mOneFile.getName());
                    File desFile = new File(savePath + localFilename);
                    // Both canonical paths must lie inside savePath, so a remote name containing
                    // ".." can neither move nor open a file outside the download folder.
                    if (isInsideSavePath(tmpFile) && isInsideSavePath(desFile)) {
                        if (tmpFile.renameTo(desFile)) {
                            tmpFile = desFile;
                        }
                        openFile(tmpFile);
                    }
                }
                dismiss();
            }
        });
        downloadFileApi.download();
    }

    public static void handleMiddleClick(DownloadView instance, View view) {
        instance.onMiddleClick(view);
    }

    private void onMiddleClick(View view) {
        if (downloadFileApi != null) {
            downloadFileApi.stopDownload();
        }
        dismiss();
        // Expects setOnItemClickListener to have been called before the button is pressed.
        mListener.onItemClick(mMiddleBtn);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void setProgressValue(int progress) {
        progressView.setProgress(progress);
    }

    private boolean isInsideSavePath(File file) {
        try {
            // The trailing separator stops a sibling folder such as ".../Download2/x" from passing
            // as inside ".../Download".
            String base = new File(savePath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = MIMETypeUtils.getMIMEType(file.getName());
            Uri uri;
            // From API 24 a content URI from the FileProvider with authority "<package>.provider"
            // is used, together with a read grant; older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, type);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Raised when no installed app handles the file's MIME type; the user gets a toast
            // instead.
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        }
    }

    private void updateUi(int progress) {
        // Transfer callbacks arrive off the UI thread, so the progress view is updated on the
        // activity's UI thread.
        mContext.runOnUiThread(() -> setProgressValue(progress));
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Only an active transfer is stopped and its temp file (toPath + separator + tmpName)
        // deleted; any error while deleting is printed and ignored.
        if (downloadFileApi != null) {
            downloadFileApi.stopDownload();
            downloadFileApi = null;
            if (downloadElement != null) {
                try {
                    String tmpFilePath = downloadElement.getToPath() + File.separator + downloadElement.getTmpName();
                    new DeleteFileApi().delete(new File(tmpFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TextView v);
    }

    public void doDownload() {
        final OneFile mOneFile = mFileList.get(position);
        savePath = SdCardUtils.createDefaultDownloadPath();
        // Keeps only the last path segment of the remote name.
        localFilename = new File(mOneFile.getName()).getName();
        // Prefixes the server MD5, or an MD5 of name plus size, so "a.mp4" with MD5 "abc" becomes
        // "abca.mp4", and differing files with the same name get different local names.
        localFilename = (!EmptyUtils.isEmpty(mOneFile.getMd5()) ?
                mOneFile.getMd5() : MD5Utils.encode(mOneFile.getName() + mOneFile.getSize())) + localFilename;
        File desFile = new File(savePath + localFilename);
        // A matching local copy is opened at once without downloading.
        if (desFile.exists()) {
            updateUi(100);
            openFile(desFile);
            dismiss();
        } else {
            // Each call starts its own thread, so downloadFile runs off the main thread.
            HandlerThread appInstallerThread = new HandlerThread("downloadImage");
            appInstallerThread.start();
            Handler mInstallerHandler = new Handler(appInstallerThread.getLooper(), new ChildCallback());
            Message downloadMsg = new Message();
            downloadMsg.what = 1;
            mInstallerHandler.sendMessage(downloadMsg);
        }
    }

    public class ChildCallback implements Handler.Callback {
        private ChildCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                downloadFile();
                // Ends this thread's looper once the queued message is handled, which lets the
                // thread finish.
                Looper.myLooper().quitSafely();
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing by
            // default.
            return false;
        }
    }

}

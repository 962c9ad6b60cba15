/*
 * Shows the signed-in account's profile and security screen: on each resume it reads the current
 * account name, binds the views and starts background tasks that fill in account, security and
 * avatar data. Each task field doubles as a guard, so a task that is still held is not started
 * twice. Clicks are debounced and, apart from the back button, need a network connection; they
 * route to the phone, mail, password, real-name, guard, activation and logout flows, with the
 * safe-question screen gating some of them through request codes 4 and 5. An avatar change goes
 * from the camera or gallery to a square crop written to cropUri, then to decoding, downscaling to
 * 200 px and an upload task. Static accessors let code holding an instance read and set private
 * fields, and onDestroy cancels every stored task and unregisters the close receiver.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.common.UserAccountInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.ui.widget.CircleAvatarDrawable;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.DialogHelper;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as true when the password row opens the password-change flow in onClick.
     */
    private static final String EXTRA_DISABLE_ACCOUNT_CHANGE = "disable_account_change";
    private static final String TAG = "AccountInfoActivity";
    private TextView guardHighlight;
    private TextView guardState;
    /**
     * Task fields double as guards: onResume and openBindSafeInfo start a task only while its
     * field is null, and onDestroy cancels and clears every one; the avatar upload field is
     * reassigned on each finished crop.
     */
    private AvatarUploadTask avatarUploadTask;
    /**
     * Round avatar built from the cropped bitmap in onActivityResult before the upload starts;
     * read through getCircleAvatarDrawable.
     */
    private CircleAvatarDrawable circleAvatarDrawable;
    private InfoLoadTask infoLoadTask;
    private RelativeLayout safeLayout;
    private AccountLoadTask accountLoadTask;
    private ImageView changeGoImageView;
    private String nickName;
    private String firstName;
    /**
     * Time of the last accepted click in epoch milliseconds, used by the 500 ms debounce in
     * onClick; it starts at 0, so the first click passes.
     */
    private long lastClickTime;
    /**
     * This class only reads these two flags, and they start false; onClick and updateSafeRate
     * branch on them.
     */
    public boolean hasSafeQuestion;
    public boolean isRealNameAuthed;
    private PortraitSyncTask portraitSyncTask;
    private StatusCheckTask statusCheckTask;
    private CloseSdkReceiver closeSdkReceiver;
    private ImageView accountLogo;
    private TextView aliasView;
    /**
     * Created in onResume after the network check, so getPreferenceStore returns null until an
     * online resume has run.
     */
    private PreferenceStore preferenceStore;
    /**
     * Whether a security phone or mail is bound; written through setSafeBound and read by
     * updateSafeRate and openBindSafeInfo.
     */
    private boolean isSafeBound;
    /**
     * Account name of the signed-in user, re-read on each resume; a value containing '@' is
     * handled as a mail account, any other value as a phone account.
     */
    private String curAccountName;
    private TextView accountView;
    private TextView activationTextView;
    private DetailLoadTask detailLoadTask;
    private BindCheckTask bindCheckTask;
    private DeputyInfoTask deputyInfoTask;
    private UserAccountInfo userAccountInfo;
    private Button logoutBtn;
    private ImageButton backButton;
    private TextView safeRateView;
    private TextView safeRateTipsView;
    private TextView h5InfoView;
    private RelativeLayout safePhoneLayout;
    private TextView safePhoneSubtext;
    private TextView safePhoneState;
    private RelativeLayout safeMailLayout;
    private TextView safeMailSubText;
    private TextView safeMailState;
    private RelativeLayout changepwdLayout;
    private RelativeLayout realNameLayout;
    private RelativeLayout guardLayout;
    private RelativeLayout moreLayout;
    private TextView realNameState;
    /**
     * Whether viewing and editing the avatar is enabled; onCreate replaces this default with the
     * base class's settings bean value when a bean exists.
     */
    private boolean showAvatar = true;
    /**
     * Fixed crop output file and its URI, prepared in onCreate; below API 21 with no external
     * files directory both stay null, and onActivityResult then skips the crop result.
     */
    private File cropFile = null;
    private Uri cropUri = null;

    /**
     * Static accessors expose private fields to code that holds an instance; each setter stores
     * the value and returns it unchanged.
     */
    public static UserAccountInfo setUserAccountInfo(AccountInfoActivity accountInfoActivity, UserAccountInfo userAccountInfo) {
        accountInfoActivity.userAccountInfo = userAccountInfo;
        return userAccountInfo;
    }

    public static AvatarUploadTask setAvatarUploadTask(AccountInfoActivity accountInfoActivity, AvatarUploadTask avatarUploadTask) {
        accountInfoActivity.avatarUploadTask = avatarUploadTask;
        return avatarUploadTask;
    }

    public static PortraitSyncTask setPortraitSyncTask(AccountInfoActivity accountInfoActivity, PortraitSyncTask portraitSyncTask) {
        accountInfoActivity.portraitSyncTask = portraitSyncTask;
        return portraitSyncTask;
    }

    public static DeputyInfoTask setDeputyInfoTask(AccountInfoActivity accountInfoActivity, DeputyInfoTask deputyInfoTask) {
        accountInfoActivity.deputyInfoTask = deputyInfoTask;
        return deputyInfoTask;
    }

    public static StatusCheckTask setStatusCheckTask(AccountInfoActivity accountInfoActivity, StatusCheckTask statusCheckTask) {
        accountInfoActivity.statusCheckTask = statusCheckTask;
        return statusCheckTask;
    }

    public static BindCheckTask setBindCheckTask(AccountInfoActivity accountInfoActivity, BindCheckTask bindCheckTask) {
        accountInfoActivity.bindCheckTask = bindCheckTask;
        return bindCheckTask;
    }

    public static AccountLoadTask setAccountLoadTask(AccountInfoActivity accountInfoActivity, AccountLoadTask accountLoadTask) {
        accountInfoActivity.accountLoadTask = accountLoadTask;
        return accountLoadTask;
    }

    public static InfoLoadTask setInfoLoadTask(AccountInfoActivity accountInfoActivity, InfoLoadTask infoLoadTask) {
        accountInfoActivity.infoLoadTask = infoLoadTask;
        return infoLoadTask;
    }

    public static DetailLoadTask setDetailLoadTask(AccountInfoActivity accountInfoActivity, DetailLoadTask detailLoadTask) {
        accountInfoActivity.detailLoadTask = detailLoadTask;
        return detailLoadTask;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with flag 0, Android's default,
     * which wraps the text into lines; a null bitmap or an I/O failure yields null.
     */
    public static String bitmapToBase64(AccountInfoActivity accountInfoActivity, Bitmap bitmap) {
        String str = null;
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                // toByteArray still returns the written bytes after close, because closing a
                // ByteArrayOutputStream has no effect.
                str = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.flush();
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return str;
    }

    /**
     * Masks the middle digits of a phone number account; mail accounts are left as they are.
     */
    public static String maskAccountName(AccountInfoActivity accountInfoActivity, String str) {
        // A null name throws inside the try and comes back as null; names containing '@' and
        // overseas sessions come back unchanged.
        try {
            if (!str.contains("@") && !NetworkUtil.isOverseas(accountInfoActivity)) {
                // Example: 13812345678 becomes 138****5678; any run of eleven digits keeps its
                // first three and last four digits.
                str = str.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }
        } catch (Exception unused) {
        }
        return str;
    }

    /**
     * Opens the safe-question check for a result; on RESULT_OK, onActivityResult turns code 4 into
     * openUpdateAccountName and code 5 into openBindSafeInfo, so the check gates those flows.
     */
    private void openSafeQuestion(int requestCode) {
        Intent intent = new Intent(this, SafeQuestionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", this.curAccountName);
        intent.putExtra("modify", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Loads the cached portrait on a new background thread; onResume starts the same runnable
     * directly.
     */
    public static void loadCachePortrait(AccountInfoActivity accountInfoActivity) {
        Logger.info(TAG, "loadCachePortrait");
        new Thread(new CachePortraitRunnable(accountInfoActivity)).start();
    }

    /**
     * Replaces the target file with a copy of the content behind the URI in 1 KB chunks, stopping
     * when read returns 0 or -1. Every exception is swallowed, so a failed copy can leave an empty
     * or partial file that the crop then receives; a null input stream leaves the file empty.
     */
    private void copyUriToFile(File file, Uri uri) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // Deleting first means an earlier portrait never survives into a new copy, even when
            // the copy fails.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            inputStream = getContentResolver().openInputStream(uri);
            byte[] bArr = new byte[1024];
            if (inputStream != null) {
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.close();
                inputStream.close();
            }
        } catch (Exception unused) {
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception unused) {
            }
        }
    }

    public static boolean setSafeBound(AccountInfoActivity accountInfoActivity, boolean z2) {
        accountInfoActivity.isSafeBound = z2;
        return z2;
    }

    public static CircleAvatarDrawable getCircleAvatarDrawable(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.circleAvatarDrawable;
    }

    public static String setCurAccountName(AccountInfoActivity accountInfoActivity, String curAccountName) {
        accountInfoActivity.curAccountName = curAccountName;
        return curAccountName;
    }

    /**
     * Opens the account-name change screen without waiting for a result.
     */
    private void openUpdateAccountName() {
        Intent intent = new Intent(this, UpdateAccountNameActivityStepSecond.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", this.curAccountName);
        startActivity(intent);
    }

    public static PreferenceStore getPreferenceStore(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.preferenceStore;
    }

    /**
     * Opens the password guide used when no safe question exists; the deputy user name is sent as
     * subUname only when a deputy account is present.
     */
    private void openPwdGuide() {
        Intent intent = new Intent(this, PwdGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("current_account", this.curAccountName);
        UserAccountInfo userAccountInfo = this.userAccountInfo;
        if (!(userAccountInfo == null || userAccountInfo.getDeputyAccount() == null)) {
            intent.putExtra("subUname", this.userAccountInfo.getDeputyAccount().getUserName());
        }
        startActivity(intent);
    }

    public static DetailLoadTask getDetailLoadTask(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.detailLoadTask;
    }

    /**
     * Once account info has loaded, opens the screen that sets a security mail or binds a phone.
     * Before that, it starts a bind check instead, unless the account is already marked bound or a
     * check is still held in bindCheckTask.
     */
    private void openBindSafeInfo() {
        String str = null;
        boolean z2 = false;
        if (this.userAccountInfo != null) {
            // A deputy account with a non-empty user name switches the target screen to binding
            // that deputy name.
            if (!(this.userAccountInfo.getDeputyAccount() == null
                    || TextUtils.isEmpty(this.userAccountInfo.getDeputyAccount().getUserName()))) {
                str = this.userAccountInfo.getDeputyAccount().getUserName();
                z2 = true;
            }
            Intent intent = new Intent(this, SetSafemailOrBindPhoneNumActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("current_account", this.curAccountName);
            intent.putExtra("isBindDeputyAccount", z2);
            intent.putExtra("bindAccountName", str);
            String unbind = getString(ResourceHelper.getIdentifier(this, "string", "info_unbind"));
            // toSet is added when either state label currently shows the unbound text, for example
            // when only the mail label reads unbound.
            if (this.safeMailState.getText().toString().trim().equals(unbind)
                    || this.safePhoneState.getText().toString().trim().equals(unbind)) {
                intent.putExtra("toSet", true);
            }
            startActivity(intent);
        } else if (!this.isSafeBound && this.bindCheckTask == null) {
            (this.bindCheckTask = new BindCheckTask(this, null)).execute(new Void[0]);
        }
    }

    public static TextView getActivationTextView(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.activationTextView;
    }

    /**
     * Starts the camera for request code 1, asks for the front camera through the facing extra and
     * names an output file; any failure, such as a missing camera app, ends in a camera_failure
     * toast.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            Uri uriForFile;
            // From API 21 the photo goes to files/image/portrait_lenovoid.jpg through the
            // FileProvider; this path and authority must match the ones onActivityResult case 1
            // rebuilds, or the photo will not be found.
            if (Build.VERSION.SDK_INT >= 21) {
                File file = new File(getFilesDir(), "image");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 3 combines the read and write URI-grant flags, so the camera app may write to
                // the provider URI.
                intent.setFlags(3);
                File file1 = new File(file, "portrait_lenovoid.jpg");
                uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".lenovoid.fileprovider", file1);
                intent.putExtra("output", uriForFile);
            } else {
                // Below API 21 a plain file URI in the external files directory is used; without
                // that directory no output extra is set.
                File externalFilesDir = getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    uriForFile = Uri.fromFile(new File(externalFilesDir, "portrait_lenovoid.jpg"));
                    intent.putExtra("output", uriForFile);
                }
            }
            startActivityForResult(intent, 1);
        } catch (Exception e2) {
            e2.printStackTrace();
            Logger.error(TAG, e2.toString());
            Toast.makeText(this, ResourceHelper.getIdentifier(this, "string", "camera_failure"), Toast.LENGTH_SHORT).show();
        }
    }

    public static TextView getSafeMailSubText(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.safeMailSubText;
    }

    public static TextView getSafeMailState(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.safeMailState;
    }

    public static TextView getSafePhoneSubtext(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.safePhoneSubtext;
    }

    public static TextView getSafePhoneState(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.safePhoneState;
    }

    /**
     * Picks the rating from two flags: bound and having a safe question gives strong, neither
     * gives weak, and exactly one, for example bound but no question, gives normal.
     */
    public static void updateSafeRate(AccountInfoActivity accountInfoActivity) {
        if (accountInfoActivity.isSafeBound && accountInfoActivity.hasSafeQuestion) {
            accountInfoActivity.safeRateView.setText(ResourceHelper.getIdentifier(accountInfoActivity, "string", "info_rate_strong"));
            accountInfoActivity.safeRateTipsView.setText(ResourceHelper.getIdentifier(accountInfoActivity, "string", "info_rate_strong_tip"));
        } else if (!accountInfoActivity.isSafeBound && !accountInfoActivity.hasSafeQuestion) {
            accountInfoActivity.safeRateView.setText(ResourceHelper.getIdentifier(accountInfoActivity, "string", "info_rate_weak"));
            accountInfoActivity.safeRateTipsView.setText(ResourceHelper.getIdentifier(accountInfoActivity, "string", "info_rate_weak_tip"));
        } else {
            accountInfoActivity.safeRateView.setText(ResourceHelper.getIdentifier(accountInfoActivity, "string", "info_rate_normal"));
            accountInfoActivity.safeRateTipsView.setText(ResourceHelper.getIdentifier(accountInfoActivity, "string", "info_rate_normal_tip"));
        }
    }

    public static TextView getAliasView(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.aliasView;
    }

    public static String getNickName(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.nickName;
    }

    public static String getFirstName(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.firstName;
    }

    public static TextView getGuardState(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.guardState;
    }

    public static TextView getGuardHighlight(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.guardHighlight;
    }

    public static RelativeLayout getRealNameLayout(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.realNameLayout;
    }

    public static ImageView getChangeGoImageView(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.changeGoImageView;
    }

    public static TextView getRealNameState(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.realNameState;
    }

    public static String getCurAccountName(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.curAccountName;
    }

    public static ImageView getAccountLogo(AccountInfoActivity accountInfoActivity) {
        return accountInfoActivity.accountLogo;
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 200 by 200 and written to cropUri as JPEG
     * rather than returned in the intent; the result arrives as request code 3.
     */
    public void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT >= 21) {
                intent.setFlags(3);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", false);
            intent.putExtra("output", this.cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Flag 65536 limits the query to default activities; each activity that can handle the
            // crop is granted read and write access to cropUri, because a provider URI cannot be
            // opened by another app without a grant.
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 65536)) {
                grantUriPermission(resolveInfo.activityInfo.packageName, this.cropUri, 3);
            }
            startActivityForResult(intent, 3);
        } catch (Exception e2) {
            e2.printStackTrace();
            if (this.cropFile.exists()) {
                this.cropFile.delete();
            }
        }
    }

    @Override
    public void onActivityResult(int i2, int i3, Intent intent) {
        // Any result other than RESULT_OK, including a cancelled camera, gallery or crop, is
        // ignored.
        if (i3 != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        switch (i2) {
            case 1:
                // picture taken by the camera
                if (Build.VERSION.SDK_INT >= 21) {
                    // Rebuilds the same output URI that openCamera handed to the camera; the photo
                    // is read from that file, not from the returned intent.
                    File file = new File(getFilesDir(), "image");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File file2 = new File(file, "portrait_lenovoid.jpg");
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".lenovoid.fileprovider", file2);
                    Logger.debug(TAG, "URI:----" + uri);
                } else {
                    File externalFilesDir = getExternalFilesDir(null);
                    if (externalFilesDir == null) {
                        return;
                    }
                    uri = Uri.fromFile(new File(externalFilesDir + "/portrait_lenovoid.jpg"));
                }
                cropImage(uri);
                return;
            case 2:
                // picture picked from the gallery
                if (intent == null) {
                    return;
                }
                Logger.info(TAG, "imaguri=====" + intent.getData());
                // The picked content is first copied into the portrait file on both API branches,
                // so the crop receives a URI that this app owns and can grant.
                if (Build.VERSION.SDK_INT >= 21) {
                    File file3 = new File(getFilesDir(), "image");
                    if (!file3.exists()) {
                        file3.mkdirs();
                    }
                    File file4 = new File(file3, "portrait_lenovoid.jpg");
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".lenovoid.fileprovider", file4);
                    Logger.debug(TAG, "URI:----" + uri);
                    copyUriToFile(file4, intent.getData());
                } else {
                    File externalFilesDir2 = getExternalFilesDir(null);
                    if (externalFilesDir2 == null) {
                        return;
                    }
                    File file5 = new File(externalFilesDir2 + "/portrait_lenovoid.jpg");
                    copyUriToFile(file5, intent.getData());
                    uri = Uri.fromFile(file5);
                }
                cropImage(uri);
                return;
            case 3:
                // cropped picture is ready
                if (this.cropUri != null) {
                    Logger.info(TAG, "imaguri=====" + this.cropUri);
                    // The crop output is read back from cropUri; the returned intent is not used.
                    Uri data = this.cropUri;
                    Bitmap bitmap = null;
                    try {
                        InputStream openInputStream = getContentResolver().openInputStream(data);
                        if (openInputStream != null) {
                            bitmap = BitmapFactory.decodeStream(openInputStream);
                            openInputStream.close();
                        } else {
                            bitmap = null;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // The crop file is deleted whether or not decoding worked, since the bitmap is
                    // already in memory at this point.
                    if (this.cropFile.exists()) {
                        this.cropFile.delete();
                    }
                    if (bitmap != null) {
                        // Offline, the new avatar is dropped after the error message, and the crop
                        // file is already gone.
                        if (!ResourceHelper.isNetworkAvailable(this)) {
                            ResourceHelper.showNetworkError(this);
                            return;
                        }
                        // A crop larger than 200 px in either dimension is scaled to exactly 200
                        // by 200, for example 400x400 becomes 200x200, while a 180x180 crop is
                        // kept as is.
                        if (bitmap.getWidth() > 200 || bitmap.getHeight() > 200) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                        }
                        // The round drawable is sized to 44 dp converted to pixels and is set
                        // before the upload finishes.
                        this.circleAvatarDrawable = new CircleAvatarDrawable(bitmap, CountryCodeUtil.dpToPx(this, 44.0f));
                        (this.avatarUploadTask = new AvatarUploadTask(this, null)).execute(new Bitmap[]{bitmap});
                    }
                }
                return;
            // Codes 4 and 5 come back from the safe-question screen that onClick opens.
            case 4:
                openUpdateAccountName();
                return;
            case 5:
                openBindSafeInfo();
                return;
            // Request code 8 with RESULT_OK closes this screen.
            case 8:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        boolean z2;
        // Example: a click at 1000 ms is kept, one at 1300 ms is dropped without moving
        // lastClickTime, and one at 1600 ms is kept; abs also drops a click when the clock has
        // moved back by less than 500 ms.
        long currentTimeMillis = System.currentTimeMillis();
        // ignore clicks that follow each other within 500 ms
        if (Math.abs(currentTimeMillis - this.lastClickTime) < 500) {
            z2 = true;
        } else {
            this.lastClickTime = currentTimeMillis;
            z2 = false;
        }
        if (z2 || isFinishing()) {
            return;
        }
        // Branches that set intent fall through to startActivity at the end; the other branches
        // return early.
        int id = view.getId();
        // The back button is handled before the network check, so it works offline.
        if (id == ResourceHelper.getId(this, "id", "base_title_imb")) {
            finish();
            return;
        }
        if (!ResourceHelper.isNetworkAvailable(this)) {
            ResourceHelper.showNetworkError(this);
            return;
        }
        Intent intent;
        if (id == ResourceHelper.getId(this, "id", "tv_account_h5_info")) {
            intent = new Intent(this, AccountH5InfoActivity.class);
        } else if (id == ResourceHelper.getId(this, "id", "rl_info_safephone")) {
            // For the row that matches the account type, here the phone row and a name without
            // '@', an overseas user goes straight to the name change; otherwise the safe question
            // guards it with code 4, or the password guide opens when no question exists.
            if (!this.curAccountName.contains("@")) {
                if (NetworkUtil.isOverseas(this)) {
                    openUpdateAccountName();
                } else if (this.hasSafeQuestion) {
                    openSafeQuestion(4);
                } else {
                    openPwdGuide();
                }
            } else if (!NetworkUtil.isOverseas(this)) {
                if (this.hasSafeQuestion) {
                    openSafeQuestion(5);
                } else {
                    openPwdGuide();
                }
            } else {
                openBindSafeInfo();
            }
            return;
        } else if (id == ResourceHelper.getId(this, "id", "rl_info_safemail")) {
            // Mirrors the phone row, except that the mail row matches account names containing
            // '@'.
            if (this.curAccountName.contains("@")) {
                if (NetworkUtil.isOverseas(this)) {
                    openUpdateAccountName();
                } else if (this.hasSafeQuestion) {
                    openSafeQuestion(4);
                } else {
                    openPwdGuide();
                }
            } else if (!NetworkUtil.isOverseas(this)) {
                if (this.hasSafeQuestion) {
                    openSafeQuestion(5);
                } else {
                    openPwdGuide();
                }
            } else {
                openBindSafeInfo();
            }
            return;
        } else if (id == ResourceHelper.getId(this, "id", "rl_info_changepwd")) {
            intent = new Intent(this, ChangePasswordFirstActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_DISABLE_ACCOUNT_CHANGE, true);
            intent.putExtra("current_account", this.curAccountName);
        } else if (id == ResourceHelper.getId(this, "id", "rl_info_realname")) {
            // An account already marked as real-name verified gets a tip instead of the form.
            if (this.isRealNameAuthed) {
                ResourceHelper.showTip(this, "realname_already");
                return;
            }
            intent = new Intent(this, RealnameAuthActivity.class);
        } else if (id == ResourceHelper.getId(this, "id", "rl_info_guard")) {
            intent = new Intent(this, IdAuthActivty.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("current_account", this.curAccountName);
            UserAccountInfo userAccountInfo = this.userAccountInfo;
            if (!(userAccountInfo == null || userAccountInfo.getDeputyAccount() == null)) {
                intent.putExtra("subUname", this.userAccountInfo.getDeputyAccount().getUserName());
            }
        } else if (id == ResourceHelper.getId(this, "id", "rl_info_morethings")) {
            // The more row is wired to this listener but has no action here.
            return;
        } else if (id == ResourceHelper.getId(this, "id", "bt_logout")) {
            // Logout only shows a confirm dialog; LogoutConfirmListener acts on the user's choice.
            DialogHelper.showDialog(this, "myaccount_string_logout",
                    ResourceHelper.getIdentifier(this, "string", "logout_are_you_sure_logout_lenovo_account"), null,
                    ResourceHelper.getIdentifier(this, "string", "lenovouser_btn_ok"),
                    ResourceHelper.getIdentifier(this, "string", "lenovouser_btn_cancel"), true,
                    new LogoutConfirmListener(this), false, true);
            return;
        } else if (id == ResourceHelper.getId(this, "id", "btn_activate")) {
            // Activation needs a non-empty account name and a network; the mail or phone
            // activation screen is chosen by whether the name contains '@'.
            boolean z3 = false;
            if (TextUtils.isEmpty(this.curAccountName)) {
                ResourceHelper.showToast(this, "lenovouser_login_error7");
            } else if (!ResourceHelper.isNetworkAvailable(this)) {
                ResourceHelper.showToast(this, "lenovouser_register_sendfailure");
            } else {
                z3 = true;
            }
            if (!z3) {
                return;
            }
            String str = this.curAccountName;
            boolean z4 = str != null && str.contains("@");
            intent = z4 ? new Intent(this, ActivationbyMailActivity.class) : new Intent(this, ActivationbyPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("current_account", this.curAccountName);
        } else {
            if (id == ResourceHelper.getId(this, "id", "account_logo")) {
                // The picker offers camera and gallery rows; the camera row is hidden on devices
                // without the camera feature, and both rows route back into this onClick.
                if (this.showAvatar) {
                    View inflate = getLayoutInflater().inflate(ResourceHelper.getIdentifier(this, "layout", "avatar_get_picture"), null);
                    View findViewById = inflate.findViewById(ResourceHelper.getId(this, "id", "camera_info"));
                    View findViewById2 = inflate.findViewById(ResourceHelper.getId(this, "id", "gallery_info"));
                    if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
                        findViewById.setVisibility(View.GONE);
                    } else {
                        findViewById.setOnClickListener(this);
                    }
                    findViewById2.setOnClickListener(this);
                    DialogHelper.showDialog(this, "lenovo_avatar", -1, inflate, -1,
                            ResourceHelper.getIdentifier(this, "string", "login_entrance_onekey_logining_dialog_cancle"),
                            false, null, false);
                }
            } else if (id == ResourceHelper.getId(this, "id", "camera_info")) {
                DialogHelper.dismissDialog();
                // From API 23 the camera permission is requested at runtime with code 223, and
                // onRequestPermissionsResult opens the camera once it is granted.
                if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 223);
                    return;
                }
                openCamera();
            } else if (id == ResourceHelper.getId(this, "id", "gallery_info")) {
                try {
                    // Picks an image from the media store for request code 2; the dialog is
                    // dismissed whether or not the picker started.
                    Intent intent4 = new Intent("android.intent.action.PICK", null);
                    intent4.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent4, 2);
                } catch (Exception unused) {
                    Toast.makeText(this, ResourceHelper.getIdentifier(this, "string", "gallery_failure"), Toast.LENGTH_SHORT).show();
                }
                DialogHelper.dismissDialog();
            }
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "activity_account_info"));
        String packageName = getPackageName();
        // The crop target is fixed here, before any crop can run, because cropImage passes cropUri
        // as its output; its file name differs from the portrait file, so the crop source and
        // output are separate files.
        if (Build.VERSION.SDK_INT >= 21) {
            File file = new File(getFilesDir(), "image");
            Logger.debug(TAG, "api>21---" + file);
            if (!file.exists()) {
                file.mkdirs();
            }
            this.cropFile = new File(file, "portrait_lenovoid_crop.jpg");
            this.cropUri = FileProvider.getUriForFile(this, packageName + ".lenovoid.fileprovider", this.cropFile);
        } else {
            File externalFilesDir = getExternalFilesDir(null);
            Logger.debug(TAG, "api<21---" + externalFilesDir);
            if (externalFilesDir != null) {
                this.cropFile = new File(externalFilesDir, "portrait_lenovoid_crop.jpg");
                this.cropUri = Uri.fromFile(this.cropFile);
            }
        }
        // The settings bean comes from the base class; without one, showAvatar keeps its default
        // of true.
        LenovoSetBean setBean = this.lenovoSetBean;
        if (setBean != null) {
            this.showAvatar = setBean.show_uki;
        }
    }

    @Override
    public void onDestroy() {
        // Each stored task is cancelled with interruption and its field cleared; the try block
        // keeps an error, such as unregistering a receiver that is not registered, from skipping
        // super.onDestroy.
        try {
            if (this.bindCheckTask != null) {
                this.bindCheckTask.cancel(true);
                this.bindCheckTask = null;
            }
            if (this.statusCheckTask != null) {
                this.statusCheckTask.cancel(true);
                this.statusCheckTask = null;
            }
            if (this.portraitSyncTask != null) {
                this.portraitSyncTask.cancel(true);
                this.portraitSyncTask = null;
            }
            if (this.infoLoadTask != null) {
                this.infoLoadTask.cancel(true);
                this.infoLoadTask = null;
            }
            if (this.deputyInfoTask != null) {
                this.deputyInfoTask.cancel(true);
                this.deputyInfoTask = null;
            }
            if (this.accountLoadTask != null) {
                this.accountLoadTask.cancel(true);
                this.accountLoadTask = null;
            }
            if (this.avatarUploadTask != null) {
                this.avatarUploadTask.cancel(true);
                this.avatarUploadTask = null;
            }
            if (this.detailLoadTask != null) {
                this.detailLoadTask.cancel(true);
                this.detailLoadTask = null;
            }
            if (this.closeSdkReceiver != null) {
                unregisterReceiver(this.closeSdkReceiver);
            }
        } catch (Exception unused) {
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int i2, String[] strArr, int[] iArr) {
        // Only code 223, the camera request from onClick, is handled here; an empty result array
        // counts as denied.
        if (i2 != 223) {
            super.onRequestPermissionsResult(i2, strArr, iArr);
        } else if (iArr.length > 0 && iArr[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            DialogHelper.showDialog(this, null, ResourceHelper.getIdentifier(this, "string", "no_such_permission_camera"), null, -1,
                    ResourceHelper.getIdentifier(this, "string", "lenovouser_btn_ok"), true, null, true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        int status;
        // Status 1 means signed out: the fixed host package asks AuthInfoBuilder, and any other
        // package treats a missing user name as 1 and otherwise uses 2; only status 1 closes the
        // screen.
        if ("com.lenovo.lsf.user".equals(getPackageName())) {
            status = AuthInfoBuilder.getStatus(this);
        } else if (NormalSingleUserAuth.getUserName(this) == null) {
            Logger.debug("NormalSingleUserAuth", "getStatus offline");
            status = 1;
        } else {
            status = 2;
        }
        if (status == 1) {
            Logger.debug("BaseActivity", "not login, close the activity");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // The close receiver is created and registered once, guarded by its field, and
        // unregistered in onDestroy; it listens for the CLOSE_SDK_ALL_ACTIVITIES broadcast.
        if (this.closeSdkReceiver == null) {
            this.closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, intentFilter);
        }

        // The account name is re-read on every resume; with no signed-in user the screen closes
        // before any view is bound.
        if ("com.lenovo.lsf.user".equals(getPackageName())) {
            this.curAccountName = AuthInfoBuilder.getUserName(this);
        } else {
            this.curAccountName = NormalSingleUserAuth.getUserName(this);
        }
        if (this.curAccountName == null) {
            Logger.debug(TAG, "curAccountName == null");
            finish();
            return;
        }

        // Views are looked up and listeners attached again on each resume, after the account
        // check.
        this.backButton = (ImageButton) findViewById(ResourceHelper.getId(this, "id", "base_title_imb"));
        this.backButton.setOnClickListener(this);
        this.safeRateView = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_account_saferate"));
        this.safeRateTipsView = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_account_saferate_tips"));
        this.safeLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_account_safe"));

        this.accountLogo = (ImageView) findViewById(ResourceHelper.getId(this, "id", "account_logo"));
        this.accountLogo.setOnClickListener(this);
        this.aliasView = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_alias"));
        this.accountView = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_account"));

        // Applies the same masking as maskAccountName, so a domestic phone account such as
        // 13812345678 is shown as 138****5678.
        String str = this.curAccountName;
        try {
            if (!str.contains("@") && !NetworkUtil.isOverseas(this)) {
                str = str.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            }
        } catch (Exception unused) {
        }
        this.accountView.setText(str);

        this.h5InfoView = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_account_h5_info"));
        this.h5InfoView.setOnClickListener(this);
        this.activationTextView = (TextView) findViewById(ResourceHelper.getId(this, "id", "btn_activate"));
        this.activationTextView.setOnClickListener(this);

        this.safePhoneLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_info_safephone"));
        this.safePhoneLayout.setOnClickListener(this);
        this.safePhoneSubtext = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_safephone_subtitle"));
        this.safePhoneState = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_safephone_state"));
        this.safeMailLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_info_safemail"));
        this.safeMailLayout.setOnClickListener(this);
        this.safeMailSubText = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_safemail_subtitle"));
        this.safeMailState = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_safemail_state"));
        this.changepwdLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_info_changepwd"));
        this.changepwdLayout.setOnClickListener(this);
        TextView textView5 = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_changepwd_subtitle"));
        TextView textView6 = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_changpwd_state"));
        this.realNameLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_info_realname"));
        this.realNameLayout.setOnClickListener(this);
        TextView textView7 = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_realname_subtitle"));
        this.realNameState = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_realname_state"));
        this.changeGoImageView = (ImageView) findViewById(ResourceHelper.getId(this, "id", "iv_toNext"));
        this.guardLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_info_guard"));
        this.guardLayout.setOnClickListener(this);
        this.guardHighlight = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_guard_highlight"));
        this.guardState = (TextView) findViewById(ResourceHelper.getId(this, "id", "tv_guard_state"));
        this.moreLayout = (RelativeLayout) findViewById(ResourceHelper.getId(this, "id", "rl_info_morethings"));
        this.moreLayout.setOnClickListener(this);
        this.logoutBtn = (Button) findViewById(ResourceHelper.getId(this, "id", "bt_logout"));
        this.logoutBtn.setOnClickListener(this);
        // Overseas sessions or disabled phone login hide the real-name and phone rows; otherwise,
        // disabled mail login hides the mail row. When neither login type is enabled, the phone
        // and mail rows are shown again, even overseas, while the real-name row stays hidden.
        if (NetworkUtil.isOverseas(this)) {
            this.realNameLayout.setVisibility(View.GONE);
            this.safePhoneLayout.setVisibility(View.GONE);
        } else if (!this.lenovoSetBean.login_coo_phone) {
            this.realNameLayout.setVisibility(View.GONE);
            this.safePhoneLayout.setVisibility(View.GONE);
        } else if (!this.lenovoSetBean.login_coo_mail) {
            this.safeMailLayout.setVisibility(View.GONE);
        }
        if (!this.lenovoSetBean.login_coo_phone && !this.lenovoSetBean.login_coo_mail) {
            this.safeMailLayout.setVisibility(View.VISIBLE);
            this.safePhoneLayout.setVisibility(View.VISIBLE);
        }
        // Overseas sessions also drop the guard row and the security rating block.
        if (NetworkUtil.isOverseas(this)) {
            this.guardLayout.setVisibility(View.GONE);
            this.safeLayout.setVisibility(View.GONE);
        }
        // Offline, the screen stops after the error: no task starts and the cached name is not
        // applied.
        if (!ResourceHelper.isNetworkAvailable(this)) {
            ResourceHelper.showNetworkError(this);
            return;
        }
        // Account loading runs for every session, while the info and deputy tasks run only for
        // domestic sessions; each starts only while its field is null, so a later resume does not
        // start a second copy while one is held.
        if (this.accountLoadTask == null) {
            (this.accountLoadTask = new AccountLoadTask(this, null)).execute(new Void[0]);
        }
        if (!NetworkUtil.isOverseas(this) && this.infoLoadTask == null) {
            (this.infoLoadTask = new InfoLoadTask(this, null)).execute(new Void[0]);
        }
        if (!NetworkUtil.isOverseas(this) && this.deputyInfoTask == null) {
            (this.deputyInfoTask = new DeputyInfoTask(this, null)).execute(new Void[0]);
        }
        // The portrait cache thread has no guard field, so it starts on every online resume while
        // avatars are enabled.
        if (this.showAvatar) {
            Logger.info(TAG, "loadCachePortrait");
            new Thread(new CachePortraitRunnable(this)).start();
        }
        this.preferenceStore = new PreferenceStore(this);
        String a2 = NormalSingleUserAuth.getUserId(this);
        String a3 = this.preferenceStore.getString(this, "Userid", "");
        this.nickName = this.preferenceStore.getString(this, "nick_name", "");
        this.firstName = this.preferenceStore.getString(this, "firstname", "");
        // the cached name is shown only when it belongs to the signed-in user
        if (!NetworkUtil.isOverseas(this)) {
            // Domestic sessions show the stored nick name and overseas sessions the stored first
            // name. For example, stored Userid 1001 with current id 1001 shows it, while an empty
            // current id or a mismatch leaves the alias view unchanged.
            if (!TextUtils.isEmpty(this.nickName) && !TextUtils.isEmpty(a2) && a2.equals(a3)) {
                this.aliasView.setText(this.nickName);
            }
        } else if (!TextUtils.isEmpty(this.firstName) && !TextUtils.isEmpty(a2) && a2.equals(a3)) {
            this.aliasView.setText(this.firstName);
        }
        // The bind and status checks start on each online resume when no earlier task is held; the
        // portrait sync also needs avatars to be enabled.
        if (this.bindCheckTask == null) {
            (this.bindCheckTask = new BindCheckTask(this, null)).execute(new Void[0]);
        }
        if (this.statusCheckTask == null) {
            (this.statusCheckTask = new StatusCheckTask(this, null)).execute(new Void[0]);
        }
        if (this.portraitSyncTask == null && this.showAvatar) {
            (this.portraitSyncTask = new PortraitSyncTask(this, null)).execute(new Void[0]);
        }
    }
}

/*
 * Static helpers for the client's UI and session code: dp/sp-to-pixel conversion, display strings
 * for language tags, byte sizes and folder paths, network-state checks, permission checks on a
 * login session, IP address classification, and dialog and re-login handling. Several helpers read
 * the application context from MyApplication, and the re-login path uses the LoginManage and CMAPI
 * singletons. reStartLoginMemenet posts reLoginIfDisconnected to the calling thread's looper after
 * 5 seconds. That method may call CMAPI login, whose callback hands its error number to
 * onLoginFailed, which disconnects and returns the user to LoginActivity.
 */
package com.lenovo.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.ConnectType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.start.LoginActivity;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.lenovo.tv.widget.dialog.baseDialog.DialogGravity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.RealtimeInfo;

public class Utils {

  /**
   * Reads density from the application context; adding 0.5 before the int cast rounds positive
   * results half up, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
   */
  public static int dip2Px(float dpValue) {
    final float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Same rounding as the one-argument form, but density comes from the given context.
   */
  public static int dip2Px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Case-sensitive substring matching in a fixed order, and the first hit wins, so "zho-Hans" maps
   * to R.string.chi and a tag holding both "中" and "粤" also yields chi; "ENG" matches nothing.
   * Null, empty or unmatched input gives "".
   */
  public static String abbrToStr(String abbr) {
    if (TextUtils.isEmpty(abbr)) {
      return "";
    } else if (abbr.contains("chs")
            || abbr.contains("cht")
            || abbr.contains("chi")
            || abbr.contains("zho")
            || abbr.contains("国")
            || abbr.contains("汉")
            || abbr.contains("中")) {
      return MyApplication.getContext().getString(R.string.chi);
    } else if (abbr.contains("粤")) {
      return MyApplication.getContext().getString(R.string.can);
    } else if (abbr.contains("eng") || abbr.contains("enu") || abbr.contains("英")) {
      return MyApplication.getContext().getString(R.string.eng);
    } else if (abbr.contains("jpn") || abbr.contains("日")) {
      return MyApplication.getContext().getString(R.string.jpn);
    } else if (abbr.contains("kor") || abbr.contains("韩")) {
      return MyApplication.getContext().getString(R.string.kor);
    } else if (abbr.contains("rus") || abbr.contains("俄")) {
      return MyApplication.getContext().getString(R.string.rus);
    } else if (abbr.contains("tha") || abbr.contains("泰")) {
      return MyApplication.getContext().getString(R.string.tha);
    } else if (abbr.contains("deu") || abbr.contains("德")) {
      return MyApplication.getContext().getString(R.string.deu);
    } else if (abbr.contains("esp") || abbr.contains("西")) {
      return MyApplication.getContext().getString(R.string.esp);
    } else if (abbr.contains("ita") || abbr.contains("意")) {
      return MyApplication.getContext().getString(R.string.ita);
    } else if (abbr.contains("dan") || abbr.contains("丹")) {
      return MyApplication.getContext().getString(R.string.dan);
    } else if (abbr.contains("fra") || abbr.contains("法")) {
      return MyApplication.getContext().getString(R.string.fra);
    }
    return "";
  }

  /**
   * Null session gives true and admin gives false. With feature and info present, the result is
   * true only when the external permission is exactly "-" and the version number is at least
   * 5020601 or isPermInfo holds. Missing feature or info gives true. parseInt throws
   * NumberFormatException if getVerNo is not a decimal integer.
   */
  public static boolean checkExternalN(LoginSession session) {
    if (session == null) {
      return true;
    }
    if (session.isAdmin()) {
      return false;
    }
    if (session.getDeviceFeature() != null && session.getDeviceInfo() != null) {
      if ((Integer.parseInt(session.getDeviceInfo().getVerNo()) < 5020601 && !session.getDeviceFeature().isPermInfo())
              || !"-".equals(session.getDeviceInfo().getExternalPerm())) {
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * Null session gives false and admin gives true. Otherwise true only when the external
   * permission is exactly "rw" and the version is at least 5020601 or isPermInfo holds. Missing
   * feature or info also gives true. Example: version 5020600, isPermInfo false, permission "rw"
   * gives false.
   */
  public static boolean checkExternalRw(LoginSession session) {
    if (session == null) {
      return false;
    }
    if (session.isAdmin()) {
      return true;
    }
    if (session.getDeviceFeature() != null && session.getDeviceInfo() != null) {
      if ((Integer.parseInt(session.getDeviceInfo().getVerNo()) >= 5020601 || session.getDeviceFeature().isPermInfo())
              && "rw".equals(session.getDeviceInfo().getExternalPerm())) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Unlike the other checks this one ignores the version number: true when private permissions are
   * enabled and the private permission is anything but "rw", including null.
   */
  public static boolean checkPrivateN(LoginSession session) {
    if (session == null) {
      return true;
    }
    if (session.isAdmin()) {
      return false;
    }
    if (session.getDeviceFeature() != null && session.getDeviceInfo() != null) {
      if (session.getDeviceFeature().isPrivatePermEnable()
              && !"rw".equals(session.getDeviceInfo().getPrivatePerm())) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Same structure as checkExternalN, but uses isPublicPermEnable and the public permission: true
   * only for exactly "-" with a new enough version or the feature enabled.
   */
  public static boolean checkPublicN(LoginSession session) {
    if (session == null) {
      return true;
    }
    if (session.isAdmin()) {
      return false;
    }
    if (session.getDeviceFeature() != null && session.getDeviceInfo() != null) {
      if ((Integer.parseInt(session.getDeviceInfo().getVerNo()) < 5020601 && !session.getDeviceFeature().isPublicPermEnable())
              || !"-".equals(session.getDeviceInfo().getPublicPerm())) {
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * True for a non-admin only when the public permission is exactly "rw" and the version is at
   * least 5020601 or public permissions are enabled; missing feature or info gives true.
   */
  public static boolean checkPublicRw(LoginSession session) {
    if (session == null) {
      return false;
    }
    if (session.isAdmin()) {
      return true;
    }
    if (session.getDeviceFeature() != null && session.getDeviceInfo() != null) {
      if ((Integer.parseInt(session.getDeviceInfo().getVerNo()) < 5020601 && !session.getDeviceFeature().isPublicPermEnable())
              || !"rw".equals(session.getDeviceInfo().getPublicPerm())) {
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * 格式化文件大小
   *
   * @param value 转换的字节数值
   * @return 转换后的文件大小
   */
  public static String formatSize(long value) {
    String strText;
    NumberFormat df1 = new DecimalFormat("0.0");
    NumberFormat df2 = new DecimalFormat("0.00");
    // Units step by powers of 1024; TB, GB and MB use two decimals, KB one, and smaller values
    // print raw bytes. For example, 1536 gives "1.5 KB" and 1572864 gives "1.50 MB". Negative
    // values fall into the bytes branch. DecimalFormat uses the default locale's decimal
    // separator.
    if (value >= (1024L * 1024L * 1024L * 1024)) {
      double v = (value / (1024d * 1024 * 1024 * 1024));
      strText = df2.format(v) + " TB";
    } else if (value >= (1024L * 1024L * 1024)) {
      double v = (value / (1024d * 1024 * 1024));
      strText = df2.format(v) + " GB";
    } else if (value >= (1024L * 1024)) {
      double v = (value / (1024d * 1024));
      strText = df2.format(v) + " MB";
    } else if (value >= 1024L) {
      double v = (value / 1024d);
      strText = df1.format(v) + " KB";
    } else {
      strText = value + " B";
    }
    return strText;
  }

  /**
   * get versionName
   *
   * @return current version name
   */
  public static String getAppVersion() {
    // Stays null when the package lookup throws, so callers must handle a null result.
    String appVersion = null;
    try {
      appVersion =
              MyApplication.getContext()
                      .getPackageManager()
                      .getPackageInfo(MyApplication.getContext().getPackageName(), 0)
                      .versionName;
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("Mp4Converter", "get current version toPath failed");
    }
    return appVersion;
  }

  /**
   * Drops one trailing separator, then keeps everything up to and including the last separator.
   * "/a/b/" becomes "/a/", "/a" becomes "/", and a name with no separator such as "abc" gives ""
   * because lastIndexOf returns -1. Null or empty input gives "/".
   */
  public static String getParentPath(String currentPath) {
    if (!TextUtils.isEmpty(currentPath)) {
      if (currentPath.endsWith(File.separator)) {
        currentPath = currentPath.substring(0, currentPath.length() - 1);
      }
      int index = currentPath.lastIndexOf(File.separator);
      return currentPath.substring(0, index + 1);
    } else {
      return "/";
    }
  }

  public static String getPhotoUrl(String url) {
    // Only a leading "native:/" prefix is rewritten to the fixed https base; other URLs pass
    // through unchanged, and a null url throws.
    if (url.startsWith("native:/")) {
      return url.replaceFirst("native:/", "https://nas.example");
    }
    return url;
  }

  /**
   * The root, "public/" and "group/" get fixed labels. Otherwise split drops trailing empty
   * strings, so "a/b/" gives "b" and "/a" gives "a", while "a/" splits into one element and is
   * returned unchanged. Null gives "".
   */
  public static String getShowName(String namePath) {
    if (namePath != null) {
      if (namePath.equals("/")) {
        return "我的空间";
      } else if (namePath.equals("public/")) {
        return "公共空间";
      } else if (namePath.equals("group/")) {
        return "群组空间";
      } else if (namePath.equals("group/")) {
        return "群组空间";
      } else if (namePath.equals("group/")) {
        return "群组空间";
      }
      String[] split = namePath.split("/");
      if (split.length >= 2) return split[split.length - 1];
      return namePath;
    }
    return "";
  }

  /**
   * Reads the default display's metrics: width in pixels when isHor is true, height otherwise.
   */
  public static int getWindowsSize(Activity activity, boolean isHor) {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    if (isHor) {
      return dm.widthPixels;
    } else {
      return dm.heightPixels;
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; the package URI opens this
   * app's system details page.
   */
  public static void gotoAppDetailsSettings(Context context) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    intent.setData(uri);
    context.startActivity(intent);
  }

  public static boolean isDebug() {
    try {
      ApplicationInfo info =
              MyApplication.getContext()
                      .getApplicationInfo();
      // Tests the FLAG_DEBUGGABLE bit of the installed application; any exception falls through to
      // false.
      return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public static boolean isNetworkAvailable(Context context) {

    // Uses the application context to obtain the service; true only when an active network exists
    // and reports itself available.
    ConnectivityManager cm =
            (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    } else {
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();

      // if has network
      if (networkInfo != null && networkInfo.isAvailable()) {
        return true;
      }
    }
    return false;
  }

  public static boolean isWifi(Context context) {
    // No null guards: a null context or missing service throws here. isWifiAvailable makes the
    // same check but returns false in those cases.
    ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  public static boolean isWifiAvailable(Context context) {
    if (context == null) return false;
    // Any exception is printed and the method returns false.
    try {
      ConnectivityManager connectivityManager =
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
      if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  // login failure
  private static void onLoginFailed(Activity activity, final int err_no) {
    // Disconnects CMAPI before opening LoginActivity; finish() removes the current activity from
    // the back stack.
    LogUtils.d("Utils", "login failed errNo = " + err_no);
    CMAPI.getInstance().disconnect();
    Intent intent = new Intent(activity, LoginActivity.class);
    activity.startActivity(intent);
    activity.finish();
  }

  // logs in again when the connection is down or relayed and a network is available
  private static void reLoginIfDisconnected(Activity activity) {
    RealtimeInfo realtimeInfo = CMAPI.getInstance().getRealtimeInfo();
    LoginSession session = LoginManage.getInstance().getLoginSession();
    // Requires a session whose user has not logged out and a CMAPI status of 4 or 1. getUserInfo()
    // must be non-null. When no network is available nothing happens and no retry is scheduled.
    if (session != null
            && !session.getUserInfo().getLogout()
            && (realtimeInfo.getCurrentStatus() == 4
            || realtimeInfo.getCurrentStatus() == 1)) {
      if (Utils.isNetworkAvailable(activity)) {
        LogUtils.d("Utils", " do login memenet ");
        // An empty stored account falls back to disconnecting and opening the login screen, as
        // onLoginFailed does. Otherwise login is called with the stored account and an empty
        // second argument, and the callback's error number goes to onLoginFailed.
        String account = CMAPI.getInstance().getBaseInfo().getAccount();
        if (EmptyUtils.isEmpty(account)) {
          CMAPI.getInstance().disconnect();
          Intent intent = new Intent(activity, LoginActivity.class);
          activity.startActivity(intent);
          activity.finish();
        } else {
          CMAPI.getInstance().login(account, "", errNo -> onLoginFailed(activity, errNo));
        }
      }
    }
  }

  /**
   * The action is ignored; this serves as the neutral-button handler in showNoPermDialog.
   */
  public static void dismissDialog(TvDialog dialog, DialogAction action) {
    dialog.dismiss();
  }

  public static void reStartLoginMemenet(Activity activity) {
    // Looper.myLooper() returns null on a thread without a looper, so this must run on a looper
    // thread such as the main thread. The activity stays referenced until the delayed task runs.
    Handler handler = new Handler(Looper.myLooper());
    handler.postDelayed(() -> reLoginIfDisconnected(activity), 5000);
  }

  public static void showNoPermDialog(final MyBaseActivity activity, int id) {
    // Hides any loading indicator first. The dialog then blocks outside touches and back presses,
    // so only the confirm button closes it; id is a string resource for the message.
    activity.dismissLoading();
    new TvDialog.Builder(activity)
            .title(R.string.tips)
            .content(id)
            .contentGravity(DialogGravity.CENTER)
            .neutral(R.string.confirm)
            .setTouchCancelable(false)
            .setCancelable(false)
            .onNeutral((dialog, action) -> dismissDialog(dialog, action))
            .show();
  }

  public static int spToPx(int sp) {
    // scaledDensity includes the user's font scale, so text sizes follow the system setting;
    // rounding matches dip2Px.
    final float scale = MyApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
    return (int) (sp * scale + 0.5f);
  }

  /**
   * 验证ip地址合法性
   */
  public static ConnectType validIPAddressAll(String ipAddress) {
    if (!ipAddress.contains(".") && !ipAddress.contains(":")) {
      return ConnectType.UNKNOWN;
    } else {
      if (ipAddress.contains(".")) {

        // Needed because split drops trailing empty strings: "1.2.3.4." would otherwise split into
        // four valid parts.
        if (ipAddress.endsWith(".")) {
          return ConnectType.UNKNOWN;
        }
        String[] ip = ipAddress.split("\\.");
        if (ip.length != 4) {
          return ConnectType.UNKNOWN;
        }
        for (int i = 0; i < 4; i++) {
          if (ip[i].length() == 0 || ip[i].length() > 3) {
            return ConnectType.UNKNOWN;
          }
          for (int j = 0; j < ip[i].length(); j++) {
            if (ip[i].charAt(j) < '0' || ip[i].charAt(j) > '9') {
              return ConnectType.UNKNOWN;
            }
          }
          if (Integer.valueOf(ip[i]) > 255 || (ip[i].length() >= 2 && String.valueOf(ip[i]).startsWith("0"))) {
            return ConnectType.UNKNOWN;
          }
        }
        return ConnectType.P2P_IPV4;
      } else if (ipAddress.contains(":")) {

        // A single trailing colon is rejected, but an address ending in "::" such as "fe80::" is
        // allowed.
        if (ipAddress.endsWith(":") && !ipAddress.endsWith("::")) {
          return ConnectType.UNKNOWN;
        }
        // Looks for a second "::" after the first; more than one compression is rejected.
        if (ipAddress.indexOf("::") != -1
                && ipAddress.indexOf("::", ipAddress.indexOf("::") + 2) != -1) {
          return ConnectType.UNKNOWN;
        }
        if (ipAddress.contains("::")) {

          // The compressed part leaves empty strings that are skipped when counting groups, and at
          // most 7 real groups may remain. "2001:db8::1" splits into "2001", "db8", "" and "1",
          // giving 3 groups. "::" alone splits into an empty array and fails the length test.
          String[] ip = ipAddress.split(":");
          int groups = 0;
          for (String group : ip) {
            if (!group.equals("")) {
              groups++;
            }
          }
          if (groups > 7 || ip.length < 1) {
            return ConnectType.UNKNOWN;
          }

          for (int i = 0; i < ip.length; i++) {
            if (ip[i].equals("")) {
              continue;
            }
            // Each non-empty group must have at most four hexadecimal digits, upper or lower case.
            if (ip[i].length() > 4) {
              return ConnectType.UNKNOWN;
            }
            for (int j = 0; j < ip[i].length(); j++) {
              if ((ip[i].charAt(j) < '0' || ip[i].charAt(j) > '9')
                      && !(ip[i].charAt(j) >= 'A' && ip[i].charAt(j) <= 'F')
                      && !(ip[i].charAt(j) >= 'a' && ip[i].charAt(j) <= 'f')) {
                return ConnectType.UNKNOWN;
              }
            }
          }
          return ConnectType.P2P_IPV6;
        } else if (!ipAddress.contains("::")) {
          // Without compression, the address must split into exactly 8 groups, each of at most
          // four hexadecimal digits.
          String[] ip = ipAddress.split(":");
          if (ip.length != 8) {
            return ConnectType.UNKNOWN;
          }
          for (int i = 0; i < ip.length; i++) {
            if (ip[i].length() > 4)
              return ConnectType.UNKNOWN;
            for (int j = 0; j < ip[i].length(); j++) {
              if ((ip[i].charAt(j) < '0' || ip[i].charAt(j) > '9')
                      && !(ip[i].charAt(j) >= 'A' && ip[i].charAt(j) <= 'F')
                      && !(ip[i].charAt(j) >= 'a' && ip[i].charAt(j) <= 'f'))
                return ConnectType.UNKNOWN;
            }
          }
          return ConnectType.P2P_IPV6;
        }
        return ConnectType.UNKNOWN;
      } else {
        return ConnectType.UNKNOWN;
      }
    }
  }
}

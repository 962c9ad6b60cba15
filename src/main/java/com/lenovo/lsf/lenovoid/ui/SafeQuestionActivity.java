package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.DialogHelper;
import com.lenovo.lsf.lenovoid.utility.LanguageUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public class SafeQuestionActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Created with the activity and never replaced, so getWebViewClient returns the same instance
   * each time.
   */
  private final WebViewClient webViewClient = new SafeQuestionWebViewClient(this);
  private WebView webView;
  private STInfo stInfo;
  private boolean isModify;
  private String currentAccount;
  private String verifyCode;
  private String primaryType;
  private String selectType;
  private boolean isSubuser;
  private ImageView backImage;
  private SafeQuestionTask safeQuestionTask;

  public static STInfo getStInfo(SafeQuestionActivity activity)
  {
    return activity.stInfo;
  }

  public static STInfo setStInfo(SafeQuestionActivity activity, STInfo info)
  {
    activity.stInfo = info;
    return info;
  }

  public static SafeQuestionTask setSafeQuestionTask(SafeQuestionActivity activity, SafeQuestionTask task)
  {
    activity.safeQuestionTask = task;
    return task;
  }

  /**
   * The secret is URL-encoded as UTF-8; if encoding throws, the exception is logged and the raw
   * value is used. stInfo must already be set through setStInfo, because its token is read in both
   * branches.
   */
  public static String buildUrl(SafeQuestionActivity activity, String paramString)
  {
    try
    {
      paramString = URLEncoder.encode(paramString, "utf-8");
    } catch (Exception localException) {
      Logger.info("SafeQuestionActivity", localException.toString());
    }
    String baseUrl = ResourceHelper.getBaseUrl(activity) + "wauthen2/sdk/select?";
    String oversea = NetworkUtil.isOversea(activity) ? "1" : "0";
    StringBuilder localStringBuilder = new StringBuilder(baseUrl);
    String select = "select=";
    // In modify mode the query ends at secret. Otherwise verifycode and primarytype follow, so a
    // sub-user outside modify mode gets select=question and ends with primarytype=0.
    if (activity.isModify)
    {
        localStringBuilder.append(select + activity.selectType + "&lpsust=" + activity.stInfo.getSt() + "&realm=sdk-realm.example&lang=" + LanguageUtil.getLanguage(activity) + "&oversea=" + oversea + "&packagename=" + activity.getPackageName() + "&secret=" + paramString);
    }
    else
    {
        localStringBuilder.append(select + activity.selectType + "&lpsust=" + activity.stInfo.getSt() + "&realm=sdk-realm.example&lang=" + LanguageUtil.getLanguage(activity) + "&oversea=" + oversea + "&packagename=" + activity.getPackageName() + "&secret=" + paramString + "&verifycode=" + activity.verifyCode + "&primarytype=" + activity.primaryType);
    }
    paramString = localStringBuilder.toString();
    // the query carries the session token and the secret, so only the base is logged
    Logger.info("SafeQuestionActivity", "url:" + baseUrl);
    return paramString;
  }

  /**
   * Resolves paramString as a string resource name for the message, offers lenovouser_btn_ok as
   * the only button, and hands paramBoolean to ErrorDialogListener.
   */
  private void showErrorDialog(String paramString, boolean paramBoolean)
  {
      DialogHelper.showDialog(this, null, ResourceHelper.getResId(this, "string", paramString), null, ResourceHelper.getResId(this, "string", "lenovouser_btn_ok"), -1, false, new ErrorDialogListener(this, paramBoolean), false, true);
  }

  public static WebViewClient getWebViewClient(SafeQuestionActivity activity)
  {
    return activity.webViewClient;
  }

  // parses the "<package>.h5info://key=value&..." callback sent by the page
  public static void handleCallback(SafeQuestionActivity activity, String url)
  {
    String query = url.substring((activity.getPackageName() + ".h5info://").length());
    try
    {
      HashMap<String, String> params = new HashMap<>();
      String[] pairs = query.split("&");
      if (pairs != null)
      {
        for (int n = 0; n < pairs.length; n++)
        {
          // Only pair[1] is kept, so a value is cut at a second '=', and a key without a value is
          // skipped: "code=200&flag" gives {code=200}. Keys are trimmed but values are not, and a
          // repeated key keeps its last value.
          String[] pair = pairs[n].split("=");
          if (pair != null && pair.length > 1)
            params.put(pair[0].trim(), pair[1]);
        }
      }
      String code = params.get("code");
      if (code != null)
      {
        Logger.debug("SafeQuestionActivity", "code:" + code);
        // Any code containing 200 counts as success, for example "200" or "0200". Success sets
        // result -1 (RESULT_OK), closes the DialogHelper dialog and finishes, showing the save
        // toast only outside modify mode.
        if (code.contains("200"))
        {
          if (!activity.isModify)
            Toast.makeText(activity, ResourceHelper.getResId(activity, "string", "common_save_success"), Toast.LENGTH_SHORT).show();
          activity.setResult(-1);
          DialogHelper.dismissDialog();
          activity.finish();
        }
        else
        {
          String errorKey;
          // Failure codes map to string resources. 0123 maps to error_wrong_answer and 0151 to
          // avatartoo_often, both passing false to the listener. 0140 maps to string_wrong_captcha
          // and any other code to lenovouser_login_error21, both passing true.
          if (!code.equals("0140"))
          {
            if (code.equals("0123"))
            {
              activity.showErrorDialog("error_wrong_answer", false);
              return;
            }
            if (code.equals("0151"))
            {
              activity.showErrorDialog("avatartoo_often", false);
              return;
            }
            errorKey = "lenovouser_login_error21";
          }
          else
          {
            errorKey = "string_wrong_captcha";
          }
          activity.showErrorDialog(errorKey, true);
        }
      }
      else
      {
        Logger.debug("SafeQuestionActivity", "code = null");
      }
    } catch (Exception localException) {
      Logger.info("SafeQuestionActivity", localException.toString());
    }
  }

  public static WebView getWebView(SafeQuestionActivity activity)
  {
    return activity.webView;
  }

  @Override
  public void onClick(View paramView)
  {
    if (paramView.getId() == ResourceHelper.getViewId(this, "id", "title_back"))
      finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getResId(this, "layout", "common_webview"));
    this.currentAccount = getIntent().getStringExtra("current_account");
    getIntent().getStringExtra("subUname");
    getIntent().getStringExtra("account");
    this.verifyCode = getIntent().getStringExtra("verifyCode");
    this.isSubuser = getIntent().getBooleanExtra("isSubuser", false);
    this.isModify = getIntent().getBooleanExtra("modify", false);
    if (this.currentAccount == null)
      finish();
    // primaryType is "0" for sub-users and "1" otherwise; buildUrl sends it only outside modify
    // mode.
    if (this.isSubuser)
    {
      Logger.info("SafeQuestionActivity", "辅助账号");
      this.primaryType = "0";
    }
    else
    {
      Logger.info("SafeQuestionActivity", "主账号");
      this.primaryType = "1";
    }
    this.selectType = this.isModify ? "answer" : "question";
    this.backImage = ((ImageView)findViewById(ResourceHelper.getViewId(this, "id", "title_back")));
    this.backImage.setOnClickListener(this);
    this.webView = ((WebView)findViewById(ResourceHelper.getViewId(this, "id", "webview")));
    if (!isActivityValid())
      finish();
    WebSettings localWebSettings = this.webView.getSettings();
    // JavaScript stays on for the page, while file access, DOM storage, database and app cache are
    // off and form passwords are not saved.
    localWebSettings.setJavaScriptEnabled(true);
    localWebSettings.setUseWideViewPort(true);
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setSavePassword(false);
    localWebSettings.setAllowFileAccess(false);
    localWebSettings.setAllowFileAccessFromFileURLs(false);
    localWebSettings.setAllowUniversalAccessFromFileURLs(false);
    localWebSettings.setDomStorageEnabled(false);
    localWebSettings.setDatabaseEnabled(false);
    localWebSettings.setAppCacheEnabled(false);
    // The guard keeps a task already stored through setSafeQuestionTask from being started a
    // second time.
    if (this.safeQuestionTask == null)
    {
      this.safeQuestionTask = new SafeQuestionTask(this);
      this.safeQuestionTask.execute(new String[0]);
    }
  }

  @Override
  public void onDestroy()
  {
    // Cancelling with interruption lets a still-running task stop, and clearing the field drops
    // the activity's reference to it.
    super.onDestroy();
    if (this.safeQuestionTask != null)
    {
      this.safeQuestionTask.cancel(true);
      this.safeQuestionTask = null;
    }
  }
}

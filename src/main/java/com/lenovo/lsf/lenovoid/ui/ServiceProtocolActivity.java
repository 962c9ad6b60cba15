/*
 * Shows either the privacy page or the service-rules page in a WebView with JavaScript and local
 * storage turned off. onCreate picks the page by whether a "protocol" extra is present, sets the
 * matching title and starts a ServiceProtocolTask. The static buildUrl turns the app's language
 * tag into a path segment and returns the page address. Along the way it stores the address and
 * the parsed language parts in the activity's fields. onDestroy cancels the task if it has not
 * already been cancelled.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.LanguageUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;

public class ServiceProtocolActivity extends BaseActivity implements View.OnClickListener
{
  private WebView webView;
  private final WebViewClient webViewClient = new ServiceProtocolWebViewClient(this);
  private ImageView backImage;
  private TextView titleText;
  private ServiceProtocolTask protocolTask;
  private String languageCode;
  private String countryCode;
  private String[] languageParts;
  private String pageType;
  private String url;

  public static ServiceProtocolTask setProtocolTask(ServiceProtocolActivity activity, ServiceProtocolTask task)
  {
    activity.protocolTask = task;
    return task;
  }

  /**
   * The language tag is split on '-': "zh-CN" yields "zh", "en-US" yields "en-US", and a tag
   * without '-', such as "fr", yields "us". Only the language part is lowercased, so "ZH-CN" gives
   * "zh" while "zh-cn" stays "zh-cn".
   */
  public static String buildUrl(ServiceProtocolActivity activity)
  {
    activity.url = ResourceHelper.getBaseUrl(activity);
    String str1 = LanguageUtil.getLanguage(activity.getApplicationContext());
    String languageMessage = "ServiceProtocolActivity:language--" + str1;
    if (Logger.debugEnabled)
      Logger.debug("AccountSdk", languageMessage);
    activity.languageParts = str1.split("-");
    String lengthMessage = "ServiceProtocolActivity:split length:" + activity.languageParts.length;
    if (Logger.debugEnabled)
      Logger.debug("AccountSdk", lengthMessage);
    if (activity.languageParts.length > 1)
    {
      activity.languageCode = activity.languageParts[0].toLowerCase();
      activity.countryCode = activity.languageParts[1];
      if (activity.languageCode.equals("zh") && activity.countryCode.equals("CN"))
        activity.languageCode = "zh";
      else
        activity.languageCode = (activity.languageCode + "-" + activity.countryCode);
      Logger.debug("ServiceProtocolActivity", "ServiceProtocolActivity:city--" + activity.languageCode);
    }
    else
    {
      activity.languageCode = "us";
    }
    // The tag goes into a fixed document path ending in privacy.html or rule.html; if pageType is
    // neither value, the base URL from ResourceHelper is returned unchanged.
    if ("privacy".equals(activity.pageType))
    {
      String str2 = "https://docs.example/staticid/" + activity.languageCode + "/privacy.html";
      activity.url = str2;
    }
    else if ("protocol".equals(activity.pageType))
      activity.url = ("https://docs.example/staticid/" + activity.languageCode + "/rule.html");
    Logger.info("ServiceProtocolActivity", activity.url);
    return activity.url;
  }

  public static WebViewClient getWebViewClient(ServiceProtocolActivity activity)
  {
    return activity.webViewClient;
  }

  public static WebView getWebView(ServiceProtocolActivity activity)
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
    setContentView(ResourceHelper.getResId(this, "layout", "activity_serviceprotocol"));
    // Any value of the protocol extra, even an empty string, selects the rules page; only a
    // missing extra selects privacy.
    this.pageType = getIntent().getStringExtra("protocol") == null ? "privacy" : "protocol";
    this.webView = ((WebView)findViewById(ResourceHelper.getViewId(this, "id", "webview")));
    this.backImage = ((ImageView)findViewById(ResourceHelper.getViewId(this, "id", "title_back")));
    this.backImage.setOnClickListener(this);
    WebSettings localWebSettings = this.webView.getSettings();
    // The document pages load with JavaScript, file access, storage, wide viewport and overview
    // mode all off.
    localWebSettings.setJavaScriptEnabled(false);
    localWebSettings.setSavePassword(false);
    localWebSettings.setAllowFileAccess(false);
    localWebSettings.setAllowFileAccessFromFileURLs(false);
    localWebSettings.setAllowUniversalAccessFromFileURLs(false);
    localWebSettings.setUseWideViewPort(false);
    localWebSettings.setLoadWithOverviewMode(false);
    localWebSettings.setDomStorageEnabled(false);
    localWebSettings.setDatabaseEnabled(false);
    localWebSettings.setAppCacheEnabled(false);
    localWebSettings.setAllowFileAccess(false);
    this.titleText = ((TextView)findViewById(ResourceHelper.getViewId(this, "id", "tv_item_title")));
    TextView localTextView;
    // The title follows the same pageType choice as the URL, so the heading and the loaded page
    // match.
    if ("privacy".equals(this.pageType))
    {
      localTextView = this.titleText;
      localTextView.setText(ResourceHelper.getResId(this, "string", "lenovouser_userinfo_privacy"));
    }
    else if ("protocol".equals(this.pageType))
    {
      localTextView = this.titleText;
      localTextView.setText(ResourceHelper.getResId(this, "string", "lenovouser_userinfo_registerlegalt"));
    }
    // -1 is 0xFFFFFFFF, opaque white, used as the window background behind the page.
    getWindow().setBackgroundDrawable(new ColorDrawable(-1));
    // Started on every onCreate without a null check; the empty Void array only fills the varargs
    // of execute.
    this.protocolTask = new ServiceProtocolTask(this, null);
    this.protocolTask.execute(new Void[0]);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.protocolTask != null)
    {
      // cancel(true) is skipped for a task that is already cancelled, and the field is cleared in
      // either case.
      if (!this.protocolTask.isCancelled())
        this.protocolTask.cancel(true);
      this.protocolTask = null;
    }
  }
}

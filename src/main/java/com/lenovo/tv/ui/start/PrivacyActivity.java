/*
 * Shows the privacy terms page in a WebView with an agree button, and moves on to LoginActivity
 * once the user agrees. init builds the views and registers a network listener, which onDestroy
 * removes. The page loads at start only if a network is up; otherwise the listener loads it once
 * connectivity returns. Agreeing by the button, by a click on the WebView, or by releasing the
 * centre D-pad key inside it stores that the privacy guide is no longer needed, opens login and
 * finishes this screen.
 */
package com.lenovo.tv.ui.start;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.lenovo.tv.R;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Description: 用户隐私条款
 */
public class PrivacyActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = PrivacyActivity.class.getSimpleName();
    private TextView mAgreeBtn;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean isShowLoading = false;


    @Override
    public Resources getResources() {

        // Applies AutoSize's global density conversion on each resource lookup before the
        // resources are returned.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));

        return super.getResources();

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_privacy;
    }

    @Override
    public void init() {
        initViews();
        initNetWorkListener(mNetworkListener);
    }

    private void initViews() {
        //同意
        mAgreeBtn = (TextView) $(R.id.btn_agree, this);
        // The agree button takes focus first, so a centre press agrees at once without moving
        // focus.
        mAgreeBtn.requestFocus();
        LinearLayout layout = (LinearLayout) $(R.id.layout_web_view);
        // When focused, the button uses the right-hand button background with white text; when
        // unfocused, it uses the left-hand background with the main text colour.
        mAgreeBtn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mAgreeBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_bg_tv_dialog_button_right));
                mAgreeBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                mAgreeBtn.setTextColor(ContextCompat.getColor(this, R.color.text_main_color));
                mAgreeBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_bg_tv_dialog_button_left));
            }
        });
        mProgressBar = (ProgressBar) $(R.id.progressbar);
        mWebView = (WebView) $(R.id.web_view, this);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // WebView focus is shown on its enclosing layout, which gets the rounded grid background
        // while focused and a transparent one otherwise; both drawables are looked up again on
        // each focus change.
        mWebView.setOnFocusChangeListener((v, hasFocus) -> {
            Drawable bg = hasFocus ? ContextCompat.getDrawable(this, R.drawable.bg_file_grid_radius) :
                    ContextCompat.getDrawable(this, R.color.transparent);
            layout.setBackground(bg);
        });
        // 移除JS接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");
        // Loads the page only when a network or Wi-Fi is available. Otherwise mWebView.getUrl()
        // stays null, and the network listener checks that to load the page later.
        if (Utils.isNetworkAvailable(this) || Utils.isWifiAvailable(this)) {//有网络
            mWebView.loadUrl("https://docs.example/doc/allowance.html");
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Only the release of the centre key agrees, and the event is still passed on to
                // the default handling afterwards.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    gotoLogin();
                }
                return super.shouldOverrideKeyEvent(view, event);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below API 26 each link is loaded by this WebView itself and reported as handled.
                // From API 26 on, returning false lets the WebView load the link normally.
                String url = String.valueOf(request.getUrl());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page has finished, so the loading indicator is dismissed and the bar
                // hidden; any lower value only sets isShowLoading.
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    isShowLoading = false;
                    dismissLoading();
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (!isShowLoading) {
                        isShowLoading = true;
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true claims the chooser request, but filePathCallback is never
                // invoked, so no file picker opens.
                return true;
            }

        });


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true); //设置DOM存储API功能是否可用
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        // LOAD_NO_CACHE bypasses the cache, so each load, including the reload from the network
        // listener, fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setNeedInitialFocus(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(false); //隐藏WebView控件
    }


    @Override
    public void onClick(View v) {
        // Both the agree button and the WebView are registered with this activity as click
        // listener, so a click on either one agrees.
        switch (v.getId()) {
            //同意
            case R.id.btn_agree:
            case R.id.web_view:
                gotoLogin();
                break;
            default:
                break;
        }
    }

    private void gotoLogin() {
        // The saved false value for isNeedPrivateGuide is what records the agreement; finish()
        // then removes this screen, so back from login does not return here.
        SharedPreferencesHelper.put("isNeedPrivateGuide", false);
        jumpActivity(LoginActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first moves focus from the WebView to the agree button, then steps back through the
        // WebView history, and closes the screen only when there is no history.
        if (mWebView.hasFocus()) {
            mAgreeBtn.requestFocus();
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNetWorkListener(mNetworkListener);
    }


    private final OnNetworkStateChangedListener mNetworkListener = new OnNetworkStateChangedListener() {
        @Override
        public void onChanged(boolean isConnected, boolean isWifiEnabled) {
            // A connection or Wi-Fi alone counts as online: the no-network dialog is dismissed,
            // and the page is loaded now if it never was. When offline, the dialog appears only
            // while this activity is not finishing and is in the foreground.
            if (isConnected || isWifiEnabled) {
                dismissNetWorkDialog();
                if (mWebView != null && mWebView.getUrl() == null) {
                    mWebView.loadUrl("https://docs.example/doc/allowance.html");
                }
            } else {
                if (!isFinishing() && AppManager.isForeground(PrivacyActivity.this))
                    showNoNetworkDialog();
            }
        }

        @Override
        public void onStatusConnection(int statusConnection, int currentStatusCode) {
            // Connection status changes are only logged and do not affect the page.
            LogUtils.d(TAG, "statusCode === " + statusConnection);
        }
    };
}

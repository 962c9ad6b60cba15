/*
 * Runs the first login screen of the account flow. It reports the outcome to a registered callback
 * and, inside one specific host package, also as an account-authenticator result. onCreate builds
 * one of two layouts chosen by NetworkUtil.isOverseas: an email-plus-password form, or a
 * phone-number form with a different set of third-party buttons, each trimmed further by the
 * lenovoSetBean switches. onClick validates input and either runs AccountLoginTask or starts a
 * sub-activity with a request code, and onActivityResult maps those codes back to setresult, which
 * notifies, sets the result and finishes. Third-party tokens arriving through onCreate or
 * onNewIntent are saved directly, sent to account binding, or handed to ThirdPartyLoginTask;
 * requestId and callbackinfo are static and so shared by every instance.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.ThirdLoginConfig;
import com.lenovo.lsf.lenovoid.data.ColorData;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ColorClickableSpan;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LanguageUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

/**
 * 登入页面主入口
 *
 */
public class PsLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives a single instance and is readable through getRequestId. It is
     * overwritten from the "rid" extra in onCreate and onNewIntent and forwarded as "rid" to every
     * sub-activity; an empty value in setresult and tongzhi selects the local account-info path.
     */
    private static String requestId;

    /**
     * Loaded from the "emails" string array resource in onCreate and handed out only through
     * getEmails.
     */
    private String[] emails;
    private String appkey;// 需要传递给ThirdPartyLoginTask用的参数
    /**
     * Third-party login values copied from intent extras in onCreate and onNewIntent. isBd picks
     * between saving the login, binding, or running ThirdPartyLoginTask, and lpsuTgt, ttl,
     * userName and userId feed tongzhi.
     */
    private String accesstoken;
    private String thirdname;
    private String email;
    private String userName;
    private String userId;
    private String isBd;
    private String lpsuTgt;

    /**
     * Read from the launching intent and passed on to each sub-activity; a third-party launch
     * overwrites it from the same extra.
     */
    private String appPackageName;

    /**
     * Read only in onCreate; onNewIntent leaves it unchanged, so a binding started from a new
     * intent still forwards the first value.
     */
    private String appSign;

    private ImageView back;
    private AutoCompleteTextView et_email;
    /**
     * Static listener told of cancellation in onBackPressed and then cleared; nothing in this
     * class assigns it.
     */
    private static OnAuthenListener authenListener;

    private TextView tv_register, find_password;
    private TextView tv_login_email;
    private TextView tv_privacy;//条款

    private Button showPW;
    /**
     * Whether the overseas password field currently shows plain text; flipped only by the
     * bt_showPW click.
     */
    private boolean isShow = false;
    /**
     * onClick starts a new AccountLoginTask only while this is null, so repeated taps cannot run
     * parallel logins until the field is cleared through setLoginTask or onDestroy.
     */
    private AccountLoginTask loginTask;
    /**
     * Same single-task rule for third-party login, enforced in startThirdLogin.
     */
    private ThirdPartyLoginTask thirdLoginTask;
    private ImageView iv_login_wechat;
    private ImageView iv_login_qq;
    private ImageView iv_login_sina;
    private ImageView iv_login_google;
    private ImageView iv_login_facebook;
    private TextView tv_account;
    private TextView tv_area_num;
    private ThirdLoginConfig thirdLoginConfig;
    private LinearLayout ll_other_login;
    private LinearLayout ll_third_login;
    private String ttl;
    private String inputName;
    private TextView tv_country;
    private ImageView iv_ringt_arrow;
    private RelativeLayout re_city_or_email;

    private RelativeLayout re_accountname_or_psw;

    private EditText et_login_or_psw_edit;
    private TextView isoCode;
    /**
     * Registered lazily in onResume and unregistered in onDestroy; the null check keeps it to one
     * registration per instance.
     */
    private CloseSdkReceiver closeSdkReceiver;

    /**
     * Time in milliseconds of the last click that isFastClick accepted.
     */
    private long mLastClickTime;
    private Button submitButton;
    /**
     * Set from the "CallPackageName" extra only when the intent carries extras; otherwise it stays
     * null and is forwarded as null.
     */
    private String callPackageName=null;

    /**
     * Static callback that gets the STInfo from setresult or the cancel result from onBackPressed.
     * Both paths clear it afterwards, so it fires at most once per registration.
     */
    private static OnSTInfoListener callbackinfo;

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are dropped before any id is checked. This
        // keeps the login button from starting two tasks or two sub-activities.
        if (isFastClick()) {
            return;
        }
        // Ids are resolved by resource name at run time, so each branch compares against a lookup;
        // a renamed id in the layout quietly stops matching.
        int id = v.getId();
        if (id == ResourceHelper.getIdentifier(this, "id", "title_back")) {// 返回键监听
            // The title-bar back arrow reports failure with the cancel code through setresult,
            // which also finishes. The hardware back key goes through onBackPressed instead.
            setresult(false, AuthInfoBuilder.buildSTInfo(false, "USS-C0001", null));
        } else if (id == ResourceHelper.getIdentifier(this, "id", "bt_login_next_or_login")) {// 下一步监听
            // Domestic layout. When only email login is enabled, the email field is checked and a
            // password login started. Otherwise the text in et_login_or_psw_edit must be a valid
            // phone number, and the phone page of PsLoginCommonActivity takes over.
            if (!NetworkUtil.isOverseas(this)) {
                if (lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone) {
                    inputName = et_email.getText().toString().trim();
                    String user_pwd = et_login_or_psw_edit.getText()
                            .toString();
                    if (!ResourceHelper.isValidEmail(inputName)) {
                        ResourceHelper.showEmailError(this);
                        return;
                    }
                    if (loginTask == null) {
                        loginTask = new AccountLoginTask(this,
                                null);
                        loginTask.execute();
                    }
                    return;
                }
                // The edit that holds the password overseas holds the phone number here. Its
                // trimmed text stays in inputName, which startLoginCommon forwards as "uName".
                inputName = et_login_or_psw_edit.getText().toString().trim();
                if (!ResourceHelper.isValidPhone(inputName)) {
                    ResourceHelper.showPhoneError(this);
                    return;
                }
                startLoginCommon("phone");
            } else {
                // Overseas, the network is checked before the email format, so an offline user
                // sees the network tip even with a malformed address.
                inputName = et_email.getText().toString().trim();
                String user_pwd = et_login_or_psw_edit.getText().toString();
                if (!ResourceHelper.checkNetwork(this)) {
                    ResourceHelper.showNetworkTip(this);
                    return;
                }
                if (!ResourceHelper.isValidEmail(inputName)) {
                    ResourceHelper.showEmailError(this);
                    return;
                }
                if (loginTask == null) {
                    loginTask = new AccountLoginTask(this, null);
                    loginTask.execute();
                }
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "tv_login_register")) {
            // Phone registration is chosen unless email is enabled and phone is not; with both
            // flags false it still goes to phone. The result comes back under request code 7.
            Intent register;
            if (lenovoSetBean.login_coo_phone || !lenovoSetBean.login_coo_mail) {
                register = new Intent(this, RegistByPhoneActivity.class);
            } else {
                register = new Intent(this, RegistByEmailActivity.class);
            }
            register.putExtra("rid", PsLoginActivity.requestId);
            register.putExtra("appPackageName", appPackageName);
            startActivityForResult(register, 7);
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_ringt_arrow")) {
            // Overseas the arrow shows the clear icon, so tapping it empties the email field; in
            // the domestic layout the tap does nothing.
            if (NetworkUtil.isOverseas(this)) {
                et_email.setText("");
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "bt_showPW")) {// 显示密码
            // In the domestic layout this button is hidden and carries the clear icon, so a click
            // only empties the phone field.
            if (!NetworkUtil.isOverseas(this)) {
                et_login_or_psw_edit.setText("");
                return;
            }
            // 129 and 144 are the text input class combined with the password and visible-password
            // variations. Each drawable name matches what the next tap will do.
            if (isShow) {
                et_login_or_psw_edit.setInputType(129);
                showPW.setBackgroundResource(ResourceHelper.getResourceId(
                        this, "drawable", "password_visible_icon"));
                isShow = false;
            } else {
                et_login_or_psw_edit.setInputType(144);
                showPW.setBackgroundResource(ResourceHelper.getResourceId(
                        this, "drawable", "password_invisible_icon"));
                isShow = true;
            }
            // Puts the cursor back at the end of the text after the input type change.
            et_login_or_psw_edit.setSelection(et_login_or_psw_edit
                    .getText().length());
        } else if (id == ResourceHelper.getIdentifier(this, "id", "tv_login_email")) {
            // Overseas this link reads as phone login and opens IncludeAreaCodeActivity; in the
            // domestic layout it opens the email page. Both return under request code 9.
            if (NetworkUtil.isOverseas(this)) {
                Intent intent = new Intent(this,
                        IncludeAreaCodeActivity.class);
                intent.putExtra("rid", PsLoginActivity.requestId);
                intent.putExtra("CallPackageName", callPackageName);
                intent.putExtra("appPackageName", appPackageName);
                intent.putExtra("appSign",appSign);
                startActivityForResult(intent,
                        9);
            } else {
                startLoginCommon("email");
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_login_wechat")) {
            if (!ResourceHelper.checkNetwork(this)) {
                ResourceHelper.showNetworkTip(this);
                return;
            }
            // The click is delegated to the listener held by the ThirdLoginConfig singleton, read
            // at click time, so a listener registered after this screen opened is still used.
            // Without one, only a toast appears.
            OnThirdLoginListener listener = thirdLoginConfig.onThirdLoginListener;
            if (null != listener) {
                listener.chooseThridPlatform("wechat");
            } else {
                Toast.makeText(this, "onThirdLogin is null",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_login_qq")) {
            if (!ResourceHelper.checkNetwork(this)) {
                ResourceHelper.showNetworkTip(this);
                return;
            }
            // Same delegation as the branch above, with the platform name "qq".
            OnThirdLoginListener listener = thirdLoginConfig.onThirdLoginListener;
            if (null != listener) {
                listener.chooseThridPlatform("qq");
            } else {
                Toast.makeText(this, "onThirdLogin is null",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_login_sina")) {
            if (!ResourceHelper.checkNetwork(this)) {
                ResourceHelper.showNetworkTip(this);
                return;
            }
            // This button reports its platform as "weibo", a name that differs from its view id.
            OnThirdLoginListener listener = thirdLoginConfig.onThirdLoginListener;
            if (null != listener) {
                listener.chooseThridPlatform("weibo");
            } else {
                Toast.makeText(this, "onThirdLogin is null",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_login_google")) {
            if (!ResourceHelper.checkNetwork(this)) {
                ResourceHelper.showNetworkTip(this);
                return;
            }
            // Same delegation, with the platform name "google"; the button is visible only
            // overseas.
            OnThirdLoginListener listener = thirdLoginConfig.onThirdLoginListener;
            if (null != listener) {
                listener.chooseThridPlatform("google");
            } else {
                Toast.makeText(this, "onThirdLogin is null",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_login_facebook")) {
            if (!ResourceHelper.checkNetwork(this)) {
                ResourceHelper.showNetworkTip(this);
                return;
            }
            // Same delegation, with the platform name "facebook"; this is also the one name the
            // isbd routing sends to account binding.
            OnThirdLoginListener listener = thirdLoginConfig.onThirdLoginListener;
            if (null != listener) {
                listener.chooseThridPlatform("facebook");
            } else {
                Toast.makeText(this, "onThirdLogin is null",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "b_findPW")) {
            Intent intent = new Intent(this,
                    FindPasswordActivity.class);
            intent.putExtra("rid", PsLoginActivity.requestId);
            intent.putExtra("appPackageName", appPackageName);
            // The trimmed email text goes along as the current account. Request code 11 results
            // either finish this screen on RESULT_OK or, with result code 8, end the flow as a
            // success.
            intent.putExtra("current_account", et_email.getText().toString().trim());
            startActivityForResult(intent,
                    11);
        } else if (id == ResourceHelper.getIdentifier(this, "id", "view_areacode")) {
            // Opens the country picker; the chosen country name and area code return under request
            // code 12.
            Intent intent = new Intent(
                    this, CountryCodeH5Activity.class);
            intent.putExtra("rid", PsLoginActivity.requestId);
            intent.putExtra("appPackageName", appPackageName);
            startActivityForResult(intent,
                    12);

        } else if (id == ResourceHelper.getIdentifier(this, "id", "tv_account")) {
            Intent intent = new Intent(
                    this, CountryCodeH5Activity.class);
            intent.putExtra("rid", PsLoginActivity.requestId);
            intent.putExtra("appPackageName", appPackageName);
            startActivityForResult(intent,
                    12);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("PsLoginActivity", "protected void onCreate()");
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_ps_login"));
        getResources();
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        // requestId and callPackageName are read only when extras exist. Without them, requestId
        // keeps whatever an earlier instance stored, because the field is static.
        if (bundle != null) {
            PsLoginActivity.requestId = bundle.getString("rid");
            callPackageName =bundle.getString("CallPackageName");
            LanguageUtil.setSource(bundle.getString("source"));
        }
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");

        thirdLoginConfig = ThirdLoginConfig.getInstance();

        back = (ImageView) findViewById(ResourceHelper.getIdentifier(
                this, "id", "title_back"));
        back.setOnClickListener(this);
        submitButton = (Button) findViewById(
                ResourceHelper.getIdentifier(this, "id", "bt_login_next_or_login"));
        submitButton.setOnClickListener(this);

        et_email = (AutoCompleteTextView) findViewById(
                ResourceHelper.getIdentifier(this, "id", "et_countrycity"));
        tv_country = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_country"));

        iv_ringt_arrow = (ImageView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "iv_ringt_arrow"));
        iv_ringt_arrow.setOnClickListener(this);

        re_city_or_email = (RelativeLayout) findViewById(

                ResourceHelper.getIdentifier(this, "id", "re_city_or_email"));

        isoCode = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "view_areacode"));
        isoCode.setOnClickListener(this);

        et_login_or_psw_edit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "et_login_or_psw_edit"));

        tv_account = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_account"));

        tv_area_num = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_area_num"));

        re_accountname_or_psw = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_accountname_or_psw"));

        showPW = (Button) findViewById(
                ResourceHelper.getIdentifier(this, "id", "bt_showPW"));
        showPW.setOnClickListener(this);

        tv_register = (TextView) findViewById(
                ResourceHelper.getIdentifier(this, "id", "tv_login_register"));
        tv_register.setOnClickListener(this);

        tv_login_email = (TextView) findViewById(
                ResourceHelper.getIdentifier(this, "id", "tv_login_email"));
        tv_login_email.setOnClickListener(this);

        tv_privacy = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_provicy"));
        // LinkMovementMethod is what lets the ClickableSpan ranges set further down respond to
        // taps.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());

        find_password = (TextView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "b_findPW"));

        find_password.setOnClickListener(this);

        iv_login_wechat = (ImageView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "iv_login_wechat"));

        iv_login_qq = (ImageView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "iv_login_qq"));

        iv_login_sina = (ImageView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "iv_login_sina"));

        iv_login_google = (ImageView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "iv_login_google"));

        iv_login_facebook = (ImageView) findViewById(ResourceHelper.getIdentifier(this,
                "id", "iv_login_facebook"));

        ll_other_login = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this,
                "id", "ll_other_login"));

        ll_third_login = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this,
                "id", "ll_third_login"));

        iv_login_wechat.setOnClickListener(this);
        iv_login_qq.setOnClickListener(this);
        iv_login_sina.setOnClickListener(this);
        iv_login_google.setOnClickListener(this);
        iv_login_facebook.setOnClickListener(this);


        emails = getResources().getStringArray(
                ResourceHelper.getIdentifier(this, "array", "emails"));

        // A host switch can hide the back arrow; INVISIBLE keeps its space in the title bar.
        if (lenovoSetBean.hide_firstpage_backimg) {
            back.setVisibility(View.INVISIBLE);
        }

        // Overseas layout: the first row becomes the email field and the second the password, with
        // the phone-login link, the "google" and "facebook" buttons and find-password shown.
        if (NetworkUtil.isOverseas(this)) {
            // The default area code is +1 overseas and +86 domestically. It is stored through
            // CountryCodeUtil, from which cancellations of requests 7 and 9 later restore the
            // hint.
            CountryCodeUtil.setAreaCode("+1");
            CountryCodeUtil.setCountryName(getString(ResourceHelper.getResourceId(this, "string", "string_country_code_us")));
            tv_country.setText("+1");

            re_city_or_email.setVisibility(View.VISIBLE);
            tv_area_num.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tv_account.getLayoutParams();
            // Fixes the label width at 65 dp, converted to pixels for the current screen density.
            layoutParams.width =  CountryCodeUtil.dip2px(this,65);
            tv_account.setLayoutParams(layoutParams);
            tv_country.setText(ResourceHelper.getResourceId(this, "string", "login_mail"));

            tv_account.setText(ResourceHelper.getResourceId(this, "string", "login_psw"));
            tv_login_email.setText(ResourceHelper.getResourceId(this, "string", "login_entrance_phonelogin_text"));
            et_email.setHint(ResourceHelper.getResourceId(this, "string", "login_mail_hint_input"));
            et_login_or_psw_edit.setHint(ResourceHelper.getResourceId(this, "string", "login_psw_hint_input"));
            // 129 starts the password hidden, matching isShow false; the filter caps input at 20
            // characters.
            et_login_or_psw_edit.setInputType(129);
            et_login_or_psw_edit.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(20) });
            submitButton.setText(ResourceHelper.getResourceId(this, "string", "login_common_button_login"));
            iv_ringt_arrow.setImageResource(ResourceHelper.getResourceId(this, "drawable", "clear_edittext"));
            iv_ringt_arrow.setVisibility(View.INVISIBLE);
            iv_login_wechat.setVisibility(View.GONE);
            iv_login_qq.setVisibility(View.GONE);
            iv_login_sina.setVisibility(View.GONE);

            iv_login_google.setVisibility(View.VISIBLE);
            iv_login_facebook.setVisibility(View.VISIBLE);
            find_password.setVisibility(View.VISIBLE);
            showPW.setBackgroundResource(getDrawableId("password_visible_icon"));

        } else {
            // Domestic layout: the email row is hidden and the second edit collects a phone
            // number. The country stays at its default, and its views are made non-focusable and
            // non-clickable.
            CountryCodeUtil.setAreaCode("+86");
            CountryCodeUtil.setCountryName(getString(ResourceHelper.getResourceId(this, "string", "string_country_code")));
            tv_account.setText(getString(ResourceHelper.getResourceId(this, "string", "string_country_code")));
            tv_area_num.setText("+86");
            re_city_or_email.setVisibility(View.GONE);
            tv_account.setFocusable(false);
            tv_account.setClickable(false);
            tv_area_num.setVisibility(View.VISIBLE);

            tv_area_num.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            iv_ringt_arrow.setImageResource(ResourceHelper.getResourceId(this, "drawable", "go"));
            et_email.setHint(CountryCodeUtil.getCountryName());
            tv_country.setText(CountryCodeUtil.getAreaCode());

            isoCode.setFocusable(false);
            isoCode.setClickable(false);
            et_email.setHintTextColor(Color.parseColor("#262626"));

            // The two branches together cover all four combinations of the mail and phone
            // switches, so in this layout the email field is always made non-focusable and the
            // area-code view visible.
            if (!lenovoSetBean.login_coo_mail && lenovoSetBean.login_coo_phone) {
                et_email.setFocusable(false);
                et_email.setClickable(false);
                isoCode.setVisibility(View.VISIBLE);
            } else if ((lenovoSetBean.login_coo_phone && lenovoSetBean.login_coo_mail)
                    || (!lenovoSetBean.login_coo_phone && !lenovoSetBean.login_coo_mail)
                    || (!lenovoSetBean.login_coo_phone && lenovoSetBean.login_coo_mail)) {
                et_email.setFocusable(false);
                et_email.setClickable(false);
                isoCode.setVisibility(View.VISIBLE);
            }

            // The password toggle is hidden; its clear icon matters only to the click branch that
            // empties the field.
            showPW.setVisibility(View.GONE);
            showPW.setBackgroundResource(getDrawableId("clear_edittext"));
            iv_login_wechat.setVisibility(View.VISIBLE);
            iv_login_qq.setVisibility(View.VISIBLE);
            iv_login_sina.setVisibility(View.VISIBLE);
            iv_login_google.setVisibility(View.GONE);
            iv_login_facebook.setVisibility(View.GONE);
            find_password.setVisibility(View.GONE);
        }

        // Per-platform switches override the defaults set above. When no platform on this side is
        // enabled, both third-party containers turn INVISIBLE and keep their space.
        if (NetworkUtil.isOverseas(this)) {
            if (lenovoSetBean.login_coo_facebook) {
                iv_login_facebook.setVisibility(View.VISIBLE);
            } else {
                iv_login_facebook.setVisibility(View.GONE);
            }
            if (lenovoSetBean.login_coo_google) {
                iv_login_google.setVisibility(View.VISIBLE);
            } else {
                iv_login_google.setVisibility(View.GONE);
            }
            if (!lenovoSetBean.login_coo_facebook && !lenovoSetBean.login_coo_google) {
                ll_other_login.setVisibility(View.INVISIBLE);
                ll_third_login.setVisibility(View.INVISIBLE);
            }
            // The alternate-login link is hidden when it would lead to the method that is not
            // enabled: phone overseas, email domestically.
            if (lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone) {
                tv_login_email.setVisibility(View.INVISIBLE);
            }
        } else {
            if (lenovoSetBean.login_coo_qq) {
                iv_login_qq.setVisibility(View.VISIBLE);
            } else {
                iv_login_qq.setVisibility(View.GONE);
            }
            if (lenovoSetBean.login_coo_sina) {
                iv_login_sina.setVisibility(View.VISIBLE);
            } else {
                iv_login_sina.setVisibility(View.GONE);
            }
            if (lenovoSetBean.login_coo_wechat) {
                iv_login_wechat.setVisibility(View.VISIBLE);
            } else {
                iv_login_wechat.setVisibility(View.GONE);
            }
            if (!lenovoSetBean.login_coo_qq && !lenovoSetBean.login_coo_sina
                    && !lenovoSetBean.login_coo_wechat) {
                ll_other_login.setVisibility(View.INVISIBLE);
                ll_third_login.setVisibility(View.INVISIBLE);
            }
            if (!lenovoSetBean.login_coo_mail && lenovoSetBean.login_coo_phone) {
                tv_login_email.setVisibility(View.INVISIBLE);
            }
        }

        // Each focus listener is tied to the row layout that contains its field, so focus changes
        // reach the matching row.
        et_email.setOnFocusChangeListener(new FieldFocusListener(this,
                re_city_or_email));

        et_login_or_psw_edit.setOnFocusChangeListener(new FieldFocusListener(
                this, re_accountname_or_psw));

        et_email.addTextChangedListener(new PsLoginEmailWatcher(this));

        et_login_or_psw_edit
                .addTextChangedListener(new PsLoginAccountOrPasswordWatcher(this));

        // Builds the terms line as head + agreement + connector + privacy, and only the agreement
        // and privacy parts get clickable spans. With lengths 10, 4, 1 and 6 the spans cover 10–14
        // and 15–21, leaving the connector at 14–15 plain.
        UserAgreementClickListener agreementSpan = new UserAgreementClickListener(this);
        PrivacyPolicyClickListener privacySpan = new PrivacyPolicyClickListener(this);

        String str_head = getString(ResourceHelper.getResourceId(this, "string", "string_login_provicy_tip"));
        String str_1 = getString(ResourceHelper.getResourceId(this, "string", "lenovouser_userinfo_registerlegalt"));
        String str_2 = getString(ResourceHelper.getResourceId(this, "string", "lenovouser_userinfo_and"));
        String str_3 = getString(ResourceHelper.getResourceId(this, "string", "lenovouser_userinfo_privacy"));
        String note = str_head + str_1 + str_2 + str_3;
        SpannableString ss = new SpannableString(note);

        int start_1 = str_head.length();
        int end_1 = start_1 + str_1.length();
        int start_2 = end_1 + str_2.length();
        int end_2 = ss.length();

        ss.setSpan(new ColorClickableSpan(agreementSpan, "#2196F3"), start_1, end_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ColorClickableSpan(privacySpan, "#2196F3"), start_2, end_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_privacy.setText(ss);
        // If appkey, accesstoken and lpsutgt are all absent, this is a plain login launch and
        // setup ends here; any one of them marks the return of a third-party login.
        appkey = intent.getStringExtra("appkey");
        accesstoken = intent.getStringExtra("accesstoken");
        lpsuTgt = intent.getStringExtra("lpsutgt");
        if (this.appkey == null && this.accesstoken == null && lpsuTgt == null) {
            return;
        }
        email = intent.getStringExtra("email");
        ttl = intent.getStringExtra("ttl");
        intent.getBooleanExtra("sso", false);
        // A third-party launch replaces requestId and appPackageName from the intent, even with
        // null, overriding the values read from the bundle above.
        PsLoginActivity.requestId = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        isBd = intent.getStringExtra("isbd");
        userName = intent.getStringExtra("un");
        userId = intent.getStringExtra("userid");

        // The platform name comes from "name" overseas and "thirdname" otherwise. onNewIntent
        // instead tries "thirdname" first and falls back to "name".
        if (NetworkUtil.isOverseas(this)) {
            thirdname = intent.getStringExtra("name");
        } else {
            thirdname = intent.getStringExtra("thirdname");
        }

        Logger.i("PsLoginActivity", "appkey:" + appkey
                + "--type:"
                + thirdname + "---userid:" + userId);
        // isbd picks the route. Any value other than "0" saves the supplied login directly through
        // tongzhi. "0" with the "facebook" platform opens AccountBindingActivity under request
        // code 8. Every other case, including a missing isbd, runs ThirdPartyLoginTask.
        if (isBd != null) {
            if (!"0".equals(isBd)) {
                tongzhi();
                return;
            } else {
                if (thirdname.equals("facebook")) {
                    Intent intent1 = new Intent(this,
                            AccountBindingActivity.class);
                    intent1.putExtra("appkey", appkey);
                    intent1.putExtra("accesstoken", accesstoken);
                    intent1.putExtra("email", email);
                    intent1.putExtra("name", thirdname);
                    intent1.putExtra("rid", PsLoginActivity.requestId);
                    intent1.putExtra("appPackageName", appPackageName);
                    intent1.putExtra("appSign", appSign);
                    startActivityForResult(intent1, 8);
                    return;
                }
            }
        }
        startThirdLogin(appkey, accesstoken, thirdname);

    }

    private boolean isFastClick() {

        long time = System.currentTimeMillis();

        long timeD = time - mLastClickTime;

        // Math.abs also rejects a click when the clock moved back by less than 500 ms. Example:
        // with a click accepted at 1000, a tap at 1300 is dropped and the stamp stays 1000, so a
        // tap at 1600 is accepted.
        if (Math.abs(timeD) < 500) {
            return true;
        }

        // Only accepted clicks update the stamp, so a burst of rapid taps is measured from the
        // first one.
        mLastClickTime = time;

        return false;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onResume, then cancels any held task with
        // cancel(true), nulls its field and dismisses the progress dialog.
        if (closeSdkReceiver != null) {
            unregisterReceiver(closeSdkReceiver);
        }
        Logger.d("PsLoginActivity", "protected void onDestroy()");
        if (thirdLoginTask != null) {
            thirdLoginTask.cancel(true);
            thirdLoginTask = null;
            DialogUtil.dismiss();
        }
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
            DialogUtil.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("PsLoginActivity", "protected void onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        STInfo stInfo;
        // Dispatches on result code first, then request code. 7 is registration, 8 account
        // binding, 9 the login-common or area-code page, 11 find password and 12 the country
        // picker. 10 brings an "authtoken" on success and an "errorCode" on cancel.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (8 == requestCode) {
                    String ret = data.getStringExtra("st");
                    // The binding screen's st value is compared case-insensitively with one fixed
                    // code. That code is reported as failure; any other value is taken as a
                    // successful ticket with its ttl.
                    if ("USS-0195".equalsIgnoreCase(ret)) {
                        stInfo = AuthInfoBuilder
                                .buildSTInfo(false, ret, null);
                        setresult(false, stInfo);
                    } else {
                        setresult(true, AuthInfoBuilder
                                .buildSTInfo(true, ret, data.getStringExtra("ttl")));
                    }
                } else if (7 == requestCode) {
                    // A null intent from registration is reported as failure with a fixed code
                    // instead of being read.
                    if (data != null) {
                        setresult(data.getBooleanExtra("ret", false),
                                AuthInfoBuilder
                                        .buildSTInfo(data.getBooleanExtra("ret", false),
                                                data.getStringExtra("st"), data.getStringExtra("ttl")));
                    } else {
                        setresult(false, AuthInfoBuilder
                                .buildSTInfo(false,
                                        "USS-C1000", null));
                    }

                } else if (9 == requestCode) {
                    String st = data.getStringExtra("st");
                    String currentTTL = data.getStringExtra("ttl");
                    // && binds tighter than ||, so the "name" extra replaces email when st starts
                    // with the given prefix or when no email is known yet. setresult later uses
                    // email as the account name.
                    if (st != null && st.startsWith("USS-0701") || TextUtils.isEmpty(email)) {
                        email = data.getStringExtra("name");
                    }
                    setresult(data.getBooleanExtra("ret", false),
                            AuthInfoBuilder
                                    .buildSTInfo(data.getBooleanExtra("ret", false),
                                            st, currentTTL));
                } else if (10 == requestCode) {
                    setresult(true, AuthInfoBuilder
                            .buildSTInfo(true,
                                    data.getStringExtra("authtoken"),
                                    data.getStringExtra("ttl")));
                } else if (11 == requestCode) {
                    // RESULT_OK from find password just finishes this screen without calling
                    // setresult, so callbackinfo is not notified on this path.
                    finish();
                } else if (12 == requestCode) {
                    // Stores the picked country through CountryCodeUtil's static setters and shows
                    // it in the account row.
                    String country = data.getStringExtra("countryName");
                    String isocode = data.getStringExtra("areacode");
                    CountryCodeUtil.setAreaCode(isocode);
                    CountryCodeUtil.setCountryName(country);

                    tv_account.setText(country);
                    tv_area_num.setText(isocode);
                }
                break;
            case Activity.RESULT_CANCELED:
                if (10 == requestCode) {
                    // Cancellation of request 10 forwards the child's error code, or a fixed code
                    // when no intent came back.
                    String code = (data != null) ? data.getStringExtra("errorCode") : "USS-C1000";
                    Logger.d("PsLoginActivity", "REQUEST_LOGINCONFIRM_CODE RESULT_CANCELED code = " + code);
                    setresult(false,
                            AuthInfoBuilder.buildSTInfo(false, code, null));
                } else if ((7 == requestCode || 9 == requestCode) && !NetworkUtil.isOverseas(this)) {

                    // In the domestic layout, backing out of registration or the login-common page
                    // redraws the hint and area code from the values stored in CountryCodeUtil.
                    String area = CountryCodeUtil.getCountryName();
                    String country = CountryCodeUtil.getAreaCode();
                    et_email.setHint(area);
                    tv_country.setText(country);
                }
                break;
            case 8:
                // Result code 8 is acted on only for find password, where it carries a ticket and
                // ttl that end the flow as a success.
                if (11 == requestCode) {
                    setresult(true, AuthInfoBuilder
                            .buildSTInfo(true,
                                    data.getStringExtra("st"),
                                    data.getStringExtra("ttl")));
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Both static listeners receive the same cancel code as the title back arrow and are then
        // cleared, so later results cannot reach them.
        if (authenListener != null) {
            authenListener.onFinished(false, "USS-C0001");
            authenListener = null;
        }

        if (callbackinfo != null) {
            callbackinfo.onFinished(AuthInfoBuilder.buildSTInfo(false, "USS-C0001", null));
            callbackinfo = null;
        }
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.d("PsLoginActivity", "protected void onNewIntent()");
        super.onNewIntent(intent);
        // Handles a third-party result delivered to an existing instance with the same routing as
        // onCreate. There is no early return when the token extras are missing, so the routing
        // always runs.
        appkey = intent.getStringExtra("appkey");
        accesstoken = intent.getStringExtra("accesstoken");
        thirdname = intent.getStringExtra("thirdname");
        if (thirdname == null) {
            thirdname = intent.getStringExtra("name");
        }
        email = intent.getStringExtra("email");
        lpsuTgt = intent.getStringExtra("lpsutgt");
        ttl = intent.getStringExtra("ttl");
        intent.getBooleanExtra("sso", false);
        PsLoginActivity.requestId = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        isBd = intent.getStringExtra("isbd");
        userName = intent.getStringExtra("un");
        userId = intent.getStringExtra("userid");

        Logger.i("PsLoginActivity", "appkey:" + appkey
                + "--type:"
                + thirdname + "---userid:" + userId);
        if (isBd != null) {
            if (!"0".equals(isBd)) {
                tongzhi();
                return;
            } else {
                if (thirdname.equals("facebook")) {
                    Intent intent1 = new Intent(this,
                            AccountBindingActivity.class);
                    intent1.putExtra("appkey", appkey);
                    intent1.putExtra("accesstoken", accesstoken);
                    intent1.putExtra("email", email);
                    intent1.putExtra("name", thirdname);
                    intent1.putExtra("rid", PsLoginActivity.requestId);
                    intent1.putExtra("appPackageName", appPackageName);
                    intent1.putExtra("appSign", appSign);
                    startActivityForResult(intent1, 8);
                    return;
                }
            }
        }
        // startThirdLogin does nothing while thirdLoginTask is still held. A token arriving during
        // a running task is ignored until the field is cleared through setThirdLoginTask or
        // onDestroy.
        startThirdLogin(appkey, accesstoken, thirdname);

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("PsLoginActivity", "protected void onResume()");
        // When the inherited checkAuthFailed returns true, the screen finishes.
        if (checkAuthFailed()) {
            finish();
        }
        // Listens for the "CLOSE_SDK_ALL_ACTIVITIES" broadcast. Registration happens once, because
        // the field stays set once assigned.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, filter);
        }
    }

    /**
     * Registers the static callback for the next outcome; a later call replaces it, and setresult
     * or onBackPressed clears it.
     */
    public static void setOnSTInfoListener(OnSTInfoListener callbackinfo) {
        PsLoginActivity.callbackinfo = callbackinfo;
    }

    /**
     * Common exit for every outcome. It notifies callbackinfo, and only inside the package named
     * here fills the authenticator and activity results and may open account info. It then clears
     * the callback and finishes.
     */
    public void setresult(boolean ret, STInfo s) {
        // A successful STInfo gives its ticket, a failed one its error code; strcode reaches the
        // result intent only on the success branch.
        String strcode = s.isStinfo() ? s.getSt() : s.getErrorCode();

        if (callbackinfo != null) {
            callbackinfo.onFinished(s);
        }
        Logger.d("PsLoginActivity", "show account info apk:  " +
                ("com.lenovo.lsf.user".equals(getPackageName())));
        if ("com.lenovo.lsf.user".equals(getPackageName())) {
            // Without an email from this flow, the stored user name is used to look up the
            // Account. If no Account matches, the raw email text becomes authAccount.
            if (TextUtils.isEmpty(email)) {
                email = NormalSingleUserAuth.getUserName(this);
            }
            Intent intent = new Intent();
            if (ret) {
                Account account = AuthInfoBuilder
                        .getAccount(this, email);
                String result = email;
                if (account != null) {
                    result = account.name;
                }

                intent.putExtra("authAccount", result);
                intent.putExtra("accountType", CountryCodeUtil.getAccountType(this));
                intent.putExtra("authtoken", strcode);
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);
            } else {
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_CANCELED, intent);
            }
        }
        Logger.d("PsLoginActivity", "show account info callbackinfo == null :  " +
                (callbackinfo == null));
        Logger.d("PsLoginActivity", "show account info ret :  " +
                ret + "   rid: " + TextUtils.isEmpty(PsLoginActivity.requestId));
        // Account info opens only on success, inside the named package, with no callback
        // registered and no requestId.
        if (callbackinfo == null && ret != false
                && "com.lenovo.lsf.user".equals(getPackageName())
                && TextUtils.isEmpty(PsLoginActivity.requestId)) {
            showAccountInfo();
            Logger.d("PsLoginActivity", "start account info");
        }
        callbackinfo = null;
        finish();
    }

    /**
     * Opens PsLoginCommonActivity on the "phone" or "email" page under request code 9; only the
     * phone page receives the typed number as "uName".
     */
    public void startLoginCommon(String whichPage) {
        Intent intent = new Intent(this, PsLoginCommonActivity.class);
        intent.putExtra("type", whichPage);
        intent.putExtra("rid", PsLoginActivity.requestId);
        intent.putExtra("CallPackageName", callPackageName);
        intent.putExtra("appPackageName", appPackageName);
        intent.putExtra("appSign", appSign);
        if (whichPage.equals("phone")) {
            intent.putExtra("uName", inputName);
        }
        startActivityForResult(intent,
                9);
    }

    /**
     * One third-party task at a time: it gets the app key, token and platform name, and is kept
     * until cleared through setThirdLoginTask or onDestroy.
     */
    private void startThirdLogin(String appkey, String accesstoken, String thirdname) {
        if (thirdLoginTask == null) {
            thirdLoginTask = new ThirdPartyLoginTask(this, appkey,
                    accesstoken, thirdname);
            thirdLoginTask.execute();
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing AccountInfoActivity forward instead of
     * stacking a second one; the current account is added only when email is known.
     */
    private void showAccountInfo() {
        Intent AccountIntent = new Intent(this, AccountInfoActivity.class);
        AccountIntent.putExtra("rid", PsLoginActivity.requestId);
        if (!TextUtils.isEmpty(email)) {
            AccountIntent.putExtra("current_account", email);
        }
        AccountIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(AccountIntent);
    }

    /**
     * Saves a third-party login that arrived with a non-"0" isbd. It stores the login data and the
     * account, whose type getThirdPartyType derives from the platform name, and records the user
     * name. With a requestId, LoginInfoTask continues while the dialog still shows; without one,
     * the dialog closes, account info opens and the screen finishes.
     */
    private void tongzhi() {
        DialogUtil.showProgress(this, ResourceHelper.getResourceId(this, "string", "lenovouser_login_progess"));
        String e = userName;
        LoginDataHelper.saveLoginData(this, PsLoginActivity.requestId, userId, e, null, lpsuTgt, ttl);
        int areacode = CountryCodeUtil.getThirdPartyType(thirdname);
        LoginDataHelper.saveAccount(this, e, lpsuTgt, ttl, userId, areacode, true);
        ColorData.getInstance().putString(this, "UserName", e);

        if (!TextUtils.isEmpty(PsLoginActivity.requestId)) {
            new LoginInfoTask(this, e).execute(PsLoginActivity.requestId);
        } else {
            DialogUtil.dismiss();
            showAccountInfo();
            finish();
        }
    }

    /**
     * The static accessors from here down give other classes the private views, fields and tasks
     * of one instance without widening field visibility. The two setters also return the task they
     * store.
     */
    public static ImageView getRightArrow(PsLoginActivity activity) {
        return activity.iv_ringt_arrow;
    }

    public static AccountLoginTask setLoginTask(PsLoginActivity activity, AccountLoginTask task) {
        activity.loginTask = task;
        return task;
    }

    public static ThirdPartyLoginTask setThirdLoginTask(PsLoginActivity activity, ThirdPartyLoginTask task) {
        activity.thirdLoginTask = task;
        return task;
    }

    public static EditText getAccountOrPasswordEdit(PsLoginActivity activity) {
        return activity.et_login_or_psw_edit;
    }

    /**
     * Static like its field, so it returns the id of the most recent launch across instances.
     */
    public static String getRequestId() {
        return requestId;
    }

    public static String getAppPackageName(PsLoginActivity activity) {
        return activity.appPackageName;
    }

    public static String getAppSign(PsLoginActivity activity) {
        return activity.appSign;
    }

    public static ThirdPartyLoginTask getThirdLoginTask(PsLoginActivity activity) {
        return activity.thirdLoginTask;
    }

    public static String getUserId(PsLoginActivity activity) {
        return activity.userId;
    }

    /**
     * Lets other classes share this screen's debounce clock, so their taps and onClick count
     * against the same 500 ms window.
     */
    public static boolean checkFastClick(PsLoginActivity activity) {
        return activity.isFastClick();
    }

    public static Button getSubmitButton(PsLoginActivity activity) {
        return activity.submitButton;
    }

    public static String[] getEmails(PsLoginActivity activity) {
        return activity.emails;
    }

    public static AutoCompleteTextView getEmailEdit(PsLoginActivity activity) {
        return activity.et_email;
    }

    public static Button getShowPasswordButton(PsLoginActivity activity) {
        return activity.showPW;
    }

    public static AccountLoginTask getLoginTask(PsLoginActivity activity) {
        return activity.loginTask;
    }

    public static String getCallPackageName(PsLoginActivity activity) {
        return activity.callPackageName;
    }
}

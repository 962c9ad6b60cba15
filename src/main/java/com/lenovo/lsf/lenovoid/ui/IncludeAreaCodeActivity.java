/*
 * A login screen that takes a phone number with its area code and, when opened for password
 * recovery, a phone number or email instead. onCreate reads the launch extras, wires the views and
 * picks a mode from fromFindPwd. Then onClick either sends the trimmed number to
 * PsLoginCommonActivity (request 9) or, in recovery mode, starts a single CheckPhoneTask.
 * onActivityResult passes results from screens started here back up, and stores the area code
 * picked in CountryCodeH5Activity (request 12). The static accessors give the watcher, focus
 * listener and tasks access to private fields. The stored task references make sure only one task
 * of each kind runs, and onDestroy cancels both.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;

/**
 * 手机号码登录页面
 */
public class IncludeAreaCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private TextView subtitleView;
    private TextView countryCityView;
    private ImageView clearButton;
    private TextView loginEmailView;
    private EditText phoneInput;
    private Button commonButton;

    /**
     * Copied from the launching intent in onCreate and passed on unchanged to the screens started
     * from here.
     */
    private String requestId, appPackageName, callPackageName, appSign;
    /**
     * Time of the last click that isRapidClick accepted; rejected clicks leave it unchanged.
     */
    private long lastClickTime;

    private SmsVerifyHelper helper;

    public String unusedText;


    /**
     * A new check starts only while this is null; setCheckPhoneTask is how outside code can
     * replace or clear it.
     */
    private CheckPhoneTask checkPhoneTask;
    private SubmitAccountTask submitTask;
    private RelativeLayout accountLayout;
    private TextView accountView;
    private TextView areaNumView;
    private String account;
    /**
     * Passed to FindPasswordConfirmActivity by startFindPasswordConfirm.
     */
    private boolean isBinding;
    /**
     * Picks between the recovery flow and the phone-login flow, both in onCreate and in the
     * bt_common click.
     */
    private boolean fromFindPwd;
    private RelativeLayout countryCityLayout;
    public String unusedString;
    /**
     * Set only in recovery mode when the prefilled account contains "@"; it makes the button check
     * the input as an email instead of a phone number.
     */
    private boolean emailMode;

    /**
     * The static accessors and setters let helper classes outside this activity read and replace
     * its private state.
     */
    public static EditText getPhoneInput(IncludeAreaCodeActivity activity) {
        return activity.phoneInput;
    }

    /**
     * Returns the task it stored, so a caller can assign it and use it in one expression.
     */
    public static CheckPhoneTask setCheckPhoneTask(IncludeAreaCodeActivity activity, CheckPhoneTask task) {
        activity.checkPhoneTask = task;
        return task;
    }

    public static SubmitAccountTask setSubmitAccountTask(IncludeAreaCodeActivity activity, SubmitAccountTask task) {
        activity.submitTask = task;
        return task;
    }

    public static Button getCommonButton(IncludeAreaCodeActivity activity) {
        return activity.commonButton;
    }

    public static SmsVerifyHelper getHelper(IncludeAreaCodeActivity activity) {
        return activity.helper;
    }

    public static ImageView getClearButton(IncludeAreaCodeActivity activity) {
        return activity.clearButton;
    }

    public static RelativeLayout getAccountLayout(IncludeAreaCodeActivity activity) {
        return activity.accountLayout;
    }

    public static String getAccount(IncludeAreaCodeActivity activity) {
        return activity.account;
    }

    /**
     * Request codes come from this class: 9 is the phone login screen, 1 is
     * FindPasswordConfirmActivity and 12 is the area-code picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("IncludeAreaCodeActivity", "protected void onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // The login or verification succeeded, so the same data is passed to this screen's caller
        // before closing.
        if (resultCode == Activity.RESULT_OK && requestCode == 9) { //返回登录或验证成功
            setResult(Activity.RESULT_OK, data);
            finish();
        }else if (requestCode == 1 && resultCode == 2) { //接收返回信息
            finish();
        }else if (requestCode == 1 && resultCode == 3) {
            // The confirm screen returned 3: pass that on to the caller as result code 8, with the
            // same data.
            setResult(8, data);
            finish();
        }else if (resultCode == Activity.RESULT_OK && requestCode == 12) {  //返回归属地信息
            // The choice is also saved in CountryCodeUtil, which onCreate reads, so a later
            // instance of this screen shows the same country and code.
            String countryName = data.getStringExtra("countryName");
            String areaCode = data.getStringExtra("areacode");
            CountryCodeUtil.setAreaCode(areaCode);
            CountryCodeUtil.setCountryName(countryName);
            accountView.setText(countryName);
            areaNumView.setText(areaCode);
        }
    }

    /**
     * Does nothing while a submit task is stored, so repeated calls during a request are ignored;
     * strUrl and optionType are passed to execute in that order.
     */
    public static void startSubmitAccountTask(IncludeAreaCodeActivity activity, String strUrl, String optionType) {
        if (activity.submitTask == null) {
            activity.submitTask = new SubmitAccountTask(activity, null);
            activity.submitTask.execute(strUrl, optionType);
        }
    }

    /**
     * The confirm screen's answer comes back as request 1 and is handled in onActivityResult.
     */
    public static void startFindPasswordConfirm(IncludeAreaCodeActivity ctx, String curAccount) {
        Intent intent = new Intent(ctx, FindPasswordConfirmActivity.class);
        intent.putExtra("current_account", curAccount);
        intent.putExtra("rid", ctx.requestId);
        intent.putExtra("appPackageName", ctx.appPackageName);
        intent.putExtra("isBinding", ctx.isBinding);
        ctx.startActivityForResult(intent, 1);
    }

    /**
     * Example: a click at 5000 ms is accepted and stored; a click at 5600 gives a gap of 600,
     * below 1000, so it is rapid; a click at 6100 gives 1100 and is accepted. Because rejected
     * clicks do not move the window, steady tapping still gets one click through about every
     * second.
     */
    private boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (Math.abs(currentTime - lastClickTime) < 1000L);
        if (!isFastClick) {
            lastClickTime = currentTime;
        }
        return isFastClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layouts and view ids are looked up by name at run time through ResourceHelper, not
        // through generated constants.
        setContentView(ResourceHelper.getIdentifier(this, "layout", "com_lenovo_lsf_common_areacode_layout"));
        Intent intent = getIntent();
        requestId = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        callPackageName = intent.getStringExtra("CallPackageName");
        appSign = intent.getStringExtra("appSign");
        isBinding = intent.getBooleanExtra("isBinding", false);
        fromFindPwd = intent.getBooleanExtra("fromFindPwd", false);
        account = intent.getStringExtra("current_account");
        Logger.info("IncludeAreaCodeActivity", "isBinding:" + isBinding + "--fromFindPwd--" + fromFindPwd + "--account--" + account);
        // 标题部分
        titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title"));
        backButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "title_back"));
        backButton.setOnClickListener(this);
        subtitleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle"));

        // 主体部分
        countryCityLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_city_or_email"));
        // The country and city row starts hidden, and no code here shows it again.
        countryCityLayout.setVisibility(View.GONE);

        accountLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_accountname_or_psw"));
        countryCityView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_countrycity"));
        TextView countryView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_country"));
        countryCityView.setOnClickListener(this);

        accountView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_account"));
        areaNumView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_area_num"));
        accountView.setOnClickListener(this);
        phoneInput = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "et_phonenum"));
        clearButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_clear"));
        clearButton.setOnClickListener(this);

        // 邮箱登录入口
        loginEmailView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_login_email"));
        loginEmailView.setOnClickListener(this);

        commonButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common"));
        commonButton.setOnClickListener(this);

        helper = new SmsVerifyHelper(this);

        // 短信登录监听手机号输入框
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        phoneInput.setOnFocusChangeListener(new PhoneFocusListener(this));
        // Shows the last area code and country stored in CountryCodeUtil; the picker result
        // replaces both.
        String areaCode = CountryCodeUtil.getAreaCode();
        String countryName = CountryCodeUtil.getCountryName();
        accountView.setText(countryName);
        areaNumView.setText(areaCode);
        accountView.setOnClickListener(this);
        areaNumView.setOnClickListener(this);
        // Only overseas users can open the picker. This block must run after the
        // setOnClickListener calls above, because setting a listener makes a view clickable again.
        // Otherwise the views stay inert and the area number loses its drawables.
        if (NetworkUtil.isOversea(this)) {
            accountView.setFocusable(true);
            accountView.setClickable(true);
            areaNumView.setFocusable(true);
            areaNumView.setClickable(true);
        } else {
            accountView.setFocusable(false);
            accountView.setClickable(false);
            areaNumView.setFocusable(false);
            areaNumView.setClickable(false);
            areaNumView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Recovery mode needs the current_account extra, because its length and contents are read
        // below.
        if (fromFindPwd == true) {
            titleView.setText(ResourceHelper.getResourceId(this, "string", "findpwd_title"));
            commonButton.setText(ResourceHelper.getResourceId(this, "string", "login_get_smscode"));
            phoneInput.setText(account);
            // Puts the cursor after the prefilled account.
            phoneInput.setSelection(account.length());
            subtitleView.setVisibility(View.VISIBLE);
            loginEmailView.setVisibility(View.INVISIBLE);
            if (account.contains("@")) {
                subtitleView.setText(ResourceHelper.getResourceId(this, "string", "findpwd_mail_subtitle"));
                countryCityLayout.setVisibility(View.GONE);
                accountView.setVisibility(View.GONE);
                areaNumView.setVisibility(View.GONE);
                phoneInput.setHint(ResourceHelper.getResourceId(this, "string", "login_mail_hint_input"));
                // Plain text input, so the keyboard is not limited to digits while an email is
                // typed.
                phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                emailMode = true;
            } else {
                countryCityLayout.setVisibility(View.GONE);
                subtitleView.setText(ResourceHelper.getResourceId(this, "string", "findpwd_phone_subtitle"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (view.getId() == ResourceHelper.getIdentifier(this, "id", "title_back")) {
            // Only the back and email-entry branches are debounced, and they do nothing while the
            // activity is finishing.
            if (isRapidClick() || isFinishing())
                return;
            onBackPressed();

        } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "tv_account")
                || view.getId() == ResourceHelper.getIdentifier(this, "id", "tv_area_num")) {
            // The chosen country comes back as request 12.
            intent = new Intent(this, CountryCodeH5Activity.class);
            intent.putExtra("rid", requestId);
            intent.putExtra("appPackageName", appPackageName);
            startActivityForResult(intent, 12);
        } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "iv_clear")) {
            phoneInput.setText("");
        } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "bt_common")) {
            if (fromFindPwd) {
                // The trimmed input replaces the stored account, so getAccount returns what the
                // user typed and not the launch extra.
                account = phoneInput.getText().toString().trim();

                // The network check comes before format validation, so with no connection the user
                // sees only the network message.
                if (!ResourceHelper.isNetworkAvailable(this)) {
                    ResourceHelper.showNetworkUnavailable(this);
                    return;
                }

                if (emailMode) {
                    if (!ResourceHelper.isEmail(account)) {
                        ResourceHelper.showEmailInvalid(this);
                        return;
                    }
                } else {
                    if (!ResourceHelper.isPhoneNumber(account)) {
                        ResourceHelper.showPhoneInvalid(this);
                        return;
                    }
                }
                // A second tap while a check is stored starts nothing.
                if (checkPhoneTask == null) {
                    checkPhoneTask = new CheckPhoneTask(this, null);
                    checkPhoneTask.execute();
                }
                // Returning here keeps the recovery flow from reaching the phone-login launch
                // below.
                return;
            }

            // 校验手机号
            if (!ResourceHelper.isPhoneNumber(phoneInput.getText().toString().trim())) {
                ResourceHelper.showPhoneInvalid(this);
                return;
            }
            // The login screen gets the trimmed number as uName, and its success comes back as
            // request 9.
            intent = new Intent(this, PsLoginCommonActivity.class);
            intent.putExtra("type", "phone");
            intent.putExtra("rid", requestId);
            intent.putExtra("CallPackageName", callPackageName);
            intent.putExtra("appPackageName", appPackageName);
            intent.putExtra("appSign", appSign);
            intent.putExtra("uName", phoneInput.getText().toString().trim());
            startActivityForResult(intent, 9);
        } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "tv_login_email")) {
            if (isRapidClick() || isFinishing())
                return;
            // The email entry does the same as back: it returns to the previous screen.
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) lets the tasks be interrupted, and clearing the fields stops later start
        // calls from finding stale tasks.
        if (checkPhoneTask != null) {
            checkPhoneTask.cancel(true);
            checkPhoneTask = null;
        }
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
    }

}

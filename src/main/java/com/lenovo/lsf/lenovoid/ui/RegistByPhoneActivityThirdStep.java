/*
 * Third step of phone registration: it collects a password and starts a background
 * RegistByPhoneTask. The account name, registration id, captcha and package name arrive as intent
 * extras and stay readable through the static getters. onCreate binds the shared common layout and
 * prefills the field when a password extra arrives. onClick routes back, submit and show-password
 * taps, and onDestroy cancels any task still held. showResult and the static accessors let other
 * code that holds the activity replace the task, reach its views and show or dismiss dialogs.
 * registTask is the one slot that stops a second submission from starting while a task is held.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;

public class RegistByPhoneActivityThirdStep extends BaseActivity implements
        View.OnClickListener {

    private RegistByPhoneTask registTask;
    private ImageView backImage;
    private ImageView logoImage;
    private TextView titleText;
    private TextView subTitleText;
    private EditText pwdInput;
    private Button submitButton;
    private String rid;
    private String captcha;
    private String accountName;
    private String appName;
    private String password;
    private ImageView passwordVisible;
    private boolean showFlag = false;
    private ProgressDialog progressDialog;
    public String deviceName = CountryCodeUtil.getCountryCode();
    public String language = "cn";
    /**
     * Time in milliseconds of the last accepted click; it starts at 0, so the first click passes
     * the one-second check.
     */
    private long lastClickTime;

    public static EditText getPasswordInput(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep) {
        return paramRegistByPhoneActivityThirdStep.pwdInput;
    }

    /**
     * Stores the given task in the activity's slot and returns it; passing null frees the slot, so
     * the submit button can start a new task.
     */
    public static RegistByPhoneTask setRegistTask(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep, RegistByPhoneTask paramRegistByPhoneTask) {
        paramRegistByPhoneActivityThirdStep.registTask = paramRegistByPhoneTask;
        return paramRegistByPhoneTask;
    }

    /**
     * Dispatches on a result code: 0 looks up the string resource named by CustomErrMsg and shows
     * it through DialogUtil, 1 dismisses the DialogUtil dialog, and any other code does nothing.
     */
    public static void showResult(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep, int code, String CustomErrMsg) {
        switch (code) {
            default:
                return;
            case 0:
                DialogUtil.showMessage(paramRegistByPhoneActivityThirdStep,
                        ResourceHelper.getResId(paramRegistByPhoneActivityThirdStep,
                                "string", CustomErrMsg));
                return;
            case 1:
                DialogUtil.dismiss();
                return;
        }
    }

    public static Button getLoginButton(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep) {
        return paramRegistByPhoneActivityThirdStep.submitButton;
    }

    public static String getAccountName(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep) {
        return paramRegistByPhoneActivityThirdStep.accountName;
    }

    public static String getCaptcha(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep) {
        return paramRegistByPhoneActivityThirdStep.captcha;
    }

    public static String getRegistrationId(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep) {
        return paramRegistByPhoneActivityThirdStep.rid;
    }

    public static String getAppPackageName(RegistByPhoneActivityThirdStep paramRegistByPhoneActivityThirdStep) {
        return paramRegistByPhoneActivityThirdStep.appName;
    }

    @Override
    public void onClick(View paramView) {
        // ignore clicks that follow the previous one within a second
        long l = System.currentTimeMillis();
        boolean i = false;
        // The window is measured from the last accepted click, because ignored clicks leave
        // lastClickTime unchanged: taps at 5000, 5600 and 6100 ms are accepted, ignored and
        // accepted (6100 - 5000 = 1100). Math.abs also rejects a click stamped up to a second
        // before the stored time.
        if (Math.abs(l - this.lastClickTime) < 1000L)
            i = true;
        else {
            this.lastClickTime = l;
        }
        if (i) {
            return;
        }
        int id = paramView.getId();
        if (id == ResourceHelper.getViewId(this, "id", "iv_back"))
            super.onBackPressed();
        else if (id == ResourceHelper.getViewId(this, "id", "bt_common_button")) {
            // Network and password format are checked before the task slot, so their error
            // messages still appear while a task is already held.
            if (!ResourceHelper.isNetworkAvailable(this)) {
                ResourceHelper.showNetworkError(this);
                return;
            }
            if (!ResourceHelper.isPasswordValid(this.pwdInput.getText().toString())) {
                ResourceHelper.showPasswordError(this);
                return;
            }
            // A non-null slot means a submission is already held; repeated taps are dropped until
            // setRegistTask or onDestroy clears it.
            if (this.registTask != null) {
                return;
            }
            this.registTask = new RegistByPhoneTask(this, null);
            // No arguments are passed; the empty array only satisfies the varargs signature of
            // execute.
            this.registTask.execute(new String[0]);
            return;
        }
        if (id == ResourceHelper.getViewId(this, "id", "iv_common_img")) {
            // While showFlag is true the password shows as plain text with
            // password_invisible_icon; while false it is masked with password_visible_icon. Each
            // tap switches to the other state.
            if (this.showFlag) {
                this.pwdInput
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                this.passwordVisible.setBackgroundResource(ResourceHelper.getResId(
                        this, "drawable", "password_visible_icon"));
                this.showFlag = false;
            } else {
                this.pwdInput
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                this.passwordVisible.setBackgroundResource(ResourceHelper.getResId(
                        this, "drawable", "password_invisible_icon"));
                this.showFlag = true;
            }
            // Puts the cursor after the last character once the display mode has changed.
            this.pwdInput.setSelection(this.pwdInput.getText().length());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResId(this, "layout", "common_layout"));
        // Extras from the earlier steps; a missing one stays null, and only password is checked
        // for null here.
        this.accountName = getIntent().getStringExtra("current_account");
        this.rid = getIntent().getStringExtra("rid");
        this.captcha = getIntent().getStringExtra("captcha");
        this.password = getIntent().getStringExtra("pwd");
        this.appName = getIntent().getStringExtra("appPackageName");
        this.titleText = ((TextView) findViewById(ResourceHelper.getViewId(this, "id",
                "tv_title")));
        this.subTitleText = ((TextView) findViewById(ResourceHelper.getViewId(this,
                "id", "tv_subtitle")));
        this.backImage = ((ImageView) findViewById(ResourceHelper.getViewId(this, "id",
                "iv_back")));
        this.logoImage = ((ImageView) findViewById(ResourceHelper.getViewId(this, "id",
                "iv_lenovo_logo")));
        this.logoImage.setVisibility(View.VISIBLE);
        this.backImage.setOnClickListener(this);
        this.pwdInput = ((EditText) findViewById(ResourceHelper.getViewId(this, "id",
                "et_common_input")));
        this.submitButton = ((Button) findViewById(ResourceHelper.getViewId(this, "id",
                "bt_common_button")));
        this.submitButton.setOnClickListener(this);
        this.passwordVisible = ((ImageView) findViewById(ResourceHelper.getViewId(this,
                "id", "iv_common_img")));
        this.passwordVisible.setVisibility(View.VISIBLE);
        this.passwordVisible.setOnClickListener(this);
        this.titleText.setText(ResourceHelper.getResId(this, "string", "regist"));
        this.subTitleText.setText(ResourceHelper.getResId(this, "string",
                "findpwd_subtitle3"));
        this.subTitleText.setVisibility(View.VISIBLE);
        this.pwdInput.setHint(ResourceHelper.getResId(this, "string",
                "findpwd_pwd_hint"));
        this.submitButton.setText(ResourceHelper.getResId(this, "string",
                "registration_login"));
        this.pwdInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        // The 20-character cap is installed before the prefill, so a longer password extra is also
        // cut to 20 characters.
        this.pwdInput
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        // A password carried over from an earlier step is restored, and the button is set enabled,
        // selected and white directly, because the watcher is not attached yet.
        if (this.password != null) {
            this.pwdInput.setText(this.password);
            this.pwdInput.setSelection(this.pwdInput.getText().length());
            this.submitButton.setEnabled(true);
            this.submitButton.setSelected(true);
            this.submitButton.setTextColor(Color.parseColor("#ffffff"));
        }
        // Attached after the prefill, so the setText above does not reach RegisterPasswordWatcher;
        // from here on every edit goes through it.
        this.pwdInput.addTextChangedListener(new RegisterPasswordWatcher(this));
    }

    @Override
    public void onDestroy() {
        // The dialog and the task are released before super.onDestroy(). cancel(true) also
        // interrupts the task's worker thread if it is running, and clearing the slot drops the
        // activity's reference to it.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.registTask != null) {
            this.registTask.cancel(true);
            this.registTask = null;
        }
        super.onDestroy();
    }
}

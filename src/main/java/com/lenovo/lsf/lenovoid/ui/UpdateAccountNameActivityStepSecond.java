/*
 * Collects the new email address or phone number for an account change, checks it on the device
 * and then starts a captcha request. Whether the current account (the current_account extra)
 * contains "@" is tested in onCreate to set email or phone mode, and tested again in onClick to
 * pick the validator. A valid entry shows a progress dialog and starts at most one CaptchaTask.
 * The static accessors let the tasks and listeners read and set this screen's fields, and
 * startStepThird passes the new name and current account on. onDestroy cancels running tasks and
 * dismisses the dialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.DialogHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;

public class UpdateAccountNameActivityStepSecond extends BaseActivity implements View.OnClickListener {
    private AutoCompleteTextView accountInput;
    private CaptchaTask captchaTask;
    private Button confirmButton;
    /**
     * Account being changed, read from the intent. onCreate and onClick call contains on it, so
     * the starting intent must carry current_account.
     */
    private String currentAccount;
    private String[] emails;
    private ImageView backButton;
    private ImageView clearButton;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Trimmed input text, written on every confirm click before validation. It can therefore hold
     * a value that was rejected. startCheckTask and startStepThird send whatever it holds at the
     * time.
     */
    private String newAccountName;
    /**
     * Non-null while an account-name check is in flight. startCheckTask starts one only when this
     * is null, and it is cleared through setCheckTask or onDestroy.
     */
    private CheckAccountNameTask checkTask;
    /**
     * Created on the first valid confirm click and reused afterwards, so a later click only calls
     * show on the same dialog.
     */
    private ProgressDialog progressDialog;
    private SmsVerifyHelper smsVerifyHelper;
    public String responseCode;
    public String responseMessage;

    // Accessors used by the tasks and listeners of this screen.
    public static ProgressDialog setProgressDialog(UpdateAccountNameActivityStepSecond second, ProgressDialog progressDialog) {
        second.progressDialog = progressDialog;
        return progressDialog;
    }

    public static Button getConfirmButton(UpdateAccountNameActivityStepSecond second) {
        return second.confirmButton;
    }

    public static CaptchaTask setCaptchaTask(UpdateAccountNameActivityStepSecond second, CaptchaTask captchaTask) {
        second.captchaTask = captchaTask;
        return captchaTask;
    }

    public static CheckAccountNameTask setCheckTask(UpdateAccountNameActivityStepSecond second, CheckAccountNameTask checkTask) {
        second.checkTask = checkTask;
        return checkTask;
    }

    public static String setNewAccountName(UpdateAccountNameActivityStepSecond second, String newAccountName) {
        second.newAccountName = newAccountName;
        return newAccountName;
    }

    public static ImageView getClearButton(UpdateAccountNameActivityStepSecond second) {
        return second.clearButton;
    }

    public static String getNewAccountName(UpdateAccountNameActivityStepSecond second) {
        return second.newAccountName;
    }

    /**
     * The extras use the keys newAccountname and current_account, which the third screen's
     * onCreate reads under the same spelling. FLAG_ACTIVITY_SINGLE_TOP stops a second copy being
     * stacked when that screen is already on top.
     */
    public static void startStepThird(UpdateAccountNameActivityStepSecond second) {
        Intent intent = new Intent(second, UpdateAccountNameActivityStepThird.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newAccountname", second.newAccountName);
        intent.putExtra("current_account", second.currentAccount);
        second.startActivity(intent);
    }

    /**
     * Does nothing while a check is still stored in checkTask, so repeated calls give at most one
     * request at a time.
     */
    public static void startCheckTask(UpdateAccountNameActivityStepSecond second) {
        if (second.checkTask == null) {
            second.checkTask = new CheckAccountNameTask(second, null);
            second.checkTask.execute(new String[]{second.newAccountName});
        }
    }

    public static String[] getEmails(UpdateAccountNameActivityStepSecond second) {
        return second.emails;
    }

    public static AutoCompleteTextView getAccountInput(UpdateAccountNameActivityStepSecond second) {
        return second.accountInput;
    }

    public static String getCurrentAccount(UpdateAccountNameActivityStepSecond second) {
        return second.currentAccount;
    }

    public static ProgressDialog getProgressDialog(UpdateAccountNameActivityStepSecond second) {
        return second.progressDialog;
    }

    public static SmsVerifyHelper getSmsVerifyHelper(UpdateAccountNameActivityStepSecond second) {
        return second.smsVerifyHelper;
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing the tasks keeps their results from reaching this screen after it
        // is gone.
        if (this.checkTask != null) {
            this.checkTask.cancel(true);
            this.checkTask = null;
        }
        if (this.captchaTask != null) {
            this.captchaTask.cancel(true);
            this.captchaTask = null;
        }
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both screens of this flow use the same common_layout. Only the texts, input types and
        // visibilities set below differ.
        setContentView(ResourceHelper.getResourceId(this, "layout", "common_layout"));
        this.currentAccount = getIntent().getStringExtra("current_account");
        this.backButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back"));
        this.backButton.setOnClickListener(this);
        this.accountInput = (AutoCompleteTextView) findViewById(ResourceHelper.getIdentifier(this, "id", "et_common_input"));
        this.confirmButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common_button"));
        this.confirmButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title"));
        this.subtitleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle"));
        // 0 is View.VISIBLE. The subtitle is shown in both modes.
        this.subtitleView.setVisibility(0);
        this.clearButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_common_img"));
        this.clearButton.setOnClickListener(this);
        this.clearButton.setBackgroundResource(getDrawableId("clear_edittext"));
        // Loaded here and only reached from outside through getEmails.
        this.emails = getResources().getStringArray(ResourceHelper.getIdentifier(this, "array", "emails"));
        if (this.currentAccount.contains("@")) {
            // email address input
            this.accountInput.setInputType(33);
            this.accountInput.setHint(ResourceHelper.getResourceId(this, "string", "new_email_number"));
            this.confirmButton.setText(ResourceHelper.getResourceId(this, "string", "modify_verify_rightnow"));
            this.titleView.setText(ResourceHelper.getResourceId(this, "string", "modify_mail_title"));
            // Overseas builds get a different subtitle text; the title and button text stay the
            // same.
            if (NetworkUtil.isOverseas(this)) {
                this.subtitleView.setText(ResourceHelper.getResourceId(this, "string", "modify_oversea_mail_subtitle"));
            } else {
                this.subtitleView.setText(ResourceHelper.getResourceId(this, "string", "modify_mail_subtitle"));
            }
        } else {
            // phone number input
            this.accountInput.setInputType(3);
            this.accountInput.setHint(ResourceHelper.getResourceId(this, "string", "new_phone_number"));
            this.confirmButton.setText(ResourceHelper.getResourceId(this, "string", "modify_verify_rightnow"));
            this.titleView.setText(ResourceHelper.getResourceId(this, "string", "modify_phone_title"));
            if (NetworkUtil.isOverseas(this)) {
                this.subtitleView.setText(ResourceHelper.getResourceId(this, "string", "modify_oversea_phone_subtitle"));
            } else {
                this.subtitleView.setText(ResourceHelper.getResourceId(this, "string", "modify_phone_subtitle"));
            }
        }
        // The input must be focused before showSoftInput, or the keyboard request has no view to
        // attach to.
        this.accountInput.setFocusable(true);
        this.accountInput.setFocusableInTouchMode(true);
        this.accountInput.requestFocus();
        InputMethodManager m = (InputMethodManager) this.accountInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(this.accountInput, 0);
        // Created here but never started in this class; other code can reach it through
        // getSmsVerifyHelper.
        this.smsVerifyHelper = new SmsVerifyHelper(this);
        // Added last, so configuring the input above does not pass through the watcher.
        this.accountInput.addTextChangedListener(new AccountNameTextWatcher(this));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getIdentifier(this, "id", "bt_common_button")) {
            this.newAccountName = this.accountInput.getText().toString().trim();
            boolean flag = true;
            // The checks run in a fixed order: network first, then empty input, then format. Only
            // the first failure shows a message, and any failure leaves flag false so no request
            // starts.
            if (!ResourceHelper.isNetworkAvailable(this)) {
                flag = false;
                ResourceHelper.showNetworkError(this);
            } else if (!TextUtils.isEmpty(this.newAccountName)) {
                // The format rule follows the current account's type: email mode when it contains
                // "@", phone mode otherwise.
                if (this.currentAccount.contains("@")) {
                    if (!ResourceHelper.isValidEmail(this.newAccountName)) {
                        flag = false;
                        ResourceHelper.showInvalidEmail(this);
                    }
                } else if (!ResourceHelper.isValidPhone(this.newAccountName)) {
                    flag = false;
                    ResourceHelper.showInvalidPhone(this);
                }
            } else {
                flag = false;
                // Empty input, including input that was only spaces before trimming, shows this
                // toast.
                ResourceHelper.showToast(this, "string_account_is_empty");
            }
            if (flag) {
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(this);
                    DialogHelper.showProgressDialog(getBaseContext(), this.progressDialog, getString(ResourceHelper.getIdentifier(this, "string", "com_lenovo_lsf_string_getting_captcha_with_point")));
                } else {
                    this.progressDialog.show();
                }
                // While an earlier CaptchaTask is still stored, a new valid click only re-shows
                // the dialog and starts no second request.
                if (this.captchaTask == null) {
                    this.captchaTask = new CaptchaTask(this, null);
                    this.captchaTask.execute(new Void[0]);
                    return;
                }
                return;
            }
            return;
        }
        if (id == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_common_img")) {
            // The clear icon empties the field. That change still passes through the text watcher.
            this.accountInput.setText("");
        }
    }

}

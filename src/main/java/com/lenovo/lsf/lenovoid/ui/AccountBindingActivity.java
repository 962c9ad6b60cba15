/*
 * Screen where a user enters an existing account and password to bind, with the token, app
 * identity and third-party details read from the launching intent in onCreate. Views are looked up
 * and wired in onResume, and every button goes through onClick, which drops taps that come within
 * a second of the last accepted one. Tapping OK checks the account against the mail/phone mode in
 * lenovoSetBean and starts one BindAccountTask. A forgot-password flow that returns credentials
 * instead goes straight to showProgressAndStart, which shows a progress dialog and runs a
 * BindingWaitThread. onDestroy stops both background pieces.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {
    private TextView subtitleView;
    private long lastClickTime;
    private AutoCompleteTextView accountInput;
    private String accessToken;
    private String appKey;
    private String appPackageName;
    private String appSign;
    /**
     * Non-null while a bind task is pending; onClick starts a new task only when this is null, and
     * onDestroy cancels it.
     */
    private BindAccountTask bindTask;
    private Button clearAccountButton;
    private String email;
    private String[] emails;
    private TextView forgetPasswordText;
    private String halfName;
    private Button okButton;
    private EditText passwordInput;
    private String password;
    /**
     * Tracks whether the password field currently shows plain text, so the toggle knows which way
     * to switch.
     */
    private boolean passwordVisible = false;
    private Button showPasswordButton;
    private String rid = null;
    private RelativeLayout accountLayout;
    private RelativeLayout passwordLayout;
    private String thirdPartyName;
    private ImageView titleBackIcon;
    private TextView titleText;
    private String userName;
    /**
     * Volatile so that a read through isBusy from another thread sees the latest written value.
     */
    private volatile boolean busy = false;
    /**
     * The wait thread in flight; showProgressAndStart interrupts and replaces any previous one,
     * and onDestroy interrupts it.
     */
    private Thread worker = null;

    /**
     * Static accessors that read or set private fields of the given activity for the objects
     * constructed with it; only showToast and startBinding do more than touch a field, and both
     * just delegate.
     */
    public static Button getClearAccountButton(AccountBindingActivity activity) {
        return activity.clearAccountButton;
    }

    public static BindAccountTask setBindTask(AccountBindingActivity activity, BindAccountTask task) {
        activity.bindTask = task;
        return task;
    }

    public static void showToast(AccountBindingActivity activity, int messageId) {
        ResourceHelper.showToast(activity, messageId);
    }

    public static void startBinding(AccountBindingActivity activity, boolean flag) {
        activity.showProgressAndStart();
    }

    public static EditText getPasswordInput(AccountBindingActivity activity) {
        return activity.passwordInput;
    }

    public static String getHalfName(AccountBindingActivity activity) {
        return activity.halfName;
    }

    public static String getAppKey(AccountBindingActivity activity) {
        return activity.appKey;
    }

    public static String getAccessToken(AccountBindingActivity activity) {
        return activity.accessToken;
    }

    public static String getUserName(AccountBindingActivity activity) {
        return activity.userName;
    }

    public static String getThirdPartyName(AccountBindingActivity activity) {
        return activity.thirdPartyName;
    }

    public static String getRid(AccountBindingActivity activity) {
        return activity.rid;
    }

    public static boolean isBusy(AccountBindingActivity activity) {
        return activity.busy;
    }

    public static String getAppPackageName(AccountBindingActivity activity) {
        return activity.appPackageName;
    }

    public static String getAppSign(AccountBindingActivity activity) {
        return activity.appSign;
    }

    public static Button getOkButton(AccountBindingActivity activity) {
        return activity.okButton;
    }

    public static String[] getEmails(AccountBindingActivity activity) {
        return activity.emails;
    }

    public static AutoCompleteTextView getAccountInput(AccountBindingActivity activity) {
        return activity.accountInput;
    }

    public static String getEmail(AccountBindingActivity activity) {
        return activity.email;
    }

    public static String getPassword(AccountBindingActivity activity) {
        return activity.password;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 7 is the one used below to launch FindPasswordActivity; on result code 8
        // the account and password it returns replace the typed ones and binding starts at once,
        // skipping the checks onClick applies.
        if (requestCode == 7 && resultCode == 8) {
            email = intent.getStringExtra("UserName");
            password = intent.getStringExtra("Password");
            showProgressAndStart();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Ignore clicks that come within a second of the last accepted one
        boolean tooSoon = Math.abs(currentTimeMillis - lastClickTime) < 1000;
        // lastClickTime moves only on accepted clicks, so taps at 0, 400, 800 and 1200 ms let
        // through only the first and the last.
        if (!tooSoon) {
            lastClickTime = currentTimeMillis;
            int id = view.getId();
            if (id == ResourceHelper.getIdentifier(this, "id", "account_binding_ok")) {
                // The account is trimmed but the password is taken as typed, so leading or
                // trailing spaces stay part of it.
                email = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString();
                int messageId;
                // An empty account is reported before an empty password; each failing branch only
                // sets messageId and falls through to the single toast at the end.
                if (email.length() == 0) {
                    messageId = ResourceHelper.getResourceId(this, "string", "lenovouser_login_error5");
                } else if (password.length() == 0) {
                    messageId = ResourceHelper.getResourceId(this, "string", "lenovouser_login_error4");
                } else {
                    boolean invalidAccount;
                    // Phone-only mode demands a valid phone number; otherwise a valid email is
                    // demanded when the mode is mail-only or email account mode is on, and in any
                    // other mode this first check passes.
                    if (!lenovoSetBean.login_coo_mail && lenovoSetBean.login_coo_phone) {
                        invalidAccount = !ResourceHelper.isValidPhone(email);
                    } else {
                        invalidAccount = (lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone
                                || NetworkUtil.isEmailAccountMode(this))
                                && !ResourceHelper.isValidEmail(email);
                    }
                    // Whatever the mode, text containing @ must be a valid email and text without
                    // @ must be a valid phone, so input like "abc" fails here even when the mode
                    // check passed.
                    if (invalidAccount || (email.contains("@") && !ResourceHelper.isValidEmail(email))
                            || (!ResourceHelper.isValidPhone(email) && !email.contains("@"))) {
                        messageId = ResourceHelper.getResourceId(this, "string", "lenovouser_login_error7");
                    } else if (ResourceHelper.isValidPassword(password)) {
                        // With a task already pending the tap does nothing more, so repeated OK
                        // taps cannot start parallel binds.
                        if (bindTask == null) {
                            bindTask = new BindAccountTask(this);
                            bindTask.execute(new String[]{email});
                        }
                        return;
                    } else {
                        messageId = ResourceHelper.getResourceId(this, "string", "lenovouser_register_error3");
                    }
                }
                ResourceHelper.showToast(this, messageId);
            } else if (id == ResourceHelper.getIdentifier(this, "id", "binding_text_forgetpwd")) {
                // Pre-fills the forgot-password screen with the current account text and marks it
                // as opened from binding; its result comes back through onActivityResult under
                // request code 7.
                Intent intent = new Intent(this, FindPasswordActivity.class);
                intent.putExtra("current_account", accountInput.getText().toString());
                intent.putExtra("isBinding", true);
                startActivityForResult(intent, 7);
            } else if (id == ResourceHelper.getIdentifier(this, "id", "accountbinding_title_back")) {
                // Hides the soft keyboard before leaving; any failure there is swallowed so the
                // back navigation still runs.
                try {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
                    }
                } catch (Exception e) {
                }
                super.onBackPressed();
            } else if (id == ResourceHelper.getIdentifier(this, "id", "b_account_bindingshowPW")) {
                if (passwordVisible) {
                    // 129 is the text class with the password variation, which masks the
                    // characters, and 144 below is the text class with the visible-password
                    // variation.
                    passwordInput.setInputType(129);
                    showPasswordButton.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "password_visible_icon"));
                    passwordVisible = false;
                } else {
                    passwordInput.setInputType(144);
                    showPasswordButton.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "password_invisible_icon"));
                    passwordVisible = true;
                }
                // Puts the cursor back at the end of the text after the input type change.
                EditText editText = passwordInput;
                editText.setSelection(editText.getText().length());
            } else if (id == ResourceHelper.getIdentifier(this, "id", "b_account_bindingclearAccountName")) {
                accountInput.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourceHelper.getResourceId(this, "layout", "account_binding"));
        // Each missing extra stays null; email may later be overwritten by onClick or
        // onActivityResult.
        Intent intent = getIntent();
        accessToken = intent.getStringExtra("accesstoken");
        email = intent.getStringExtra("email");
        userName = intent.getStringExtra("name");
        appPackageName = intent.getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");
        appKey = intent.getStringExtra("appkey");
        rid = intent.getStringExtra("rid");
        thirdPartyName = intent.getStringExtra("thirdPartyName");
        halfName = intent.getStringExtra("halfName");
    }

    @Override
    public void onDestroy() {
        // Interrupts the wait thread and cancels the bind task so neither keeps running after the
        // screen is destroyed.
        if (worker != null) {
            try {
                worker.interrupt();
            } catch (Exception e) {
            }
            worker = null;
        }
        if (bindTask != null) {
            bindTask.cancel(true);
            bindTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views and listeners are looked up here, not in onCreate, so every view field is null
        // until the first resume and is bound again on each later one.
        titleText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "accountbinding_title_text"));
        titleBackIcon = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "accountbinding_title_back"));
        titleText.setOnClickListener(this);
        titleBackIcon.setOnClickListener(this);
        LinearLayout linearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "accountbinding_title_layout"));
        ScrollView scrollView = (ScrollView) findViewById(ResourceHelper.getIdentifier(this, "id", "account_bingding_scrollview"));
        LinearLayout linearLayout2 = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "account_binging_input_layout"));
        forgetPasswordText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "binding_text_forgetpwd"));
        subtitleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle"));
        forgetPasswordText.setOnClickListener(this);
        accountInput = (AutoCompleteTextView) findViewById(ResourceHelper.getIdentifier(this, "id", "account_binging_edit_account"));
        passwordInput = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "account_binging_edit_password"));
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        showPasswordButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "b_account_bindingshowPW"));
        showPasswordButton.setOnClickListener(this);
        clearAccountButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "b_account_bindingclearAccountName"));
        clearAccountButton.setOnClickListener(this);
        accountLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_binding_accountname"));
        passwordLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_binding_password"));
        ImageView imageView = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "account_binging_account"));
        ImageView imageView2 = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "account_binging_password"));
        okButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "account_binding_ok"));
        okButton.setOnClickListener(this);
        // String array from the emails resource, exposed through getEmails.
        emails = getResources().getStringArray(ResourceHelper.getIdentifier(this, "array", "emails"));
        // Phone-only mode gets the phone hint with numeric input type 2; mail-only or email
        // account mode gets the email hint with plain text input type 1; any other combination
        // keeps the layout's hint and input type.
        if (lenovoSetBean.login_coo_mail || !lenovoSetBean.login_coo_phone) {
            if ((lenovoSetBean.login_coo_mail && !lenovoSetBean.login_coo_phone) || NetworkUtil.isEmailAccountMode(this)) {
                accountInput.setHint(ResourceHelper.getResourceId(this, "string", "login_common_et_hint_email"));
                accountInput.setInputType(1);
            }
        } else {
            accountInput.setHint(ResourceHelper.getResourceId(this, "string", "login_common_et_hint_phone"));
            accountInput.setInputType(2);
        }
        // Email account mode also swaps in its own subtitle text.
        if (NetworkUtil.isEmailAccountMode(this)) {
            subtitleView.setText(ResourceHelper.getResourceId(this, "string", "account_binding_input_description"));
        }
        NetworkUtil.isEmailAccountMode(this);
        // Each input gets a focus handler tied to its surrounding layout and a text watcher of its
        // own.
        accountInput.setOnFocusChangeListener(new FocusChangeHandler(this, accountLayout));
        passwordInput.setOnFocusChangeListener(new FocusChangeHandler(this, passwordLayout));
        accountInput.addTextChangedListener(new AccountTextWatcher(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    /**
     * Shows the progress dialog, then keeps at most one wait thread alive by interrupting and
     * dropping the previous one before starting a fresh one.
     */
    private void showProgressAndStart() {
        DialogUtil.showProgressDialog(this, ResourceHelper.getResourceId(this, "string", "account_binding_progress_description"));
        // The Toast is created on the calling thread with empty text and handed to the wait
        // thread.
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        if (worker != null) {
            try {
                worker.interrupt();
            } catch (Exception e) {
            }
            worker = null;
        }
        worker = new BindingWaitThread(this, toast);
        worker.start();
    }
}

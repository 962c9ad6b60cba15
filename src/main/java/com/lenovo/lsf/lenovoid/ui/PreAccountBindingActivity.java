/*
 * A screen that asks the signed-in user for a phone number or email to bind to a third-party
 * login. onCreate closes at once if no account user name is found or if the device is treated as
 * overseas. Otherwise it sets up the views and picks the subtitle from the thirdPartyName extra.
 * All clicks go through one debounce of about one second. The commit button checks the input and
 * starts one CheckAccountTask, the change link starts one ChangeAccountTask, and the resend link
 * opens AccountBindingActivity. The static accessors expose the private state that these tasks and
 * the text watcher need.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

public class PreAccountBindingActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView backButton;
    private TextView resendView;
    private AutoCompleteTextView accountInput;
    private ImageView clearButton;
    private Button commitButton;
    private TextView changeAccountView;
    /**
     * User name of the signed-in account, read once in onCreate; it is never null after onCreate
     * gets past its first check.
     */
    private String currentAccount;


    private String requestId;
    private String thirdPartyName;
    private String halfName;
    private long lastClickTime;

    /**
     * Each task field is non-null while that task is stored, which stops a second start; both are
     * cancelled in onDestroy.
     */
    private ChangeAccountTask changeAccountTask;
    private CheckAccountTask checkAccountTask;


    /**
     * The trimmed input captured when the commit button is accepted, and read from outside through
     * getInputAccount.
     */
    private String inputAccount;
    /**
     * Filled from the "emails" string array resource in onCreate and exposed through getEmails.
     */
    private String[] emails;
    private String appKey;

    public static AutoCompleteTextView getAccountInput(PreAccountBindingActivity activity) {
        return activity.accountInput;
    }

    public static CheckAccountTask setCheckAccountTask(PreAccountBindingActivity activity, CheckAccountTask task) {
        activity.checkAccountTask = task;
        return task;
    }

    public static ChangeAccountTask setChangeAccountTask(PreAccountBindingActivity activity, ChangeAccountTask task) {
        activity.changeAccountTask = task;
        return task;
    }

    public static Button getCommitButton(PreAccountBindingActivity activity) {
        return activity.commitButton;
    }

    public static String getThirdPartyName(PreAccountBindingActivity activity) {
        return activity.thirdPartyName;
    }

    public static String getHalfName(PreAccountBindingActivity activity) {
        return activity.halfName;
    }

    public static String getAppKey(PreAccountBindingActivity activity) {
        return activity.appKey;
    }

    public static ImageView getClearButton(PreAccountBindingActivity activity) {
        return activity.clearButton;
    }

    public static String[] getEmails(PreAccountBindingActivity activity) {
        return activity.emails;
    }

    public static String getCurrentAccount(PreAccountBindingActivity activity) {
        return activity.currentAccount;
    }

    public static String getRequestId(PreAccountBindingActivity activity) {
        return activity.requestId;
    }

    public static String getInputAccount(PreAccountBindingActivity activity) {
        return activity.inputAccount;
    }

    /**
     * 重写返回事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any RESULT_OK closes this screen, whatever the request code, including the result of the
     * binding screen opened with request 8.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "common_layout"));

        // The app's own package name decides where the user name comes from: AuthInfoBuilder in
        // one package, NormalSingleUserAuth in all others.
        currentAccount = "com.lenovo.lsf.user".equals(getPackageName()) ? AuthInfoBuilder.getUserName(this) : NormalSingleUserAuth.getUserName(this);
        // With no signed-in user the screen closes before any view is wired.
        if (currentAccount == null) {
            Logger.debug("RealnameAuthActivity", "curAccountName == null");
            finish();
            return;
        }

        // Overseas devices are not served here: a short toast is shown and the screen closes.
        if (NetworkUtil.isOversea(this)) {
            Logger.debug("RealnameAuthActivity", "oversea ");
            Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        requestId = intent.getStringExtra("rid");
        thirdPartyName = intent.getStringExtra("thirdPartyName");
        halfName = intent.getStringExtra("halfName");
        appKey = intent.getStringExtra("appkey");
        titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title"));
        subtitleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle"));
        backButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back"));
        backButton.setOnClickListener(this);
        resendView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_resend"));
        resendView.setOnClickListener(this);
        accountInput = (AutoCompleteTextView) findViewById(ResourceHelper.getIdentifier(this, "id", "et_common_input"));
        commitButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common_button"));
        commitButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_common_img"));
        clearButton.setOnClickListener(this);
        changeAccountView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_change_account"));
        changeAccountView.setOnClickListener(this);
        changeAccountView.setVisibility(View.VISIBLE);

        clearButton.setBackgroundResource(getDrawableId("clear_edittext"));

        // Loaded by resource name at run time; the array is read later only through getEmails.
        emails = getResources().getStringArray(ResourceHelper.getIdentifier(this, "array", "emails"));
        titleView.setText(ResourceHelper.getResourceId(this, "string", "thirdbind_phone_email"));
        // A switch on a String fails on null, so the thirdPartyName extra must be present. Any
        // name not listed leaves the subtitle as the layout set it.
        switch (thirdPartyName) {
            case "sina":
                subtitleView.setText(ResourceHelper.getResourceId(this, "string", "thirdbind_bind_sina"));
                break;
            case "qqsns":
                subtitleView.setText(ResourceHelper.getResourceId(this, "string", "thirdbind_bind_qq"));
                break;
            case "weixin":
                subtitleView.setText(ResourceHelper.getResourceId(this, "string", "thirdbind_bind_wechat"));
                break;
            default:
                break;
        }
        accountInput.setHint(ResourceHelper.getResourceId(this, "string", "login_common_at_hint_account"));
        commitButton.setText(ResourceHelper.getResourceId(this, "string", "login_entrance_next_text"));
        resendView.setText(ResourceHelper.getResourceId(this, "string", "thirdbind_had_bind"));
        resendView.setVisibility(View.VISIBLE);
        // The watcher gets the activity so it can reach the views and data through the static
        // accessors.
        accountInput.addTextChangedListener(new PreAccountBindingAccountWatcher(this));
    }

    @Override
    public void onClick(View view) {
        // Same debounce as a one-second window: a click 400 ms after an accepted one is ignored,
        // and one 1200 ms later is accepted and restarts the window.
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (Math.abs(currentTime - lastClickTime) < 1000L);
        if (!isFastClick) {
            lastClickTime = currentTime;
        }
        // A debounced click, or any click while finishing, does nothing.
        if (!isFastClick && !isFinishing()) {
            if (view.getId() == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
                // Back reports RESULT_OK to the caller, the same as a completed binding.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "bt_common_button")) {
                inputAccount = accountInput.getText().toString().trim();

                if (!ResourceHelper.isNetworkAvailable(this)) {
                    ResourceHelper.showNetworkUnavailable(this);
                    return;
                }

                // The "@" picks email or phone validation, and both failures show the same toast.
                if (inputAccount.contains("@")) {
                    if (!ResourceHelper.isEmail(inputAccount)) {
                        ResourceHelper.showToast(this, "lenovouser_login_error7");
                        return;
                    }
                } else {
                    if (!ResourceHelper.isPhoneNumber(inputAccount)) {
                        ResourceHelper.showToast(this, "lenovouser_login_error7");
                        return;
                    }
                }
                // Starts a check only if none is stored; the task reads the input through
                // getInputAccount.
                if (checkAccountTask == null) {
                    checkAccountTask = new CheckAccountTask(this, null);
                    checkAccountTask.execute();
                }

            } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "iv_common_img")) {
                accountInput.setText("");
            } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "tv_resend")) {
                // Opens the screen for users who are already bound; if it returns RESULT_OK,
                // onActivityResult closes this screen too.
                Intent intent = new Intent(PreAccountBindingActivity.this, AccountBindingActivity.class);
                intent.putExtra("rid", requestId);
                intent.putExtra("thirdPartyName", thirdPartyName);
                intent.putExtra("halfName", halfName);
                intent.putExtra("appkey", appKey);
                startActivityForResult(intent, 8);
            } else if (view.getId() == ResourceHelper.getIdentifier(this, "id", "tv_change_account")) {
                // Changing the account needs the network, so nothing starts without a connection.
                if (!ResourceHelper.isNetworkAvailable(this)) {
                    ResourceHelper.showNetworkUnavailable(this);
                    return;
                }

                if (changeAccountTask == null) {
                    changeAccountTask = new ChangeAccountTask(this, null);
                    changeAccountTask.execute();
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        // The tasks are cancelled and cleared before super.onDestroy runs.
        if (checkAccountTask != null) {
            checkAccountTask.cancel(true);
            checkAccountTask = null;
        }
        if (changeAccountTask != null) {
            changeAccountTask.cancel(true);
            changeAccountTask = null;
        }
        super.onDestroy();
    }
}

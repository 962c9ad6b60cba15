/*
 * Runs the first step of identity verification. It lists the account's email and phone in two
 * rows, and tapping a row starts a SendCodeTask for one account. The current account and an
 * optional deputy account come from intent extras. If the current account contains "@" it fills
 * the mail row and the deputy fills the phone row, otherwise the reverse, and a row with no deputy
 * account is hidden. The tapped row's text is kept in account and, through openSecondPage, passed
 * with isBindDeputyAccount to IdAuthActivtySecond. When that screen returns RESULT_OK this one
 * passes the result on and finishes. onDestroy cancels the pending task and releases the
 * SmsVerifyHelper.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;

public class IdAuthActivty extends BaseActivity implements View.OnClickListener {
    private String account;
    private SmsVerifyHelper authHelper;
    private String currentAccount;
    private TextView safeMailTitle;
    private TextView safePhoneTitle;
    private String deputyAccount;
    /**
     * Set on every row tap: true when the tapped row shows the deputy account rather than the
     * current one. It is forwarded as isSubuser.
     */
    public boolean isBindDeputyAccount;
    //fast click timestamp
    private long lastClickTime;
    private ImageView ivBack;
    private String pendingEmail;
    private String pendingPhone;
    private RelativeLayout rlInfoSafeEmail;
    private RelativeLayout rlInfoSafePhone;
    /**
     * Non-null while a send-code task is held; sendCode starts another only after this is reset
     * through setVerifyTask or onDestroy.
     */
    private SendCodeTask verifyTask;

    /**
     * The static methods from here on give any code holding the activity access to its private
     * fields and private methods. Each setter returns the value it stored.
     */
    public static SendCodeTask setVerifyTask(IdAuthActivty paramIdAuthActivty, SendCodeTask paramSendCodeTask) {
        paramIdAuthActivty.verifyTask = paramSendCodeTask;
        return paramSendCodeTask;
    }

    public static String getCurrentAccount(IdAuthActivty paramIdAuthActivty) {
        return paramIdAuthActivty.currentAccount;
    }

    public static String setPendingPhone(IdAuthActivty paramIdAuthActivty, String paramString) {
        paramIdAuthActivty.pendingPhone = paramString;
        return paramString;
    }

    public static String getPendingPhone(IdAuthActivty paramIdAuthActivty) {
        return paramIdAuthActivty.pendingPhone;
    }

    public static String setPendingEmail(IdAuthActivty paramIdAuthActivty, String paramString) {
        paramIdAuthActivty.pendingEmail = paramString;
        return paramString;
    }

    /**
     * Guarded start: passes the single account as the task's only parameter, and does nothing
     * while a task is already held.
     */
    private void sendCode(String account)
    {
        if (this.verifyTask == null) {
            this.verifyTask = new SendCodeTask(this, null);
            this.verifyTask.execute(new String[]{account});
        }
    }

    public static String getPendingEmail(IdAuthActivty paramIdAuthActivty) {
        return paramIdAuthActivty.pendingEmail;
    }

    public static void requestCode(IdAuthActivty paramIdAuthActivty, String account) {
        paramIdAuthActivty.sendCode(account);
    }

    public static SmsVerifyHelper get(IdAuthActivty paramIdAuthActivty) {
        return paramIdAuthActivty.authHelper;
    }

    public static void openSecondPage(IdAuthActivty paramIdAuthActivty) {
        paramIdAuthActivty.startSecondPageFuture();
    }

    /**
     * Forwards both accounts, the chosen row's text and the deputy flag, and uses request code 1
     * so the result comes back to onActivityResult.
     */
    private void startSecondPageFuture() {
        Intent startSecondPage = new Intent(this, IdAuthActivtySecond.class);
        startSecondPage.putExtra("current_account", this.currentAccount);
        startSecondPage.putExtra("subUname", this.deputyAccount);
        //account user choose, email / mobile.
        startSecondPage.putExtra("account", this.account);
        startSecondPage.putExtra("isSubuser", this.isBindDeputyAccount);
        startActivityForResult(startSecondPage, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any request returning it makes this screen report OK to its
        // own caller and close, so a success unwinds the whole chain. requestCode is not checked.
        if (resultCode == -1) {
            setResult(-1);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        String accountUserWillSend = "";
        long l = System.currentTimeMillis();
        int i;
        if (Math.abs(l - this.lastClickTime) < 500) {
            i = 1;
        } else {
            this.lastClickTime = l;
            i = 0;
        }
        if (i != 0) {
            return;
        }
        // Clicks arriving while the activity is finishing are ignored.
        if (!isFinishing()) {
            i = v.getId();
            if (i == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
                finish();
            } else if (i == ResourceHelper.getIdentifier(this, "id", "rl_info_safephone")) {
                if (!ResourceHelper.isNetworkAvailable(this)) {
                    ResourceHelper.showNetworkUnavailable(this);
                    return;
                }

                // account is taken from the row's displayed text, trimmed, so it matches the value
                // shown to the user.
                this.account = this.safePhoneTitle.getText().toString().trim();

                if (this.currentAccount.contains("@")) {
                    this.isBindDeputyAccount = true;
                    accountUserWillSend = this.deputyAccount;
                } else {
                    this.isBindDeputyAccount = false;
                    accountUserWillSend = this.currentAccount;
                }
                sendCode(accountUserWillSend);
            } else if (i == ResourceHelper.getIdentifier(this, "id", "rl_info_safemail")) {
                if (!ResourceHelper.isNetworkAvailable(this)) {
                    ResourceHelper.showNetworkUnavailable(this);
                    return;
                }
                this.account = this.safeMailTitle.getText().toString().trim();
                // Mirror of the phone branch: if the current account has no "@" the mail row holds
                // the deputy, so the deputy receives the code.
                if (!this.currentAccount.contains("@")) {
                    this.isBindDeputyAccount = true;
                    accountUserWillSend = this.deputyAccount;
                } else {
                    this.isBindDeputyAccount = false;
                    accountUserWillSend = this.currentAccount;
                }
                sendCode(accountUserWillSend);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "com_lenovo_lsf_activity_idauth"));

        //region get accounts from intent
        this.currentAccount = getIntent().getStringExtra("current_account");
        // subUname may be absent; a null deputy decides which row is hidden below.
        this.deputyAccount = getIntent().getStringExtra("subUname");
        //endregion

        //region header
        if (this.currentAccount == null) {
            // Without a current account the screen closes before any view is bound. authHelper
            // then stays null, which the null check in onDestroy relies on.
            finish();
            return;
        }
        this.rlInfoSafePhone = ((RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "rl_info_safephone")));
        this.rlInfoSafeEmail = ((RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "rl_info_safemail")));
        this.rlInfoSafePhone.setOnClickListener(this);
        this.rlInfoSafeEmail.setOnClickListener(this);
        this.safePhoneTitle = ((TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_safephone_title")));
        this.safeMailTitle = ((TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_safemail_title")));
        this.ivBack = ((ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back")));
        this.ivBack.setOnClickListener(this);
        //endregion

        this.authHelper = new SmsVerifyHelper(this);

       // Four layouts: current email with a deputy fills both rows, and current email alone hides
       // the phone row. Current non-email alone hides the mail row, and current non-email with a
       // deputy fills both rows with the roles swapped.
       if (this.currentAccount.contains("@")) {
            if (this.deputyAccount != null) {
                this.safeMailTitle.setText(this.currentAccount);
                this.safePhoneTitle.setText(this.deputyAccount);
            }else{
                this.safeMailTitle.setText(this.currentAccount);
                this.rlInfoSafePhone.setVisibility(View.GONE);
            }
        } else {
            if (this.deputyAccount == null) {
                this.safePhoneTitle.setText(this.currentAccount);
                this.rlInfoSafeEmail.setVisibility(View.GONE);
            } else {
                this.safePhoneTitle.setText(this.currentAccount);
                this.safeMailTitle.setText(this.deputyAccount);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending send task with interruption, clears the field, and releases the
        // helper created in onCreate.
        if (this.verifyTask != null) {
            this.verifyTask.cancel(true);
            this.verifyTask = null;
        }
        if (this.authHelper != null) {
            this.authHelper.release();
        }
    }
}

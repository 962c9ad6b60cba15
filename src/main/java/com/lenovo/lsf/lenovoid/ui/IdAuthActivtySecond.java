/*
 * Runs the second step of identity verification. The user enters a code sent to the chosen
 * account. A countdown governs a resend link, and for some phone accounts a voice-code link is
 * added when the countdown finishes. onCreate reads the accounts and the isSubuser flag, finishes
 * at once if account is missing, hides the commit button, and starts the countdown with this
 * activity as its callback. VerifyCodeTask and ReGCodeTask are started through null-guarded code,
 * so at most one of each is held. Their fields are reset through the static setters or in
 * onDestroy. openSafeQuestion passes a token as verifyCode to SafeQuestionActivity, and a
 * RESULT_OK from there is passed back and closes this screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.ColorClickableSpan;
import com.lenovo.lsf.lenovoid.utility.CountdownTimer;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;
import com.lenovo.lsf.lenovoid.utility.VerifyCallback;

public class IdAuthActivtySecond extends BaseActivity implements View.OnClickListener, VerifyCallback {
    private String account;
    private SmsVerifyHelper authHelper;
    private String currentAccount;
    private CountdownTimer countdown;
    private EditText etCode;
    /**
     * Deputy flag received as the isSubuser extra and forwarded unchanged to SafeQuestionActivity.
     */
    private boolean isSubmp;
    //fast click timestamp
    private long lastClickTime;
    private ImageView ivBack;
    private Button btNext;
    private ReGCodeTask resendTask;
    /**
     * Set only through setSMSCode and read through getSMSCode; nothing in this class writes it
     * directly.
     */
    private String smsCode;
    private String subUname;
    private String token;
    private TextView tvResend;
    private TextView tvSubTitle;
    private TextView tvTitle;
    private TextView tvVoice;
    /**
     * Non-null while a verification task is held; startVerifyFuture starts another only after it
     * is cleared.
     */
    private VerifyCodeTask verifyTask;

    /**
     * The static methods from here on give any code holding the activity access to its private
     * fields and helpers. Each setter returns the value it stored.
     */
    public static EditText getEtCode(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.etCode;
    }

    public static ReGCodeTask setResendTask(IdAuthActivtySecond paramIdAuthActivtySecond, ReGCodeTask paramReGCodeTask) {
        paramIdAuthActivtySecond.resendTask = paramReGCodeTask;
        return paramReGCodeTask;
    }

    public static VerifyCodeTask setVerifyTask(IdAuthActivtySecond paramIdAuthActivtySecond, VerifyCodeTask paramVerifyCodeTask) {
        paramIdAuthActivtySecond.verifyTask = paramVerifyCodeTask;
        return paramVerifyCodeTask;
    }

    public static void openSafeQuestion(IdAuthActivtySecond paramIdAuthActivtySecond, String paramString) {
        paramIdAuthActivtySecond.startSetSafeQuestionFuture(paramString);
    }

    public static SmsVerifyHelper getAuthHelper(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.authHelper;
    }

    public static String setToken(IdAuthActivtySecond paramIdAuthActivtySecond, String paramString) {
        paramIdAuthActivtySecond.token = paramString;
        return paramString;
    }

    /**
     * Shared 1000 ms debounce. A call at 3000 ms after an accepted one at 2500 returns true and
     * leaves lastClickTime at 2500; a call at 3600 returns false and records 3600.
     */
    private boolean isRapidClick() {
        long l = System.currentTimeMillis();
        if (Math.abs(l - this.lastClickTime) < 1000) {
            return true;
        }
        this.lastClickTime = l;
        return false;
    }

    public static CountdownTimer getCountdown(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.countdown;
    }

    public static String setSMSCode(IdAuthActivtySecond paramIdAuthActivtySecond, String paramString) {
        paramIdAuthActivtySecond.smsCode = paramString;
        return paramString;
    }

    public static TextView getVoiceCodeView(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.tvVoice;
    }

    public static void startResend(IdAuthActivtySecond paramIdAuthActivtySecond) {
        startResendFuture(paramIdAuthActivtySecond);
    }

    public static boolean checkRapidClick(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.isRapidClick();
    }

    /**
     * Starts the helper first and then installs an AuthResultCallback built around this activity.
     */
    public static void startAuthHelper(IdAuthActivtySecond paramIdAuthActivtySecond) {
        AuthResultCallback localAuthResultCallback = new AuthResultCallback(paramIdAuthActivtySecond);
        paramIdAuthActivtySecond.authHelper.start();
        paramIdAuthActivtySecond.authHelper.setCallback(localAuthResultCallback);
    }

    public static String getCurrentAccount(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.currentAccount;
    }

    public static String getAccount(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.account;
    }

    public static String getToken(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.token;
    }

    public static String getSMSCode(IdAuthActivtySecond paramIdAuthActivtySecond) {
        return paramIdAuthActivtySecond.smsCode;
    }

    /**
     * The two strings become the task's parameters in order: account first, then the value named
     * password. The guard keeps a second task from starting while one is held.
     */
    public static void startVerifyFuture(IdAuthActivtySecond activity, String account, String password) {
        if (activity.verifyTask == null) {
            activity.verifyTask = new VerifyCodeTask(activity, null);
            activity.verifyTask.execute(new String[]{account, password});
        }
    }

    /**
     * Same single-task guard as the resend branch in onClick; an empty parameter array is passed.
     */
    private static void startResendFuture(IdAuthActivtySecond paramIdAuthActivtySecond) {
        if (paramIdAuthActivtySecond.resendTask == null) {
            paramIdAuthActivtySecond.resendTask = new ReGCodeTask(paramIdAuthActivtySecond, null);
            paramIdAuthActivtySecond.resendTask.execute(new String[0]);
        }
    }

    /**
     * Carries the accounts, the chosen account, the deputy flag and the token as verifyCode, and
     * uses request code 1 so the outcome returns to onActivityResult.
     */
    private void startSetSafeQuestionFuture(String token)
    {
        Intent startSafeActivity = new Intent(this, SafeQuestionActivity.class);
        startSafeActivity.putExtra("current_account", this.currentAccount);
        startSafeActivity.putExtra("subUname", this.subUname);
        //account user choose, email / mobil/ Subaccount.
        startSafeActivity.putExtra("account", this.account);
        startSafeActivity.putExtra("verifyCode", token);
        startSafeActivity.putExtra("isSubuser", this.isSubmp);
        startActivityForResult(startSafeActivity, 1);
    }


    //called back by the countdown; offers the voice code for mainland phone numbers
    @Override
    public void onTimerFinish(boolean fromFiltere)
    {
        // The voice link appears only when account has no "@", NetworkUtil.check returns false,
        // and the country code equals "+86". Otherwise the view keeps the visibility set in the
        // layout.
        String localString;
        if ((!this.account.contains("@"))
                && (!NetworkUtil.check(this))
                && (CountryCodeUtil.getCountryCode().equals("+86"))) {
            this.tvVoice.setVisibility(View.VISIBLE);
            this.tvVoice.setMovementMethod(LinkMovementMethod.getInstance());
            TextView localTextView = this.tvVoice;
            VoiceCodeSpanListener localClickableSpan = new VoiceCodeSpanListener(this);
            localString = getString(ResourceHelper.getResourceId(this, "string", "no_getverifycode"));
            String voiceMessage = getString(ResourceHelper.getResourceId(this, "string", "common_msg_voicecode"));
            SpannableString localSpannableString = new SpannableString(localString + voiceMessage);
            // Only the appended voice message is clickable. For example, a 10-character prompt
            // followed by a 6-character message gives a span from 10 to 16, tinted #2196F3.
            int start = localString.length();
            int close = localSpannableString.length();
            ColorClickableSpan localColorSpan = new ColorClickableSpan(localClickableSpan, "#2196F3");
            // With exclusive-exclusive bounds, text inserted at either edge of the span does not
            // join the clickable range.
            localSpannableString.setSpan(localColorSpan, start, close, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            localTextView.setText(localSpannableString);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Success from the safe-question screen is reported upward and
        // this screen closes, whatever the requestCode.
        if (resultCode == -1)
        {
            setResult(-1);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A click is handled only if it passes the debounce and the activity is not finishing.
        // isRapidClick runs first, so a rejected tap never updates lastClickTime.
        if ((!isRapidClick()) && (!isFinishing())) {
            int id = v.getId();
            if (id == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
                onBackPressed();
                return;
            }
            if (id == ResourceHelper.getIdentifier(this, "id", "tv_resend")) {
                if (!ResourceHelper.isNetworkAvailable(this)) {
                    ResourceHelper.showNetworkUnavailable(this);
                    return;
                }
                // Starts a resend only after the network check passes and while no resend task is
                // held.
                if (this.resendTask == null) {
                    this.resendTask = new ReGCodeTask(this, null);
                    this.resendTask.execute(new String[0]);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "common_layout"));
        //get account from intent
        this.currentAccount = getIntent().getStringExtra("current_account");
        //get subUname
        this.subUname = getIntent().getStringExtra("subUname");
        // account is the row text chosen on the previous screen; it decides between the mail and
        // phone wording below.
        this.account = getIntent().getStringExtra("account");
        this.isSubmp = getIntent().getBooleanExtra("isSubuser", false);
        Logger.log("IdAuthActivtySecond", new StringBuilder().append("account:").append(this.account).toString());
        // A missing account closes the screen before views, helper or countdown are created, so
        // onDestroy sees only null fields.
        if (this.account == null) {
            finish();
            return;
        }
        this.tvTitle = ((TextView)findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title")));
        this.tvSubTitle = ((TextView)findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle")));
        this.ivBack = ((ImageView)findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back")));
        this.ivBack.setOnClickListener(this);
        this.tvResend = ((TextView)findViewById(ResourceHelper.getIdentifier(this, "id", "tv_resend")));
        this.tvResend.setOnClickListener(this);
        this.tvVoice = ((TextView)findViewById(ResourceHelper.getIdentifier(this, "id", "tv_voice_code")));
        this.etCode = ((EditText)findViewById(ResourceHelper.getIdentifier(this, "id", "et_common_input")));
        this.btNext = ((Button)findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common_button")));
        // The commit button is hidden on this screen.
        this.btNext.setVisibility(View.GONE);
        this.tvTitle.setText(ResourceHelper.getResourceId(this, "string", "idauth_title"));
        //if email
        if (this.account.contains("@")) {
            // The subtitle is the mail or phone prompt string followed directly by the account,
            // with no separator added.
            this.tvSubTitle.setText(new StringBuilder()
                    .append(getString(ResourceHelper.getResourceId(this, "string", "modify_verifycode_mail"))).append(this.account).toString());
        } else {
            this.tvSubTitle.setText(new StringBuilder()
                    .append(getString(ResourceHelper.getResourceId(this, "string", "modify_verifycode_phone"))).append(this.account).toString());
        }
        this.etCode.setHint(ResourceHelper.getResourceId(this, "string", "login_smscode_hint"));
        // 2 is InputType.TYPE_CLASS_NUMBER, which brings up a numeric keyboard for the code.
        this.etCode.setInputType(2);
        // Limits the code to 6 characters.
        this.etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.tvResend.setVisibility(View.VISIBLE);
        this.authHelper =  new SmsVerifyHelper(this);
        // The timer is bound to the resend view with 60000 ms and 1000 ms values. It is registered
        // with this activity as callback, which makes onTimerFinish reachable.
        this.countdown = new CountdownTimer(this.tvResend, 60000L, 1000L, false, this);
        this.countdown.setCallback(this);
        this.countdown.start();
        // The watcher is attached last, after all views and the helper it may reach are set up.
        this.etCode.addTextChangedListener(new SmsCodeWatcher(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending verify and resend tasks with interruption, clears their fields, and
        // releases the helper if onCreate got far enough to create it.
        if (this.verifyTask != null) {
            this.verifyTask.cancel(true);
            this.verifyTask = null;
        }
        if (this.resendTask != null) {
            this.resendTask.cancel(true);
            this.resendTask = null;
        }
        if (this.authHelper != null) {
            this.authHelper.release();
        }
    }
}

/*
 * Lets the user enter the verification code sent to the new email address or phone number.
 * onCreate reads the current_account and newAccountname extras from the previous screen, limits
 * input to six digits and starts a countdown on the resend view; when it ends, onTimerFinish may
 * show a voice-code link. SendVerifyCodeTask, VoiceCodeTask and UpdateAccountNameTask each start
 * only while their field is null, so at most one of each runs. startStepForth passes the new name,
 * current account and stored verification code on. onDestroy cancels all three tasks and stops the
 * SMS helper.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;
import com.lenovo.lsf.lenovoid.utility.VerifyCallback;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;

public class UpdateAccountNameActivityStepThird extends BaseActivity implements View.OnClickListener, VerifyCallback {
    private String currentAccount;
    private String newAccountName;
    /**
     * Null until setVerifyCode is called. startStepForth sends whatever value it holds.
     */
    private String verifyCode;
    private CountdownTimer countdownTimer;
    private Button confirmButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView resendView;
    private UpdateAccountNameTask updateTask;
    private SendVerifyCodeTask sendCodeTask;
    private TextView voiceCodeView;
    private EditText codeInput;
    private SmsVerifyHelper smsVerifyHelper;
    /**
     * Starts at 0, so the first click is accepted. isTooFrequent updates it only when a click is
     * let through.
     */
    private long lastClickTime;
    private VoiceCodeTask voiceCodeTask;
    public String responseCode;
    public String responseMessage;

    // Accessors used by the tasks and listeners of this screen.
    public static EditText getCodeInput(UpdateAccountNameActivityStepThird third) {
        return third.codeInput;
    }

    public static UpdateAccountNameTask setUpdateTask(UpdateAccountNameActivityStepThird third, UpdateAccountNameTask updateTask) {
        third.updateTask = updateTask;
        return updateTask;
    }

    public static VoiceCodeTask setVoiceCodeTask(UpdateAccountNameActivityStepThird third, VoiceCodeTask voiceCodeTask) {
        third.voiceCodeTask = voiceCodeTask;
        return voiceCodeTask;
    }

    public static SendVerifyCodeTask setSendCodeTask(UpdateAccountNameActivityStepThird third, SendVerifyCodeTask sendCodeTask) {
        third.sendCodeTask = sendCodeTask;
        return sendCodeTask;
    }

    public static String setVerifyCode(UpdateAccountNameActivityStepThird third, String verifyCode) {
        third.verifyCode = verifyCode;
        return verifyCode;
    }

    /**
     * Account and code come from the arguments, not from the fields. Nothing starts while an
     * update task is still stored.
     */
    public static void startUpdateTask(UpdateAccountNameActivityStepThird third, String account, String code) {
        if (third.updateTask == null) {
            third.updateTask = new UpdateAccountNameTask(third, null);
            third.updateTask.execute(new String[]{account, code});
        }
    }

    /**
     * The network check comes first, so with no connection an error is shown and no task is
     * created even when the field is null.
     */
    public static void startVoiceCodeTask(UpdateAccountNameActivityStepThird third) {
        if (!ResourceHelper.isNetworkAvailable(third)) {
            ResourceHelper.showNetworkError(third);
        } else if (third.voiceCodeTask == null) {
            third.voiceCodeTask = new VoiceCodeTask(third, null);
            third.voiceCodeTask.execute(new Void[0]);
        }
    }

    // Ignores clicks that come within one second of the previous one.
    private boolean isTooFrequent() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: clicks at 5000 ms and 5600 ms differ by 600, so the second is rejected and
        // lastClickTime stays 5000. A click at 6100 differs by 1100, so it is accepted and
        // recorded. Math.abs also rejects a click when the clock has moved back by less than a
        // second.
        if (Math.abs(currentTimeMillis - this.lastClickTime) < 1000L) {
            return true;
        }
        this.lastClickTime = currentTimeMillis;
        return false;
    }

    public static CountdownTimer getCountdownTimer(UpdateAccountNameActivityStepThird third) {
        return third.countdownTimer;
    }

    public static TextView getVoiceCodeView(UpdateAccountNameActivityStepThird third) {
        return third.voiceCodeView;
    }

    public static String getCurrentAccount(UpdateAccountNameActivityStepThird third) {
        return third.currentAccount;
    }

    /**
     * Unlike the resend view in onClick, this path has no network check and no click throttle.
     */
    public static void resendCode(UpdateAccountNameActivityStepThird third) {
        third.startSendCodeTask();
    }

    public static String getVerifyCode(UpdateAccountNameActivityStepThird third) {
        return third.verifyCode;
    }

    public static void startStepForth(UpdateAccountNameActivityStepThird third) {
        Intent intent = new Intent(third, UpdateAccountNameActivityStepForth.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newAccountname", third.newAccountName);
        intent.putExtra("current_account", third.currentAccount);
        intent.putExtra("verifyCode", third.verifyCode);
        third.startActivity(intent);
    }

    /**
     * Shares lastClickTime with onClick, so a call here also opens the one-second window for view
     * clicks.
     */
    public static boolean isClickTooFrequent(UpdateAccountNameActivityStepThird third) {
        return third.isTooFrequent();
    }

    /**
     * Relies on smsVerifyHelper set in onCreate. stop runs before start, so each call begins again
     * with a new SmsCodeListener.
     */
    public static void listenForSmsCode(UpdateAccountNameActivityStepThird third) {
        third.smsVerifyHelper.stop();
        third.smsVerifyHelper.start(new SmsCodeListener(third));
    }

    public static SmsVerifyHelper getSmsVerifyHelper(UpdateAccountNameActivityStepThird third) {
        return third.smsVerifyHelper;
    }

    public static String getNewAccountName(UpdateAccountNameActivityStepThird third) {
        return third.newAccountName;
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        if (this.updateTask != null) {
            this.updateTask.cancel(true);
            this.updateTask = null;
        }
        if (this.sendCodeTask != null) {
            this.sendCodeTask.cancel(true);
            this.sendCodeTask = null;
        }
        if (this.voiceCodeTask != null) {
            this.voiceCodeTask.cancel(true);
            this.voiceCodeTask = null;
        }
        // Unlike the tasks, the helper is only stopped, not cleared.
        if (this.smsVerifyHelper != null) {
            this.smsVerifyHelper.stop();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "common_layout"));
        this.currentAccount = getIntent().getStringExtra("current_account");
        this.newAccountName = getIntent().getStringExtra("newAccountname");
        this.titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title"));
        this.subtitleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle"));
        this.backButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back"));
        this.backButton.setOnClickListener(this);
        this.resendView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_resend"));
        this.resendView.setOnClickListener(this);
        this.voiceCodeView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_voice_code"));
        this.codeInput = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "et_common_input"));
        this.confirmButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common_button"));
        // 8 is View.GONE. onClick has no branch for this button, so nothing on this screen acts on
        // it.
        this.confirmButton.setVisibility(8);
        this.subtitleView.setVisibility(0);
        this.codeInput.setHint(ResourceHelper.getResourceId(this, "string", "login_smscode_hint"));
        this.resendView.setVisibility(0);
        // 2 is InputType.TYPE_CLASS_NUMBER, giving a numeric keyboard. The LengthFilter below
        // drops any character beyond the sixth.
        this.codeInput.setInputType(2);
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Drives the resend view and gets this screen both in its constructor and through
        // setCallback; onTimerFinish is the VerifyCallback method this class implements.
        this.countdownTimer = new CountdownTimer(this.resendView, 60000L, 1000L, false, this);
        this.countdownTimer.start();
        this.countdownTimer.setCallback(this);
        this.smsVerifyHelper = new SmsVerifyHelper(this);
        // Uses the same "@" test as the second screen. The subtitle is the prompt text followed
        // directly by the new account name.
        if (this.currentAccount.contains("@")) {
            this.titleView.setText(ResourceHelper.getResourceId(this, "string", "modify_mail_title"));
            this.subtitleView.setText(getString(ResourceHelper.getResourceId(this, "string", "modify_verifycode_mail")) + this.newAccountName);
        } else {
            this.titleView.setText(ResourceHelper.getResourceId(this, "string", "modify_phone_title"));
            this.subtitleView.setText(getString(ResourceHelper.getResourceId(this, "string", "modify_verifycode_phone")) + this.newAccountName);
        }
        this.codeInput.addTextChangedListener(new VerifyCodeTextWatcher(this));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // isTooFrequent is evaluated first, so a click that arrives while the activity is
        // finishing still records its time.
        if (!isTooFrequent() && !isFinishing()) {
            int id = v.getId();
            if (id == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
                finish();
            } else if (id == ResourceHelper.getIdentifier(this, "id", "tv_resend")) {
                // With no network, resend shows an error and no task starts. With a network but a
                // send still stored in sendCodeTask, the click does nothing.
                if (ResourceHelper.isNetworkAvailable(this)) {
                    startSendCodeTask();
                } else {
                    ResourceHelper.showNetworkError(this);
                }
            }
        }
    }

    private void startSendCodeTask() {
        // The task gets the new account name, not the current account, as its only argument.
        if (this.sendCodeTask == null) {
            this.sendCodeTask = new SendVerifyCodeTask(this, null);
            this.sendCodeTask.execute(this.newAccountName);
        }
    }

    @Override // com.lenovo.lsf.lenovoid.utility.VerifyCallback
    public void onTimerFinish(boolean isFinish) {
        // The voice option appears only for a phone account (no "@"), outside the overseas
        // setting, and with country code "+86". Otherwise a finished countdown leaves the view as
        // it was. The isFinish argument is not read.
        if (!this.currentAccount.contains("@") && !NetworkUtil.isOverseas(this) && CountryCodeUtil.getCountryCode().equals("+86")) {
            this.voiceCodeView.setVisibility(0);
            // A ClickableSpan gets taps only when the TextView has LinkMovementMethod set.
            this.voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
            VoiceCodeClickListener listener = new VoiceCodeClickListener(this);
            String noCodeText = getString(ResourceHelper.getResourceId(this, "string", "no_getverifycode"));
            String voiceCodeText = getString(ResourceHelper.getResourceId(this, "string", "common_msg_voicecode"));
            SpannableString text = new SpannableString(noCodeText + voiceCodeText);
            // only the voice code part is clickable
            text.setSpan(new ColorClickableSpan(listener, "#2196F3"), noCodeText.length(), text.length(), 33);
            this.voiceCodeView.setText(text);
        }
    }
}

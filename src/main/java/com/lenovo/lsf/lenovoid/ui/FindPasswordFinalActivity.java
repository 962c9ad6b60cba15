/*
 * Runs the last step of password recovery. It shows a masked field for the new password, an eye
 * icon that toggles visibility, and a commit button that starts a ReSetPwdTask. onCreate reads the
 * account, rid, captcha, an optional prefilled pwd, the package name and the binding flag from
 * intent extras. It also binds every view, so it must run before any onClick branch touches them.
 * After that, the static accessors and setters let code holding the activity read those values and
 * replace the task fields. Each task field also works as a guard: a new task starts only while the
 * field is null, and onDestroy cancels both tasks and dismisses the progress dialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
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

public class FindPasswordFinalActivity extends BaseActivity implements View.OnClickListener {
    private String appPackageName;
    /**
     * Non-null while a check task is held. startCheckTask creates no second one until setCheckTask
     * or onDestroy resets the field to null.
     */
    private PasswordCheckTask checkTask;
    private boolean isBinding;
    //current user AccountName
    private String currentAccount;
    private String captcha;
    /**
     * Same guard for the reset request: the commit button starts a ReSetPwdTask only while this is
     * null.
     */
    private ReSetPwdTask findTask;
    private String password;
    //progressdialog show(wait)
    private Dialog progressDialog;
    private String rid;
    //set and then check if Show password
    private boolean show;
    private String pwd;
    private EditText etInput;
    private ImageView ivBack;
    private ImageView imgLogo;
    /**
     * Eye icon next to the input; its drawable is swapped in step with show each time it is
     * tapped.
     */
    private ImageView ivImg;
    /**
     * Time in ms of the last accepted click. Rejected clicks leave it unchanged, so the 1000 ms
     * window counts from the last tap that went through.
     */
    private long lastClickTime;
    private Button btCommit;
    private TextView tvTitle;
    private TextView tvSubtitle;

    /**
     * The static methods from here on give any code holding the activity access to its private
     * fields. Each setter returns the value it stored.
     */
    public static EditText getEtInput(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.etInput;
    }

    public static PasswordCheckTask setCheckTask(FindPasswordFinalActivity paramFindPasswordFinalActivity, PasswordCheckTask paramPasswordCheckTask) {
        paramFindPasswordFinalActivity.checkTask = paramPasswordCheckTask;
        return paramPasswordCheckTask;
    }

    public static ReSetPwdTask setFindTask(FindPasswordFinalActivity paramFindPasswordFinalActivity, ReSetPwdTask paramReSetPwdTask) {
        paramFindPasswordFinalActivity.findTask = paramReSetPwdTask;
        return paramReSetPwdTask;
    }

    public static String setPassword(FindPasswordFinalActivity paramFindPasswordFinalActivity, String paramString) {
        paramFindPasswordFinalActivity.password = paramString;
        return paramString;
    }

    public static void showMessage(FindPasswordFinalActivity paramFindPasswordFinalActivity, int paramInt) {
        ResourceHelper.showMessage(paramFindPasswordFinalActivity, paramInt);
    }

    public static Button getBtCommit(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.btCommit;
    }

    /**
     * Creates and executes a PasswordCheckTask only when none is held, so repeated calls while one
     * exists do nothing.
     */
    public static void startCheckTask(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        if (paramFindPasswordFinalActivity.checkTask == null) {
            paramFindPasswordFinalActivity.checkTask = new PasswordCheckTask(paramFindPasswordFinalActivity, null);
            paramFindPasswordFinalActivity.checkTask.execute(new Void[0]);
        }
    }

    public static String getRid(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.rid;
    }

    public static String getAppPackageName(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.appPackageName;
    }

    public static String getPassword(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.password;
    }

    public static String getCurrentAccount(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.currentAccount;
    }

    public static String getCaptcha(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.captcha;
    }

    public static Dialog getProgressDialog(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.progressDialog;
    }

    public static boolean isBinding(FindPasswordFinalActivity paramFindPasswordFinalActivity) {
        return paramFindPasswordFinalActivity.isBinding;
    }

    /**
     * Prepends the fixed string-name prefix before the lookup, so callers pass only the short
     * suffix such as findpwd_title.
     */
    public int getStringId(String paramString) {
        return ResourceHelper.getIdentifier(this, "string", "com_lenovo_lsf_" + paramString);
    }

    @Override
    public void onClick(View v) {
        // Taps closer than 1000 ms to the last accepted one are dropped. For example, an accepted
        // tap at 5000 ms sets lastClickTime to 5000, a tap at 5600 is ignored (difference 600),
        // and a tap at 6100 is accepted. Math.abs also rejects a tap whose clock reads up to 1000
        // ms earlier.
        long l = System.currentTimeMillis();
        int i;
        //avoid fast click
        if (Math.abs(l - this.lastClickTime) < 1000) {
            i = 1;
        } else {
            this.lastClickTime = l;
            i = 0;
        }
        if (i != 0) {
            return;
        }
        int id = v.getId();
        if (id == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
            super.onBackPressed();
        } else if (id == ResourceHelper.getIdentifier(this, "id", "bt_common_button")) {
            // Network and password rules are checked before any task exists, so a failed check
            // leaves findTask null and the next tap can try again.
            if (!ResourceHelper.isNetworkAvailable(this)) {
                ResourceHelper.showNetworkUnavailable(this);
                return;
            }
            if (!ResourceHelper.isPasswordValid(this.etInput.getText().toString())) {
                ResourceHelper.showInvalidPassword(this);
                return;
            }
            // While a reset task is already held, further taps on the button fall through and do
            // nothing.
            if (this.findTask == null) {
                this.findTask = new ReSetPwdTask(this, null);
                this.findTask.execute(new Void[0]);
                return;
            }
        } else if (id == ResourceHelper.getIdentifier(this, "id", "iv_common_img")) {
            // show true means the text is currently plain, so this branch masks it again and
            // switches the icon back to the visible-eye drawable.
            if (this.show) {
                this.etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                this.ivImg.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "password_visible_icon"));
                this.show = false;
            } else {
                this.etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.ivImg.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "password_invisible_icon"));
                this.show = true;
            }
            // Moves the cursor back to the end of the text after the transformation method
            // changes.
            this.etInput.setSelection(this.etInput.getText().length());
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "common_layout"));
        // All extras are read once here. Missing string extras stay null, and isBinding defaults
        // to false.
        this.currentAccount = getIntent().getStringExtra("current_account");
        this.rid = getIntent().getStringExtra("rid");
        this.captcha = getIntent().getStringExtra("captcha");
        this.pwd = getIntent().getStringExtra("pwd");
        this.appPackageName = getIntent().getStringExtra("appPackageName");
        this.isBinding = getIntent().getBooleanExtra("isBinding", false);
        this.tvTitle = ((TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title")));
        this.tvSubtitle = ((TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle")));
        this.ivBack = ((ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back")));
        this.ivBack.setOnClickListener(this);
        this.imgLogo = ((ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_lenovo_logo")));
        this.imgLogo.setVisibility(View.VISIBLE);
        //Find imgEye
        this.ivImg = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "iv_common_img"));
        // The eye icon is shown explicitly and wired to onClick for the visibility toggle.
        this.ivImg.setVisibility(View.VISIBLE);
        this.ivImg.setOnClickListener(this);
        this.etInput = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "et_common_input"));
        this.btCommit = ((Button) findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common_button")));
        this.btCommit.setOnClickListener(this);
        this.tvTitle.setText(getStringId("findpwd_title"));
        this.tvSubtitle.setText(getStringId("findpwd_subtitle3"));
        this.tvSubtitle.setVisibility(View.VISIBLE);
        this.etInput.setHint(getStringId("findpwd_pwd_hint"));
        this.btCommit.setText(getStringId("string_ok_and_login"));
        this.etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Caps input at 20 characters, including text pasted or set in code.
        this.etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // This class never shows the dialog itself. It is reachable through getProgressDialog and
        // is dismissed in onDestroy only if showing.
        this.progressDialog = new ProgressDialog(this);
        // When a pwd extra was passed, the field is prefilled with the cursor at the end, and the
        // commit button is enabled, selected and given white text.
        if (this.pwd != null) {
            this.etInput.setText(this.pwd);
            this.etInput.setSelection(this.etInput.getText().length());
            this.btCommit.setEnabled(true);
            this.btCommit.setSelected(true);
            this.btCommit.setTextColor(Color.parseColor("#ffffff"));
        }
        // The watcher is attached after the prefill, so the setText above does not reach it.
        this.etInput.addTextChangedListener(new PasswordWatcher(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each running task with interruption and clears its field, so anything checking
        // these fields sees no task.
        if (this.findTask != null) {
            this.findTask.cancel(true);
            this.findTask = null;
        }
        if (this.checkTask != null) {
            this.checkTask.cancel(true);
            this.checkTask = null;
        }
        // Dismisses the dialog if still visible, so it is not left attached to a destroyed
        // activity.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}

/*
 * Presents a login form for a mail or phone account, with the mode taken from the "type" extra and
 * defaulting to mail, and returns a token result to its caller. onCreate reads the caller's
 * extras, binds the views and adapts labels, hints and input rules to the mode. onClick tells
 * clicks apart by comparing the view id with ids looked up by name through ResourceHelper, and the
 * login button checks input before starting at most one LoginTask. The static accessors expose
 * private fields to other classes that drive the login. Results from the SMS-code and
 * find-password screens arrive in onActivityResult, and paths that end the login go through
 * setResultAndFinish.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

public class PsLoginCommonActivity extends BaseActivity implements View.OnClickListener {
	private AutoCompleteTextView accountInput;
	private RelativeLayout accountLayout;
	/**
	 * Trimmed account text, refreshed on the find-password and login clicks, replaced by a
	 * returned "name" in onActivityResult, and sent back as the "name" extra.
	 */
	private String accountName;
	private String appPackageName;
	private String appSign;
	private String callPackageName = null;
	private Button clearAccountButton;
	private CloseSdkReceiver closeSdkReceiver;
	private TextView findPasswordText;
	private String[] emails;
	private Button loginButton;
	/**
	 * Non-null while a login is running, so a second tap cannot start another; setLoginTask lets
	 * other classes reset it.
	 */
	private LoginTask loginTask;
	/**
	 * Time in milliseconds of the last click that isRepeatedClick accepted.
	 */
	private long lastClickTime;
	private EditText passwordInput;
	private RelativeLayout passwordLayout;
	private boolean passwordVisible;
	private TextView phoneCodeText;
	private TextView accountLabel;
	private String rid;
	private Button showPasswordButton;
	private TextView titleText;
	private ImageView titleBackView;
	/**
	 * Account passed in as "uName"; in phone mode it is the number shown after the country code.
	 */
	private String userName;
	/**
	 * "phone" selects phone mode; any other value is handled as mail.
	 */
	private String loginType;
	private String password;

	// Treats a click within one second of the previous one as a repeat.
	private boolean isRepeatedClick() {
		long l = System.currentTimeMillis();
		// A rejected click does not move lastClickTime. With the last accepted click at 5000, a
		// click at 5600 is dropped (600 < 1000) and one at 6100 is accepted (1100). Math.abs also
		// treats a clock that moves back by under a second as a repeat.
		if (Math.abs(l - lastClickTime) < 1000L) {
			return true;
		}
		lastClickTime = l;
		return false;
	}

	/**
	 * Request 9 is the SMS-code login screen and request 6 is the find-password screen, both
	 * started from onClick.
	 */
	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		Logger.log("PsLoginCommonActivity",
				"requestCode = " + paramInt1 + ",resultCode = " + paramInt2 + ",data = " + paramIntent);
		// -1 is Activity.RESULT_OK.
		if (paramInt2 == -1) {
			if (9 == paramInt1) {
				if (paramIntent == null) {
					return;
				}
				String str1 = paramIntent.getStringExtra("st");
				String str2 = paramIntent.getStringExtra("ttl");
				// The returned name replaces the typed one when the token has this prefix or when
				// nothing was typed.
				if ((str1 != null && str1.startsWith("USS-0701")) || TextUtils.isEmpty(accountName)) {
					accountName = paramIntent.getStringExtra("name");
				}
				setResultAndFinish(true,
						AuthInfoBuilder.createStInfo(paramIntent.getBooleanExtra("ret", false), str1, str2));
			} else if (6 == paramInt1) {
				// A successful find-password flow returns the username to prefill the account
				// field.
				String tempUserName = paramIntent.getStringExtra("username");
				accountInput.setText(tempUserName);

			}

		} else if ((6 == paramInt1) && (paramInt2 == 8)) {
			String str1 = paramIntent.getStringExtra("st");
			Logger.log("PsLoginCommonActivity", "st = " + str1);
			setResultAndFinish(true,
					AuthInfoBuilder.createStInfo(true, str1, paramIntent.getStringExtra("ttl")));
		}
		// super still runs after setResultAndFinish, because finish() does not return early.
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
	}

	public void onBackPressed() {
		// Any exception from the default back handling is caught and ignored, so back never
		// crashes this screen.
		try {
			super.onBackPressed();
		} catch (Exception e) {
		}
		return;
	}

	public void onClick(View paramView) {
		int id = paramView.getId();

		if (id == ResourceHelper.getIdentifier(this, "id", "title_back")) {
			// Back taps are ignored while the activity is already finishing.
			if ((isRepeatedClick()) || (isFinishing())) {
				return;
			} else {
				try {
					super.onBackPressed();
				} catch (Exception e) {
				}
				return;
			}
		} else if (id == ResourceHelper.getIdentifier(this, "id", "b_showPW")) {
			if (this.passwordVisible) {
				// 129 is text with the password variation (masked); 144 below is text with the
				// visible-password variation.
				this.passwordInput.setInputType(129);
				this.showPasswordButton
						.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "password_visible_icon"));
				this.passwordVisible = false;
			} else {
				this.passwordInput.setInputType(144);
				this.showPasswordButton
						.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "password_invisible_icon"));
				this.passwordVisible = true;
			}
			// Puts the caret back at the end of the password after the input type changes.
			this.passwordInput.setSelection(this.passwordInput.getText().length());
			return;
		} else if (id == ResourceHelper.getIdentifier(this, "id", "b_clearAccountName")) {
			this.accountInput.setText("");
			return;
		} else if (id == ResourceHelper.getIdentifier(this, "id", "b_findPW")) {
			if (isRepeatedClick()) {
				return;
			}
			Intent intent = new Intent(this, FindPasswordActivity.class);
			accountName = this.accountInput.getText().toString().trim();
			// In phone mode the field holds country code plus number, so the code is removed
			// before passing the account on.
			intent.putExtra("current_account", "phone".equals(loginType) ? CountryCodeUtil.removeCountryCode(accountName) : accountName);
			intent.putExtra("rid", rid);
			intent.putExtra("appPackageName", appPackageName);
			startActivityForResult(intent, 6);
			return;
		} else if (id == ResourceHelper.getIdentifier(this, "id", "tv_login_phonecode")) {
			// The SMS-code screen opens only in phone mode with SMS codes available; in every
			// other case the link goes back.
			if (!NetworkUtil.isSmsCodeUnavailable(this) && loginType.equals("phone")) {
				Intent intent2 = new Intent(this, PsLoginPhoneCodeActivity.class);
				intent2.putExtra("current_account", this.accountInput.getText().toString().trim());
				intent2.putExtra("rid", this.rid);
				intent2.putExtra("CallPackageName", this.callPackageName);
				intent2.putExtra("appPackageName", this.appPackageName);
				intent2.putExtra("appSign", this.appSign);
				// Its result arrives in onActivityResult under request code 9.
				startActivityForResult(intent2, 9);
				return;
			}
			// Otherwise the link leads back to the previous screen.
			try {
				super.onBackPressed();
			} catch (Exception e) {
			}
			return;
		} else if (id == ResourceHelper.getIdentifier(this, "id", "b_login")) {
			if (isRepeatedClick()) {
				return;
			}
			// Account and password are read at click time and checked before any network work
			// starts.
			accountName = this.accountInput.getText().toString().trim();
			password = this.passwordInput.getText().toString();
			if ("phone".equals(loginType)) {
				if (!ResourceHelper.isValidPhone(userName)) {
					ResourceHelper.showPhoneError(this);
					return;
				}
			} else {
				if (!ResourceHelper.isValidEmail(accountName)) {
					ResourceHelper.showEmailError(this);
					return;
				}
			}
			if (!ResourceHelper.isValidPassword(password)) {
				ResourceHelper.showError(this, ResourceHelper.getResourceId(this, "string", "error_uname_psw"));
				return;
			}
			// If a task is still running, the tap does nothing.
			if (this.loginTask == null) {
				loginTask = new LoginTask(this, null);
				// No arguments are passed; the task is built with this activity and can read
				// fields through the static accessors.
				loginTask.execute(new String[0]);
			}
		}
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(ResourceHelper.getResourceId(this, "layout", "activity_ps_login_common"));
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		loginType = intent.getStringExtra("type");
		if (TextUtils.isEmpty(loginType)) {
			loginType = "mail";
		}
		callPackageName = intent.getStringExtra("CallPackageName");
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");
		userName = intent.getStringExtra("uName");
		// Every view id is looked up by name at run time through ResourceHelper.
		accountLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_accountname"));
		titleText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title"));
		titleBackView = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "id", "title_back"));
		titleBackView.setOnClickListener(this);
		showPasswordButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "b_showPW"));
		showPasswordButton.setOnClickListener(this);
		passwordInput = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "et_password"));
		passwordLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "re_password"));
		RelativeLayout titleLayout = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(this, "id", "title_layout"));
		accountInput = (AutoCompleteTextView) findViewById(ResourceHelper.getIdentifier(this, "id", "et_account"));
		findPasswordText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "b_findPW"));
		findPasswordText.setOnClickListener(this);
		clearAccountButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "b_clearAccountName"));
		clearAccountButton.setOnClickListener(this);
		loginButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "b_login"));
		loginButton.setOnClickListener(this);
		phoneCodeText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_login_phonecode"));
		accountLabel = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_account"));
		phoneCodeText.setOnClickListener(this);
		emails = getResources().getStringArray(ResourceHelper.getIdentifier(this, "array", "emails"));
		accountInput.setOnFocusChangeListener(new FocusLayoutListener(this, accountLayout));
		passwordInput.setOnFocusChangeListener(new FocusLayoutListener(this, passwordLayout));
		// A passed-in account is prefilled, so focus moves straight to the password.
		if (userName != null) {
			accountInput.setText(userName);
			clearAccountButton.setVisibility(View.VISIBLE);
			passwordInput.requestFocus();
		}
		if ("phone".equalsIgnoreCase(loginType)) {
			titleText.setText(ResourceHelper.getResourceId(this, "string", "login_entrance_phonelogin_text"));
			accountLabel.setText(ResourceHelper.getResourceId(this, "string", "login_phone_number"));
			accountInput.setHint(ResourceHelper.getResourceId(this, "string", "login_common_et_hint_phone"));
			// 3 is InputType.TYPE_CLASS_PHONE.
			accountInput.setInputType(3);
			// Without SMS codes the link offers mail login, and clicking it goes back.
			if (NetworkUtil.isSmsCodeUnavailable(this)) {
				phoneCodeText.setText(ResourceHelper.getResourceId(this, "string", "login_entrance_emaillogin_text"));
			} else {
				// The SMS-code link is shown only for the +86 country code; INVISIBLE hides it but
				// keeps its space in the layout.
				if (CountryCodeUtil.getCountryCode().equals("+86")) {
					phoneCodeText.setText(ResourceHelper.getResourceId(this, "string", "login_smscode"));
				} else {
					phoneCodeText.setVisibility(View.INVISIBLE);
				}
			}
			// The phone number is fixed and shown with its country code.
			accountInput.setKeyListener(new DigitsKeyListener(false, true));
			accountInput.setFocusable(false);
			accountInput.setEnabled(false);
			clearAccountButton.setVisibility(View.INVISIBLE);
			// For example code "+86" and userName "123" give "+86123", which the find-password
			// click strips back to the number.
			accountInput.setText(CountryCodeUtil.getCountryCode() + userName);
		} else {
			titleText.setText(ResourceHelper.getResourceId(this, "string", "login_entrance_emaillogin_text"));
			accountInput.setHint(ResourceHelper.getResourceId(this, "string", "login_common_et_hint_email"));
			accountLabel.setText(ResourceHelper.getResourceId(this, "string", "login_mail"));
		}
		// The watchers are added after the field has been filled above, so that prefilling does
		// not trigger them.
		accountInput.addTextChangedListener(new PsLoginCommonAccountWatcher(this));
		passwordInput.addTextChangedListener(new PsLoginCommonPasswordWatcher(this));
	}

	public void onDestroy() {
		Logger.log("PsLoginCommonActivity", "onDestroy");
		// A running login is cancelled with interruption and dropped, so it cannot act on a
		// destroyed activity.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
		// Only unregisters a receiver that onResume registered.
		if (closeSdkReceiver != null) {
			unregisterReceiver(closeSdkReceiver);
		}
		super.onDestroy();
	}
	public void onPause() {
		super.onPause();

	}

	public void onResume() {
		super.onResume();
		Logger.log("PsLoginCommonActivity", "onResume");
		// onResume runs on every return to the screen; the null check keeps the receiver
		// registered only once, until onDestroy.
		if (this.closeSdkReceiver == null) {
			this.closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			// The receiver is listening for the "CLOSE_SDK_ALL_ACTIVITIES" broadcast.
			registerReceiver(this.closeSdkReceiver, localIntentFilter);
		}
	}

	/**
	 * These static accessors hand out the activity's own view and field objects, not copies.
	 */
	public static AutoCompleteTextView getAccountInput(PsLoginCommonActivity activity) {
		return activity.accountInput;
	}

	public static Button getClearAccountButton(PsLoginCommonActivity activity) {
		return activity.clearAccountButton;
	}

	public static EditText getPasswordInput(PsLoginCommonActivity activity) {
		return activity.passwordInput;
	}

	public static String[] getEmails(PsLoginCommonActivity activity) {
		return activity.emails;
	}

	/**
	 * Returns the task it stored, so a caller can set and use it in one expression.
	 */
	public static LoginTask setLoginTask(PsLoginCommonActivity activity, LoginTask task) {
		activity.loginTask = task;
		return task;
	}

	public static LoginTask getLoginTask(PsLoginCommonActivity activity) {
		return activity.loginTask;
	}

	public static Button getLoginButton(PsLoginCommonActivity activity) {
		return activity.loginButton;
	}

	public static String getRid(PsLoginCommonActivity activity) {
		return activity.rid;
	}

	public static String getCallPackageName(PsLoginCommonActivity activity) {
		return activity.callPackageName;
	}

	public static String getAppPackageName(PsLoginCommonActivity activity) {
		return activity.appPackageName;
	}

	public static String getAppSign(PsLoginCommonActivity activity) {
		return activity.appSign;
	}

	/**
	 * Public route to the private setResultAndFinish, taking the same arguments.
	 */
	public static void finishWithAuthResult(PsLoginCommonActivity activity, boolean success, STInfo stInfo) {
		activity.setResultAndFinish(success, stInfo);
	}

	/**
	 * The result code is always RESULT_OK; failure is carried only by the "ret" extra. "name" is
	 * accountName as last set, or null if it was never set.
	 */
	private void setResultAndFinish(boolean success, STInfo stInfo) {
		String st = stInfo.getSt();
		String stTTL = stInfo.getStTTL();
		Intent reultData = new Intent();
		reultData.putExtra("ret", success);
		reultData.putExtra("st", st);
		reultData.putExtra("ttl", stTTL);
		reultData.putExtra("name",accountName);
		setResult(-1, reultData);
		finish();
		
	}
}

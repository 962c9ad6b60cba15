package com.lenovo.lsf.lenovoid.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.content.pm.PackageManager;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

/**
 * Base of the sign-in screens. The login screen can hand its result to the system's account
 * manager (setAccountAuthenticatorResult), so this is an AccountAuthenticatorActivity.
 */
public class BaseActivity extends AccountAuthenticatorActivity {
    protected LenovoSetBean lenovoSetBean = new LenovoSetBean();

    public int getDrawableId(String name) {
        return ResourceHelper.getIdentifier(this, "drawable", name);
    }

    public boolean isActivityValid() {
        return !isFinishing() && !isDestroyed();
    }

    /** True when the app this sign-in is for ("appPackageName") is not on the device. */
    public boolean checkAuthFailed() {
        String caller = getIntent().getStringExtra("appPackageName");
        if (caller == null) {
            return false;
        }
        try {
            getPackageManager().getPackageInfo(caller, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}

package com.lenovo.lsf.lenovoid.ui;

/** Registering with a mail address. */
public class RegistByEmailActivity extends RegistByPhoneActivity {

    @Override
    boolean byMail() {
        return true;
    }
}

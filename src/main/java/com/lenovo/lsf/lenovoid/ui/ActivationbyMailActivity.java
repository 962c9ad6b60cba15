package com.lenovo.lsf.lenovoid.ui;

/** Activating a mail account with a code sent to it. */
public class ActivationbyMailActivity extends ActivationbyPhoneActivity {
}

package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

/** A load of account details the account screen cancels when it closes; none is started. */
public abstract class DetailLoadTask extends AsyncTask<Void, Void, Void> {
}

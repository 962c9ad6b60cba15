package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.CountdownTimer;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * The screens on common_layout that this library adds: a title, a subtitle, one field, a button
 * and, where a code is sent, a resend link with its countdown. A server call's answer comes back
 * in onAnswer; a refusal is shown.
 */
abstract class FormActivity extends BaseActivity implements View.OnClickListener {
    TextView title;
    TextView subtitle;
    EditText input;
    Button button;
    TextView resend;
    private CountdownTimer countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "common_layout"));
        title = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_title"));
        subtitle = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_subtitle"));
        input = (EditText) findViewById(ResourceHelper.getIdentifier(this, "id", "et_common_input"));
        button = (Button) findViewById(ResourceHelper.getIdentifier(this, "id", "bt_common_button"));
        resend = (TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "tv_resend"));
        findViewById(ResourceHelper.getIdentifier(this, "id", "iv_back")).setOnClickListener(this);
        button.setOnClickListener(this);
        button.setEnabled(true);
        resend.setOnClickListener(this);
        subtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getIdentifier(this, "id", "iv_back")) {
            finish();
        } else if (v == button) {
            onSubmit(input.getText().toString().trim());
        } else if (v == resend) {
            onResend();
        }
    }

    /** The button was pressed with this text in the field. */
    abstract void onSubmit(String text);

    /** The resend link was pressed. */
    void onResend() {
    }

    /** The server took the call to path. */
    void onAnswer(String path, JSONObject answer) {
    }

    void setTexts(String titleName, String subtitleText, String hintName) {
        title.setText(ResourceHelper.getResourceId(this, "string", titleName));
        subtitle.setText(subtitleText);
        input.setText("");
        input.setHint(ResourceHelper.getResourceId(this, "string", hintName));
    }

    String string(String name) {
        return getString(ResourceHelper.getResourceId(this, "string", name));
    }

    /** Shows the resend link, which takes taps again after a minute. */
    void startCountdown() {
        resend.setVisibility(View.VISIBLE);
        if (countdown == null) {
            countdown = new CountdownTimer(resend, 60000L, 1000L, false, null);
        }
        countdown.start();
    }

    void post(final String path, final String... pairs) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return NetworkUtil.post(FormActivity.this, path, pairs);
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                if (!isActivityValid()) {
                    return;
                }
                if (NetworkUtil.isOk(answer)) {
                    onAnswer(path, answer);
                } else {
                    ResourceHelper.showServerError(FormActivity.this, answer);
                }
            }
        }.execute();
    }
}

/*
 * Screen that asks the server to send a password reset mail for the email prefilled from the
 * KEY_EMAIL extra. Pressing reset shows this screen's own progress dialog and calls resetPassword;
 * on either result the dialog is dismissed on the UI thread and a toast is shown. Back opens
 * LoginActivity and closes this screen.
 */
package com.teldalia.zeround2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ZeBaseResponse;

public class ForgotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept apart from the inherited dialog; unlike that one, the user can cancel this one.
     */
    private ProgressDialog m_progressDialog;
    private EditText edit_email = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        // Status bar colouring needs API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_reset:
                onClickResetButton();
                break;
            default:
                break;
        }
    }

    private void init() {
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage(getResources().getString(R.string.loading));
        m_progressDialog.setTitle("");
        m_progressDialog.setCancelable(true);
        edit_email = (EditText) findViewById(R.id.edit_email);
        // A missing extra gives null, which leaves the field empty.
        edit_email.setText(getIntent().getStringExtra("KEY_EMAIL"));
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        TextView btn_reset = (TextView) findViewById(R.id.btn_reset);
        btn_back.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    private void onClickBackButton() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickResetButton() {
        m_progressDialog.show();
        // The raw field text is sent without trimming; LoginActivity already trims the value it
        // passes in KEY_EMAIL.
        ZeHttpClient.getInstance().resetPassword(edit_email.getText().toString(), new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String result) {
                // Any response reaching this callback is reported as a sent mail, whatever the
                // parsed body holds.
                ZeBaseResponse.parse(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_progressDialog.dismiss();
                        Toast.makeText(ForgotActivity.this, getResources().getString(R.string.mail_send), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError(int notifyId, final String message) {
                // The dialog and toast are handled inside runOnUiThread because this callback may
                // arrive off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_progressDialog.dismiss();
                        showToast(message);
                    }
                });
            }
        });
    }
}

/*
 * Email and password login screen, which also wires Facebook, Twitter and Google sign-in through
 * inherited helpers. A valid login stores the token, password, account and token time, clears the
 * local database when the account changed, and runs queryProfile. That chain ends in the
 * overridden loadEnd, which opens ConnectActivity when the wearable manager is not available and
 * MainActivity otherwise. Opening the screen also removes the bond with any remote wearable
 * device, and back from the button or the system key returns to SplashActivity.
 */
package com.teldalia.zeround2.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.TwLoginButton;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ZeLoginResponse;
import com.mediatek.wearable.WearableManager;

import java.lang.reflect.Method;

public class LoginActivity extends SignLoginBaseActivity implements View.OnClickListener,GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = LoginActivity.class.getSimpleName();

    private EditText edit_email = null;
    private EditText edit_password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing so it is not left on a destroyed window.
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity, and SplashActivity is then started in its
        // place.
        super.onBackPressed();

        onClickBackButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;

            case R.id.btn_log_in:
                onClickLoginButton();
                break;

            case R.id.text_forgot:
                onClickIFogetButton();
                break;

            case R.id.btn_google:
                // The value 1 is passed to the Google and Facebook helpers, as it is to
                // initFBLogin and initTWlogin below.
                onGoogleButton(1);
                break;

            case R.id.btn_sign_up_fb:
                onClickFBButton(1);
                break;


        }
    }

    private void init() {
        Log.d(TAG," Profile : "+ MySharedPreferences.GetProfile());
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        // Prefills with the last account value, which a successful login saves untrimmed.
        edit_email.setText(MySharedPreferences.GetLastAccount());
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        TextView btn_login = (TextView) findViewById(R.id.btn_log_in);
        TextView text_forgot = (TextView) findViewById(R.id.text_forgot);
        final View btnSignUp_fb = findViewById(R.id.btn_sign_up_fb);
        final View btnSignUp_tw = findViewById(R.id.btn_sign_up_tw);
        final View btnSignUp_wechat = findViewById(R.id.btn_sign_up_wechat);
        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        text_forgot.setOnClickListener(this);
        btnSignUp_fb.setOnClickListener(this);
        btnSignUp_tw.setOnClickListener(this);
        btnSignUp_wechat.setOnClickListener(this);
        // Any remote device the wearable manager holds is unbonded each time this screen is
        // created.
        if(WearableManager.getInstance().getRemoteDevice()!=null) {
            unpairDevice(WearableManager.getInstance().getRemoteDevice());
        }
        View btn_google = findViewById(R.id.btn_google);
        btn_google.setOnClickListener(this);
        //facebook
        initFBLogin(1);
        //twitter
        final TwLoginButton btn_twitter = (TwLoginButton) findViewById(R.id.btn_twitter);
        initTWlogin(btn_twitter, 1);
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is looked up and
            // called by reflection; any failure is only logged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {Log.e(TAG, e.getMessage()); }
    }

    private void onClickBackButton() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickLoginButton() {
        // Both fields are trimmed; only the password is checked before the request, the email is
        // sent as it is.
        String editEmail = edit_email.getText().toString().trim();
        String editPass = edit_password.getText().toString().trim();
        if (editPass.equals("")) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.password_no_valu), Toast.LENGTH_LONG).show();
        } else if (editPass.length() < 6 || editPass.length() > 32) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pass_format), Toast.LENGTH_LONG).show();
        } else {
            hideSoftKeyboard();
            showProgress();
            ZeHttpClient.getInstance().userLogin(editEmail, editPass, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String result) {
                    ZeLoginResponse zeLoginResponse = ZeLoginResponse.parse(result);
                    // Success needs a parsed response with a non-empty token; anything else is
                    // reported as a failed login.
                    if (zeLoginResponse != null && !TextUtils.isEmpty(zeLoginResponse.token)) {
                        Log.d(TAG, "login token received");
                        MySharedPreferences.SetPassword(editPass);
                        MySharedPreferences.SetToken(zeLoginResponse.token);
                        MySharedPreferences.ClearSelfDetailInfo();
                        MySharedPreferences.SetTokenTime(System.currentTimeMillis());
                        // The stored account is compared before SetAccount overwrites it, so the
                        // local database is deleted only when a different account logs in.
                        if (!MySharedPreferences.GetAccount().equals(editEmail))
                            ZeApplication.getInstance().deleteDataBase();
                        // The account is saved trimmed, while the last-account value keeps the raw
                        // text.
                        MySharedPreferences.SetAccount(edit_email.getText().toString().trim());
                        MySharedPreferences.SetLastAccount(edit_email.getText().toString());
                        MySharedPreferences.SetIsUserLogin(true);
                        // The progress dialog stays up; the queryProfile chain dismisses it and
                        // then calls loadEnd.
                        queryProfile(zeLoginResponse.token);

                    } else {
                        dismissProgress();
                        showToast(getString(R.string.Login_failed));
                    }
                }

                @Override
                public void onError(int notifyId, String message) {
                    dismissProgress();
                    // A notify id of 403 is shown as a wrong account or password; any other error
                    // gets the generic failure message.
                    if (notifyId == 403) {
                        showToast(getString(R.string.account_pass_err));
                    } else {
                        showToast(getString(R.string.Login_failed));
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread after the avatar step. If the wearable manager is not available,
     * ConnectActivity opens with KEY_MODE 100 and this screen stays in the back stack; otherwise
     * MainActivity opens and this screen finishes.
     */
    @Override
    public void loadEnd() {
        if (!WearableManager.getInstance().isAvailable()) {
                Intent connIntent = new Intent(LoginActivity.this, ConnectActivity.class);
                connIntent.putExtra("KEY_MODE", 100);
                startActivity(connIntent);
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Passes the trimmed email so ForgotActivity can prefill it, and finishes here because back
     * from that screen starts a new LoginActivity.
     */
    private void onClickIFogetButton() {
        Intent intent = new Intent(this, ForgotActivity.class);
        intent.putExtra("KEY_EMAIL", edit_email.getText().toString().trim());
        startActivity(intent);
        finish();
    }
}

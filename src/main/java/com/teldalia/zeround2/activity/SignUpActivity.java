package com.teldalia.zeround2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.SignUpInfo;
import com.teldalia.zeround2.client.json.ZeLoginResponse;

import java.util.TimeZone;

/**
 * E-mail sign-up. A created account is logged in with the returned token and goes on to the
 * profile screens.
 */
public class SignUpActivity extends SignLoginBaseActivity implements View.OnClickListener {

    private final String TAG = SignUpActivity.class.getSimpleName();

    private EditText edit_email = null;
    private EditText edit_password = null;
    private EditText first_name = null;
    private EditText last_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        onClickBackButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;

            case R.id.btn_sign_up:
                onClickSignUpButton();
                break;
        }
    }

    private void init() {
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        TextView btn_sign_up = (TextView) findViewById(R.id.btn_sign_up);
        btn_back.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);
    }

    private void onClickBackButton() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickSignUpButton() {
        final String editEmail = edit_email.getText().toString().trim();
        final String editPass = edit_password.getText().toString().trim();
        if (editPass.equals("")) {
            Toast.makeText(SignUpActivity.this, getResources().getString(R.string.password_no_valu), Toast.LENGTH_LONG).show();
        } else if (editPass.length() < 6 || editPass.length() > 32) {
            Toast.makeText(SignUpActivity.this, getResources().getString(R.string.pass_format), Toast.LENGTH_LONG).show();
        } else {
            SignUpInfo.Account_detail detail = new SignUpInfo.Account_detail();
            detail.email = editEmail;
            detail.first_name = first_name.getText().toString().trim();
            detail.last_name = last_name.getText().toString().trim();
            detail.locale = getResources().getConfiguration().locale.toString();
            detail.tz = TimeZone.getDefault().getID();
            detail.role = ZeHttpClient.ROLE_TYPE.USER.toString();

            SignUpInfo signUpInfo = new SignUpInfo();
            signUpInfo.account_detail = detail;
            signUpInfo.password = editPass;

            hideSoftKeyboard();
            showProgress();
            ZeHttpClient.getInstance().signUp(signUpInfo, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String result) {
                    ZeLoginResponse zeLoginResponse = ZeLoginResponse.parse(result);
                    if (zeLoginResponse != null && !TextUtils.isEmpty(zeLoginResponse.token)) {
                        Log.d(TAG, "sign up token received");
                        MySharedPreferences.SetPassword(editPass);
                        MySharedPreferences.SetToken(zeLoginResponse.token);
                        MySharedPreferences.ClearSelfDetailInfo();
                        MySharedPreferences.SetTokenTime(System.currentTimeMillis());
                        if (!MySharedPreferences.GetAccount().equals(editEmail))
                            ZeApplication.getInstance().deleteDataBase();
                        MySharedPreferences.SetAccount(editEmail);
                        MySharedPreferences.SetLastAccount(editEmail);
                        MySharedPreferences.SetIsUserLogin(true);
                        runOnUiThread(() -> {
                            dismissProgress();
                            // NickNameFragment takes the e-mail from these extras.
                            Intent intent = new Intent(SignUpActivity.this, ProfileInfoActivity.class);
                            intent.putExtra("isWithEmail", true);
                            intent.putExtra("email", editEmail);
                            startActivity(intent);
                            finish();
                        });
                    } else {
                        dismissProgress();
                    }
                }

                @Override
                public void onError(int notifyId, String message) {
                    dismissProgress();
                    showToast(message);
                }
            });
        }
    }
}

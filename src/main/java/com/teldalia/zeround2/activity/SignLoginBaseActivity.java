package com.teldalia.zeround2.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.TwLoginButton;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ThirdLoginResponse;

import standin.SocialSignIn;

/**
 * Google, Facebook and Twitter sign-in. The provider's access token is traded for the app's own
 * token; a new account goes on to the profile screens, a known one loads its profile and ends in
 * loadEnd.
 */
public class SignLoginBaseActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    private final String TAG = SignLoginBaseActivity.class.getSimpleName();

    private SignInCallback mFacebookCallback = null;

    /**
     * @param mode the screen the button sits on (1 = login)
     */
    public void onGoogleButton(int mode) {
        SocialSignIn.signIn(SocialSignIn.GOOGLE, new SignInCallback(SocialSignIn.GOOGLE));
    }

    public void initFBLogin(int mode) {
        mFacebookCallback = new SignInCallback(SocialSignIn.FACEBOOK);
    }

    public void onClickFBButton(int mode) {
        if (mFacebookCallback == null) {
            initFBLogin(mode);
        }
        SocialSignIn.signIn(SocialSignIn.FACEBOOK, mFacebookCallback);
    }

    public void initTWlogin(TwLoginButton btnTwitter, int mode) {
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialSignIn.signIn(SocialSignIn.TWITTER, new SignInCallback(SocialSignIn.TWITTER));
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w(TAG, "onConnectionFailed : " + connectionResult);
        dismissProgress();
        showToast(getString(R.string.Login_failed));
    }

    private class SignInCallback implements SocialSignIn.Callback {
        private final String provider;

        SignInCallback(String provider) {
            this.provider = provider;
        }

        @Override
        public void onSuccess(String accessToken) {
            thirdPartyLogin(provider, accessToken);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, provider + " sign-in cancelled");
        }
    }

    private void thirdPartyLogin(String provider, String accessToken) {
        showProgress();
        ZeHttpClient.getInstance().thirdPartyLogin(provider, accessToken, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String result) {
                final ThirdLoginResponse response = ThirdLoginResponse.parse(result);
                if (response != null && !TextUtils.isEmpty(response.token)) {
                    Log.d(TAG, "third party login token received");
                    MySharedPreferences.SetToken(response.token);
                    MySharedPreferences.ClearSelfDetailInfo();
                    MySharedPreferences.SetTokenTime(System.currentTimeMillis());
                    MySharedPreferences.SetIsUserLogin(true);
                    if (response.isNew) {
                        // A new account has no profile yet: it is filled in first.
                        runOnUiThread(() -> {
                            dismissProgress();
                            startActivity(new Intent(SignLoginBaseActivity.this, ProfileInfoActivity.class));
                            finish();
                        });
                    } else {
                        queryProfile(response.token);
                    }
                } else {
                    dismissProgress();
                    showToast(getString(R.string.Login_failed));
                }
            }

            @Override
            public void onError(int notifyId, String message) {
                dismissProgress();
                showToast(getString(R.string.Login_failed));
            }
        });
    }
}

package com.teldalia.zeround2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.LoginActivity;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.activity.ProfileInfoActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.SocialSignIn;
import standin.Watch;

/** Jobs 6 and 16: social sign-in, and the forced re-login when the session has expired. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public AppRule app = new AppRule();

    @After
    public void forgetSignIns() {
        for (String provider : new String[]{SocialSignIn.GOOGLE, SocialSignIn.FACEBOOK, SocialSignIn.TWITTER}) {
            SocialSignIn.setAccessToken(provider, null);
        }
    }

    private LoginActivity openLogin() {
        SplashActivity splash = app.launch();
        splash.findViewById(R.id.btn_log_in).performClick();
        return AppRule.follow(splash, LoginActivity.class);
    }

    private static Intent next(final Activity from) {
        AppRule.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void socialSignInNewThenKnownAccount() {
        SocialSignIn.setAccessToken(SocialSignIn.GOOGLE, "g-ann");
        LoginActivity login = openLogin();

        // Cancelled: nothing is asked of the server.
        login.findViewById(R.id.btn_sign_up_fb).performClick();
        login.findViewById(R.id.btn_twitter).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(app.web.requests().isEmpty());

        login.findViewById(R.id.btn_google).performClick();
        assertEquals(ProfileInfoActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(MySharedPreferences.isUserLogin());
        String firstToken = MySharedPreferences.GetToken();

        login = openLogin();
        login.findViewById(R.id.btn_google).performClick();
        Intent known = next(login);
        assertEquals(ConnectActivity.class.getName(), known.getComponent().getClassName());
        assertTrue(!MySharedPreferences.GetToken().isEmpty() && !firstToken.equals(MySharedPreferences.GetToken()));
        assertTrue(app.web.requests().contains("GET /api/profile"));
    }

    @Test
    public void unauthorizedAnswerSendsMainBackToLogin() {
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        final Activity main = app.logIn("ann@example.com", "secret1");
        assertTrue(main instanceof MainActivity);
        ShadowLooper.idleMainLooper();
        shadowOf(main).clearNextStartedActivities();

        app.web.expireTokens();
        main.findViewById(R.id.tab_activity).performClick();

        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

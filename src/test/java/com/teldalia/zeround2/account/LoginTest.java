package com.teldalia.zeround2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.ForgotActivity;
import com.teldalia.zeround2.activity.LoginActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Jobs 5, 7 and 11: log in with e-mail and password, forgot password, the profile restored after login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public AppRule app = new AppRule();

    private LoginActivity openLogin() {
        SplashActivity splash = app.launch();
        splash.findViewById(R.id.btn_log_in).performClick();
        return AppRule.follow(splash, LoginActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInWithoutWatchStoresTokenAndOpensPairing() {
        Activity next = app.logIn("ann@example.com", "secret1");

        assertTrue(next instanceof ConnectActivity);
        assertEquals(100, ((ConnectActivity) next).getMode());
        assertFalse(MySharedPreferences.GetToken().isEmpty());
        assertTrue(MySharedPreferences.isUserLogin());
        assertEquals("ann@example.com", MySharedPreferences.GetAccount());
        assertTrue(app.web.requests().contains("POST /api/login"));
        // The account has no profile yet: the defaults are kept.
        ProfileInfo profile = ProfileInfo.parse(MySharedPreferences.GetProfile());
        assertEquals("MALE", profile.gender);
        assertEquals(175.0f, profile.height, 0f);
    }

    @Test
    public void passwordChecksAndRejectedPassword() {
        app.web.addAccount("ann@example.com", "secret1", true);
        final LoginActivity login = openLogin();
        type(login, R.id.edit_email, "ann@example.com");

        type(login, R.id.edit_password, "");
        login.findViewById(R.id.btn_log_in).performClick();
        assertEquals(login.getString(R.string.password_no_valu), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_password, "abc12");
        login.findViewById(R.id.btn_log_in).performClick();
        assertEquals("The password must have 6 to 32 characters.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_password, "abcdefghijabcdefghijabcdefghijabc");
        login.findViewById(R.id.btn_log_in).performClick();
        assertEquals(login.getString(R.string.pass_format), ShadowToast.getTextOfLatestToast());
        assertFalse(app.web.requests().contains("POST /api/login"));

        type(login, R.id.edit_password, "wrong12");
        login.findViewById(R.id.btn_log_in).performClick();
        AppRule.waitFor(() -> login.getString(R.string.account_pass_err).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MySharedPreferences.GetToken().isEmpty());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        app.web.stop();
        type(login, R.id.edit_password, "secret1");
        login.findViewById(R.id.btn_log_in).performClick();
        AppRule.waitFor(() -> login.getString(R.string.Login_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginAnswerCutShortShowsLoginFailed() throws Exception {
        final LoginActivity login = openLogin();
        type(login, R.id.edit_email, "ann@example.com");
        type(login, R.id.edit_password, "secret1");
        // A 200 answer whose connection drops before the promised body is all sent.
        app.answerOnceThenGoAway("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 100\r\n\r\n{\"token\":");
        login.findViewById(R.id.btn_log_in).performClick();
        AppRule.waitFor(() -> login.getString(R.string.Login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MySharedPreferences.GetToken().isEmpty());
    }

    @Test
    public void forgotPasswordSendsResetMail() {
        app.web.addAccount("ann@example.com", "secret1", true);
        LoginActivity login = openLogin();
        type(login, R.id.edit_email, "ann@example.com");
        login.findViewById(R.id.text_forgot).performClick();
        final ForgotActivity forgot = AppRule.follow(login, ForgotActivity.class);
        assertEquals("ann@example.com", ((EditText) forgot.findViewById(R.id.edit_email)).getText().toString());

        forgot.findViewById(R.id.btn_reset).performClick();
        AppRule.waitFor(() -> forgot.getString(R.string.mail_send).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(app.web.stored("ann@example.com", "mails").contains("reset:ann@example.com"));

        type(forgot, R.id.edit_email, "nobody@example.com");
        forgot.findViewById(R.id.btn_reset).performClick();
        AppRule.waitFor(() -> "no account with this e-mail".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInRestoresProfileAndAvatar() {
        app.web.addAccount("ann@example.com", "secret1", true);
        app.web.setProfile("ann@example.com", "{\"gender\":\"FEMALE\",\"dateOfBirth\":\"1990-5-4\",\"heightUnit\":\"IMPERIAL\","
                + "\"height\":5.5,\"weightUnit\":\"IMPERIAL\",\"weight\":130,\"country\":\"US\",\"nickname\":\"Ann\"}");
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        app.web.setAvatar("ann@example.com", jpeg.toByteArray());

        final LoginActivity login = openLogin();
        type(login, R.id.edit_email, "ann@example.com");
        type(login, R.id.edit_password, "secret1");
        login.findViewById(R.id.btn_log_in).performClick();
        AppRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("Ann", ProfileInfo.parse(MySharedPreferences.GetProfile()).nickname);
        assertEquals(1, MySharedPreferences.GetGender());
        assertEquals(1, MySharedPreferences.GetUnitType());
        assertNotNull(ZeApplication.getInstance().getBitmapPhoto());
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/Download/photo.jpg").length() > 0);
        assertTrue(app.web.requests().contains("GET /api/avatar"));
    }
}

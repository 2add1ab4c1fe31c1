package com.teldalia.zeround2.uitmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.teldalia.zeround2.AppStart;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.LoginActivity;
import com.teldalia.zeround2.activity.ProfileInfoActivity;
import com.teldalia.zeround2.activity.SignUpActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.fragment.NickNameFragment;
import com.teldalia.zeround2.fragment.StartConnectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SocialSignIn;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class UiSmokeTmpTest {
    private Intent waitNext(android.app.Activity a) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n != null) return n;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void mainScreens() throws Exception {
        WebServer server = new WebServer().start();
        try {
            server.addAccount("c@d.com", "abcdef", true);
            SignUpActivity su0 = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            final String[] tok = new String[1];
            com.teldalia.zeround2.client.ZeHttpClient.getInstance().userLogin("c@d.com", "abcdef", new com.teldalia.zeround2.client.ZeHttpClient.IZeHttpClientListener() {
                public void onResponse(String b) { tok[0] = com.teldalia.zeround2.client.json.ZeLoginResponse.parse(b).token; }
                public void onError(int c, String m) { tok[0] = "ERR"; }
            });
            for (int i = 0; i < 100 && tok[0] == null; i++) Thread.sleep(50);
            MySharedPreferences.SetToken(tok[0]);
            com.teldalia.zeround2.activity.MainActivity ma = Robolectric.buildActivity(com.teldalia.zeround2.activity.MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ma.getFragmentManager().beginTransaction().replace(R.id.content_frame, new com.teldalia.zeround2.fragment.ChangeEmailFragment()).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) ma.findViewById(R.id.edit_email)).setText("a@b");
            ma.findViewById(R.id.btn_save).performClick();
            assertEquals(ma.getString(R.string.eamil_check), ShadowToast.getTextOfLatestToast());
            ((EditText) ma.findViewById(R.id.edit_email)).setText("new@d.com");
            ma.findViewById(R.id.btn_save).performClick();
            for (int i = 0; i < 100 && !"new@d.com".equals(MySharedPreferences.GetAccount()); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            assertEquals("new@d.com", MySharedPreferences.GetAccount());
            assertTrue(ma.getFragmentManager().findFragmentById(R.id.content_frame) instanceof com.teldalia.zeround2.fragment.ProfileFragment);
            ma.getFragmentManager().beginTransaction().replace(R.id.content_frame, new com.teldalia.zeround2.fragment.ResetFragment()).commitNow();
            ma.findViewById(R.id.btn_reset).performClick();
            assertEquals(ma.getString(R.string.dev_not_connect), ShadowToast.getTextOfLatestToast());
            assertTrue(ma.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(ma.getString(R.string.ui_press_again_exit), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void flows() throws Exception {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        WebServer server = new WebServer().start();
        try {
            SignUpActivity su = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            ((EditText) su.findViewById(R.id.edit_email)).setText("a@b.com");
            ((EditText) su.findViewById(R.id.edit_password)).setText("abc");
            su.findViewById(R.id.btn_sign_up).performClick();
            assertEquals(su.getString(R.string.pass_format), ShadowToast.getTextOfLatestToast());
            ((EditText) su.findViewById(R.id.edit_password)).setText("abcdef");
            su.findViewById(R.id.btn_sign_up).performClick();
            Intent n = waitNext(su);
            assertNotNull(n);
            assertEquals(ProfileInfoActivity.class.getName(), n.getComponent().getClassName());
            assertEquals("a@b.com", MySharedPreferences.GetAccount());
            ProfileInfoActivity pi = Robolectric.buildActivity(ProfileInfoActivity.class, n).setup().get();
            assertTrue(pi.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NickNameFragment);

            SocialSignIn.setAccessToken(SocialSignIn.GOOGLE, "g-token");
            LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
            la.findViewById(R.id.btn_google).performClick();
            n = waitNext(la);
            assertNotNull(n);
            assertEquals(ProfileInfoActivity.class.getName(), n.getComponent().getClassName());

            Intent ci = new Intent(); ci.putExtra("KEY_MODE", 100);
            ConnectActivity ca = Robolectric.buildActivity(ConnectActivity.class, ci).setup().get();
            assertEquals(100, ca.getMode());
            assertTrue(ca.getFragmentManager().findFragmentById(R.id.connect_frame) instanceof StartConnectFragment);
            System.out.println("DIST " + UnitChangeUtils.stepToDistance(10000, ca) + " CAL " + UnitChangeUtils.stepToCalories(10000, ca));
        } finally {
            server.stop();
        }
    }
}

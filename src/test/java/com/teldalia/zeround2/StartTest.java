package com.teldalia.zeround2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldalia.zeround2.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1-3: the app starts from its manifest, and the launcher leads to the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static final String[] SPLASH_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            "android.permission.WRITE_SMS", Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};

    /** Opens the launcher activity as the system would and follows it to the splash screen. */
    static SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppStart start = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensSplashWithLogInAndSignUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZeApplication);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SPLASH_PERMISSIONS);

        SplashActivity splash = launch();
        ShadowLooper.idleMainLooper();

        TextView logIn = splash.findViewById(R.id.btn_log_in);
        TextView signUp = splash.findViewById(R.id.btn_sign_up);
        assertEquals(View.VISIBLE, logIn.getVisibility());
        assertEquals(View.VISIBLE, signUp.getVisibility());
        String caption = ((TextView) splash.findViewById(R.id.splash_text)).getText().toString();
        assertTrue(java.util.Arrays.asList(splash.getResources().getStringArray(R.array.splash_strings))
                .contains(caption));

        logIn.performClick();
        assertEquals("com.teldalia.zeround2.activity.LoginActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsTheNeedPermissionDialog() {
        SplashActivity splash = launch();
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{-1});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.need_permission), message.getText().toString());
    }
}

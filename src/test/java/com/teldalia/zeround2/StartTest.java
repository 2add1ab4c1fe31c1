package com.teldalia.zeround2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.teldalia.zeround2.activity.LoginActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Jobs 1-3: the app starts from its manifest, and the launcher leads to the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void launcherOpensSplashWithLogInAndSignUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZeApplication);
        SplashActivity splash = app.launch();
        ShadowLooper.idleMainLooper();

        TextView logIn = splash.findViewById(R.id.btn_log_in);
        assertEquals(View.VISIBLE, logIn.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_sign_up).getVisibility());
        String caption = ((TextView) splash.findViewById(R.id.splash_text)).getText().toString();
        assertTrue(Arrays.asList(splash.getResources().getStringArray(R.array.splash_strings)).contains(caption));

        logIn.performClick();
        AppRule.follow(splash, LoginActivity.class);
    }

    @Test
    public void deniedPermissionShowsTheNeedPermissionDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = app.launch();
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.need_permission), message.getText().toString());
    }
}

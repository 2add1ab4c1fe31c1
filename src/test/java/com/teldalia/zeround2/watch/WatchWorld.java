package com.teldalia.zeround2.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.LoginActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.testsupport.AppRule;
import com.teldalia.zeround2.testsupport.WatchGatt;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Watch;

/**
 * The watch with the GATT table DeviceService's workers use, and the way to the screen after
 * log-in with the services that the app starts (ZeApplication starts them as the log-in screen
 * opens) running as the system would run them.
 */
final class WatchWorld {
    static final String ADDRESS = "00:11:22:33:44:55";

    private WatchWorld() {
    }

    /**
     * Signs in from the launcher; returns the controller of the activity the log-in screen opens
     * (MainActivity with a linked watch, else ConnectActivity), created and resumed.
     */
    static ActivityController<? extends Activity> signIn(AppRule app) {
        app.web.addAccount("a@b.c", "secret1", true);
        SplashActivity splash = app.launch();
        splash.findViewById(R.id.btn_log_in).performClick();
        final Activity login = AppRule.follow(splash, LoginActivity.class);
        app.startServices();
        ((EditText) login.findViewById(R.id.edit_email)).setText("a@b.c");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.btn_log_in).performClick();
        AppRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(app, shadowOf(login).getNextStartedActivity());
    }

    /** Signs in with the watch linked and waits until the app's GATT link has set the watch's time. */
    static ActivityController<? extends Activity> linkedMain(AppRule app, Watch watch) {
        AppRule.linkWatch(watch);
        ActivityController<? extends Activity> main = signIn(app);
        pass(100);
        written(watch, "fb00", 1);
        return main;
    }

    /** Builds the activity the intent names, as the system would, and runs what it starts. */
    static ActivityController<? extends Activity> open(AppRule app, Intent next) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            app.startServices();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's timers run for the given time. */
    static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits until the characteristic has received the given number of writes; returns the last. */
    static byte[] written(Watch watch, String shortId, int count) {
        AppRule.waitFor(() -> watch.written(WatchGatt.uuid(shortId)).size() >= count);
        return watch.written(WatchGatt.uuid(shortId)).get(count - 1);
    }
}

package com.teldalia.zeround2.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.testsupport.AppRule;
import com.teldalia.zeround2.testsupport.WatchGatt;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Watch;

/** The steps every test of this package starts with: a linked watch, a signed-in user, Main. */
final class MainFlow {
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    private MainFlow() {
    }

    /** A watch with the characteristics that the screens of this package read and write. */
    static Watch watch() {
        Watch watch = new Watch("00:11:22:33:44:55", "ZeRound2");
        String[][] table = {{"bba0", "fb00"}, {"bba0", "fb04"}, {"bba3", "fb0a"}, {"bba3", "fb0c"},
                {"bba3", "fb0d"}, {"bba3", "fb24"}, {"bba1", "fb45"}, {"180f", "2a19"}, {"180f", "2a59"}};
        for (String[] c : table) {
            watch.addCharacteristic(WatchGatt.uuid(c[0]), WatchGatt.uuid(c[1]));
        }
        return watch;
    }

    static MainActivity openMain(AppRule app, Watch watch, boolean emailValidated) {
        AppRule.linkWatch(watch);
        Activity next = app.logIn(EMAIL, PASSWORD, emailValidated);
        // Login and Main each restore the profile before they ask for the avatar.
        AppRule.waitFor(() -> java.util.Collections.frequency(app.web.requests(), "GET /api/avatar") == 2);
        return (MainActivity) next;
    }

    /** Runs the services the app asked to start and lets Main's reconnect loop link the watch. */
    static void startServices(AppRule app, Watch watch) {
        app.startServices();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppRule.waitFor(() -> watch.lastWritten(WatchGatt.uuid("fb00")) != null);
    }

    static Fragment shown(Activity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses a dialog button; its listener runs through the main looper. */
    static void press(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The latest dialog, once one showing the given text is the latest. */
    static Dialog dialogWith(String text) {
        AppRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message(ShadowDialog.getLatestDialog()).equals(text));
        return ShadowDialog.getLatestDialog();
    }
}

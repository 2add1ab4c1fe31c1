package com.teldalia.zeround2.main;

import static com.teldalia.zeround2.main.MainFlow.dialogWith;
import static com.teldalia.zeround2.main.MainFlow.shown;
import static com.teldalia.zeround2.main.MainFlow.tap;
import static com.teldalia.zeround2.testsupport.WatchGatt.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.fragment.ActivityFragment;
import com.teldalia.zeround2.fragment.GoalFragment;
import com.teldalia.zeround2.fragment.ReminderAddTypeFragment;
import com.teldalia.zeround2.fragment.SettingsFragment;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.Watch;

/** Jobs 12-15, 17 and 70: the main screen, its tabs, what it asks of the user and what the watch changes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void tabsSwapScreensAndAnOpenGoalPickerHoldsThem() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), true);
        assertTrue(shown(main) instanceof ActivityFragment);

        tap(main, R.id.tab_notifications);
        assertTrue(shown(main) instanceof GoalFragment);
        tap(main, R.id.step_view);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_picker).getVisibility());
        tap(main, R.id.tab_settings);
        assertTrue("tabs wait while the picker is open", shown(main) instanceof GoalFragment);
        tap(main, R.id.btn_cancel);
        assertEquals(View.GONE, main.findViewById(R.id.rl_picker).getVisibility());

        tap(main, R.id.tab_reminders);
        assertTrue(shown(main) instanceof ReminderAddTypeFragment);
        tap(main, R.id.tab_settings);
        assertTrue(shown(main) instanceof SettingsFragment);
        tap(main, R.id.tab_activity);
        assertTrue(shown(main) instanceof ActivityFragment);
    }

    @Test
    public void goalsChangedOnTheWatchAreWhatSaveSends() {
        Watch watch = MainFlow.watch();
        MainActivity main = MainFlow.openMain(app, watch, true);
        MainFlow.startServices(app, watch);
        tap(main, R.id.tab_notifications);
        changedOnWatch(watch, 1, 1);      // imperial units
        changedOnWatch(watch, 3, 8000);   // distance goal 8 km
        changedOnWatch(watch, 2, 8800);   // step goal
        TextView steps = main.findViewById(R.id.step_value_tv);
        AppRule.waitFor(() -> steps.getText().toString().equals("8800"));
        assertEquals("5.0", ((TextView) main.findViewById(R.id.distance_value_tv)).getText().toString());
        tap(main, R.id.btn_save);

        AppRule.waitFor(() -> main.getString(R.string.goal_save).equals(ShadowToast.getTextOfLatestToast()));
        AppRule.waitFor(() -> watch.lastWritten(uuid("fb0a")) != null);
        String goals = app.web.stored(MainFlow.EMAIL, "goals");
        assertTrue(goals, goals.contains("\"steps\":8800"));
        assertEquals(8800, MySharedPreferences.GetStep());
        assertArrayEquals(WiChangeData.IntToBytes(8800), Arrays.copyOf(watch.lastWritten(uuid("fb0a")), 4));
    }

    /** The watch tells of a setting changed on it: the setting's number, then its value. */
    private static void changedOnWatch(Watch watch, int setting, int value) {
        byte[] bytes = new byte[5];
        bytes[0] = (byte) setting;
        System.arraycopy(WiChangeData.IntToBytes(value), 0, bytes, 1, 4);
        AppRule.waitFor(() -> watch.push(uuid("2a59"), bytes));
    }

    @Test
    public void firstBackOnlyAsksToPressAgain() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.ui_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void unverifiedAddressIsOfferedTheVerificationMail() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), false);
        AlertDialog ask = (AlertDialog) dialogWith(String.format(
                main.getString(R.string.email_validation_content), MainFlow.EMAIL));
        MainFlow.press(ask, DialogInterface.BUTTON_POSITIVE);

        dialogWith(String.format(main.getString(R.string.email_sent), MainFlow.EMAIL));
        assertEquals("[validate:" + MainFlow.EMAIL + "]", app.web.stored(MainFlow.EMAIL, "mails"));
    }

    @Test
    public void changedAddressIsCheckedSentAndVerified() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), false);
        AlertDialog ask = (AlertDialog) dialogWith(String.format(
                main.getString(R.string.email_validation_content), MainFlow.EMAIL));
        MainFlow.press(ask, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog change = (AlertDialog) dialogWith(main.getString(R.string.email_change_ask));
        MainFlow.press(change, DialogInterface.BUTTON_POSITIVE);
        AlertDialog input = (AlertDialog) dialogWith(main.getString(R.string.enter_new_email));
        EditText field = findEditText(input.getWindow().getDecorView());

        field.setText("ann@example.museum");
        MainFlow.press(input, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.eamil_check), ShadowToast.getTextOfLatestToast());
        assertTrue("a malformed address keeps the dialog open", input.isShowing());

        field.setText("bob@example.org");
        MainFlow.press(input, DialogInterface.BUTTON_POSITIVE);
        dialogWith(String.format(main.getString(R.string.email_sent), "bob@example.org"));
        assertEquals("[validate:bob@example.org]", app.web.stored("bob@example.org", "mails"));
        assertEquals("bob@example.org", MySharedPreferences.GetAccount());
    }

    @Test
    public void ratingPromptLeadsToTheStore() throws Exception {
        // The app was installed two days ago and has been open for a minute.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_OPEN_TIME", Context.MODE_PRIVATE).edit()
                .putLong("FIRST_OPEN_TIME", System.currentTimeMillis() - 48 * 3600 * 1000L).commit();
        Field start = ZeApplication.class.getDeclaredField("appStartTime");
        start.setAccessible(true);
        start.setLong(ZeApplication.getInstance(), System.currentTimeMillis() - 61 * 1000L);

        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), true);
        AppRule.waitFor(() -> app.web.requests().contains("GET /api/account"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AlertDialog enjoying = (AlertDialog) dialogWith(main.getString(R.string.enjoying_zeround2));
        MainFlow.press(enjoying, DialogInterface.BUTTON_POSITIVE);
        AlertDialog store = (AlertDialog) dialogWith(main.getString(R.string.rating_google_play));
        MainFlow.press(store, DialogInterface.BUTTON_POSITIVE);

        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        assertTrue(MySharedPreferences.isRating());
    }

    @Test
    public void logOutClearsTheAccountAndReturnsToSplash() {
        MainActivity main = MainFlow.openMain(app, MainFlow.watch(), true);
        tap(main, R.id.tab_settings);
        tap(main, R.id.logout_view);
        AlertDialog confirm = null;
        // a progress dialog of a late answer may open after the confirmation
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                confirm = (AlertDialog) shown;
            }
        }
        MainFlow.press(confirm, DialogInterface.BUTTON_POSITIVE);

        AppRule.follow(main, SplashActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", MySharedPreferences.GetToken());
        assertEquals("", MySharedPreferences.GetAccount());
        assertEquals(-1, MySharedPreferences.GetBattery());
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

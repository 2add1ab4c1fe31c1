package com.teldalia.zeround2.main;

import static com.teldalia.zeround2.main.MainFlow.shown;
import static com.teldalia.zeround2.main.MainFlow.tap;
import static com.teldalia.zeround2.testsupport.WatchGatt.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.fragment.ChangeEmailFragment;
import com.teldalia.zeround2.fragment.ProfileFragment;
import com.teldalia.zeround2.fragment.SettingsFragment;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Watch;

/** Jobs 40-45: the profile screen, its sub-screens and its Save. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public AppRule app = new AppRule();

    private MainActivity openProfile(Watch watch) {
        MainActivity main = MainFlow.openMain(app, watch == null ? MainFlow.watch() : watch, true);
        if (watch != null) {
            MainFlow.startServices(app, watch);
        }
        tap(main, R.id.tab_settings);
        tap(main, R.id.profile_view);
        AppRule.waitFor(() -> app.web.requests().contains("GET /api/self"));
        assertTrue(shown(main) instanceof ProfileFragment);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileEditsGoToServerAndWatch() {
        Watch watch = MainFlow.watch();
        MainActivity main = openProfile(watch);
        tap(main, R.id.text_gender);
        tap(main, R.id.im_female);
        tap(main, R.id.btn_next);
        assertEquals(main.getString(R.string.female), text(main, R.id.text_gender));
        tap(main, R.id.text_birthday);
        ((NumberPicker) main.findViewById(R.id.picker_right)).setValue(1990);
        ((NumberPicker) main.findViewById(R.id.picker)).setValue(2);
        ((NumberPicker) main.findViewById(R.id.picker_left)).setValue(5);
        tap(main, R.id.btn_next);
        tap(main, R.id.text_country);
        View picker = main.findViewById(R.id.picker);
        float below = picker.getHeight() * 0.7f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, below, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, below, 0));
        int country = ((NumberPickerView) picker).getValue();
        assertTrue(country > 0);
        tap(main, R.id.btn_submit);
        assertEquals(main.getResources().getStringArray(R.array.countries_array)[country], text(main, R.id.text_country));
        tap(main, R.id.text_country);
        tap(main, R.id.btn_back);
        assertEquals("Back keeps the country", main.getResources().getStringArray(R.array.countries_array)[country],
                text(main, R.id.text_country));
        tap(main, R.id.text_weight);
        tap(main, R.id.text_lbs);
        tap(main, R.id.btn_next);
        assertEquals("165 " + main.getString(R.string.lbs), text(main, R.id.text_weight));
        assertEquals("5'9'' " + main.getString(R.string.ft), text(main, R.id.text_height));

        int unitWrites = watch.written(uuid("fb0d")).size();
        ((EditText) main.findViewById(R.id.edit_name)).setText("Annie");
        ((EditText) main.findViewById(R.id.first_name)).setText("Ann");
        tap(main, R.id.btn_save);

        AppRule.waitFor(() -> shown(main) instanceof SettingsFragment);
        assertEquals(main.getString(R.string.profile_save), ShadowToast.getTextOfLatestToast());
        String profile = app.web.stored(MainFlow.EMAIL, "profile");
        assertTrue(profile, profile.contains("\"nickname\":\"Annie\"") && profile.contains("\"gender\":\"FEMALE\"")
                && profile.contains("\"weightUnit\":\"IMPERIAL\"") && profile.contains("\"dateOfBirth\":\"1990-3-5\"")
                && profile.contains("\"country\":\"" + main.getResources().getStringArray(R.array.countries_key_array)[country] + "\""));
        assertTrue(app.web.stored(MainFlow.EMAIL, "self").contains("\"first_name\":\"Ann\""));
        assertFalse(MySharedPreferences.isMetric());
        AppRule.waitFor(() -> watch.written(uuid("fb0d")).size() > unitWrites);
    }

    @Test
    public void blankNicknameIsRefused() {
        MainActivity main = openProfile(null);
        ((EditText) main.findViewById(R.id.edit_name)).setText("");
        tap(main, R.id.btn_save);
        assertEquals(main.getString(R.string.Necessary_info), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof ProfileFragment);
        assertFalse(app.web.requests().contains("PUT /api/profile"));
    }

    @Test
    public void chosenAvatarIsStoredAndUploaded() {
        MainActivity main = openProfile(null);
        tap(main, R.id.img_head);
        GridView grid = main.findViewById(R.id.femaleGrid);
        grid.performItemClick(null, 2, 2);
        tap(main, R.id.btn_save);
        assertTrue(shown(main) instanceof ProfileFragment);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/photo.jpg").exists());

        ((EditText) main.findViewById(R.id.edit_name)).setText("Annie");
        tap(main, R.id.btn_save);
        AppRule.waitFor(() -> shown(main) instanceof SettingsFragment);
        assertNotNull(app.web.stored(MainFlow.EMAIL, "avatar"));
    }

    @Test
    public void passwordChangeChecksTheRepeatThenReachesTheServer() {
        MainActivity main = openProfile(null);
        tap(main, R.id.text_password);
        ((EditText) main.findViewById(R.id.edit_old)).setText(MainFlow.PASSWORD);
        ((EditText) main.findViewById(R.id.edit_new)).setText("abcdef");
        ((EditText) main.findViewById(R.id.edit_repeat)).setText("abcdeg");
        tap(main, R.id.btn_save);
        Dialog mismatch = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirm_password), ((TextView) mismatch.findViewById(R.id.text)).getText().toString());
        mismatch.dismiss();

        ((EditText) main.findViewById(R.id.edit_old)).setText("wrong12");
        ((EditText) main.findViewById(R.id.edit_repeat)).setText("abcdef");
        tap(main, R.id.btn_save);
        AppRule.waitFor(() -> main.getString(R.string.account_pass_err).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) main.findViewById(R.id.edit_old)).setText(MainFlow.PASSWORD);
        tap(main, R.id.btn_save);
        AppRule.waitFor(() -> shown(main) instanceof ProfileFragment);
        assertEquals("abcdef", app.web.stored(MainFlow.EMAIL, "password"));
        assertEquals("password changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailChangeAsksForThePasswordFirst() {
        MainActivity main = openProfile(null);
        tap(main, R.id.email_item);
        Dialog auth = MainFlow.dialogWith(main.getString(R.string.enter_password));
        EditText password = MainScreenTest.findEditText(auth.getWindow().getDecorView());
        password.setText(MainFlow.PASSWORD);
        MainFlow.press(auth, DialogInterface.BUTTON_POSITIVE);
        AppRule.waitFor(() -> shown(main) instanceof ChangeEmailFragment);

        ((EditText) main.findViewById(R.id.edit_email)).setText("bob@example.org");
        tap(main, R.id.btn_save);
        AppRule.waitFor(() -> shown(main) instanceof ProfileFragment);
        assertEquals("bob@example.org", MySharedPreferences.GetAccount());
        assertEquals("false", app.web.stored("bob@example.org", "emailValidated"));
    }
}

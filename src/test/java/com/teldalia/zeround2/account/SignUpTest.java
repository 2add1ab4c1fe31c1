package com.teldalia.zeround2.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.ProfileInfoActivity;
import com.teldalia.zeround2.activity.SignUpActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.fragment.AvatarFragment;
import com.teldalia.zeround2.fragment.BirthdayFragment;
import com.teldalia.zeround2.fragment.CountryFragment;
import com.teldalia.zeround2.fragment.GenderFragment;
import com.teldalia.zeround2.fragment.HeightFragment;
import com.teldalia.zeround2.fragment.NickNameFragment;
import com.teldalia.zeround2.fragment.WeightFragment;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

/** Jobs 8-10: create an account, then the sign-up profile steps up to pairing. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private static final String EMAIL = "bob@example.com";

    @Rule
    public AppRule app = new AppRule();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Fragment shown(Activity a) {
        ShadowLooper.idleMainLooper();
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void waitForShown(final Activity a, final Class<? extends Fragment> cls) {
        AppRule.waitFor(() -> cls.isInstance(shown(a)));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the launcher through the sign-up screen to the first profile step. */
    private ProfileInfoActivity signUp() {
        SplashActivity splash = app.launch();
        splash.findViewById(R.id.btn_sign_up).performClick();
        final SignUpActivity signUp = AppRule.follow(splash, SignUpActivity.class);
        type(signUp, R.id.edit_email, EMAIL);
        type(signUp, R.id.first_name, "Bob");
        type(signUp, R.id.last_name, "Builder");
        type(signUp, R.id.edit_password, "secret1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        AppRule.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        ProfileInfoActivity profile = AppRule.follow(signUp, ProfileInfoActivity.class);
        assertTrue(shown(profile) instanceof NickNameFragment);
        return profile;
    }

    @Test
    public void createAccountOpensProfileSteps() {
        app.web.addAccount("taken@example.com", "secret1", true);
        SplashActivity splash = app.launch();
        splash.findViewById(R.id.btn_sign_up).performClick();
        final SignUpActivity signUp = AppRule.follow(splash, SignUpActivity.class);
        type(signUp, R.id.edit_email, "taken@example.com");
        type(signUp, R.id.edit_password, "abc");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(signUp.getString(R.string.pass_format), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.edit_password, "secret1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        AppRule.waitFor(() -> "an account with this e-mail already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        signUp();
        assertFalse(MySharedPreferences.GetToken().isEmpty());
        assertEquals(EMAIL, MySharedPreferences.GetAccount());
        String self = app.web.stored(EMAIL, "self");
        assertTrue(self, self.contains("\"first_name\":\"Bob\"") && self.contains("\"role\":\"USER\""));
        assertEquals("secret1", app.web.stored(EMAIL, "password"));
    }

    @Test
    public void nicknameStepWithAvatarAndCountry() {
        ProfileInfoActivity profile = signUp();
        click(profile, R.id.btn_next);
        assertEquals(profile.getString(R.string.Necessary_info), ShadowToast.getTextOfLatestToast());

        click(profile, R.id.avatar_view);
        assertTrue(shown(profile) instanceof AvatarFragment);
        GridView males = profile.findViewById(R.id.maleGrid);
        males.performItemClick(null, 2, 2);
        click(profile, R.id.btn_save);
        assertTrue(shown(profile) instanceof NickNameFragment);

        click(profile, R.id.text_country);
        assertTrue(shown(profile) instanceof CountryFragment);
        View picker = profile.findViewById(R.id.picker);
        // A tap one row below the middle (of five) picks the next country.
        tap(picker, picker.getHeight() * 0.7f);
        click(profile, R.id.btn_submit);
        assertTrue(shown(profile) instanceof NickNameFragment);
        assertEquals(profile.getResources().getStringArray(R.array.countries_array)[1],
                ((TextView) profile.findViewById(R.id.text_country)).getText().toString());

        type(profile, R.id.user_name, "Bobby");
        type(profile, R.id.first_name, "Bob");
        click(profile, R.id.btn_next);
        waitForShown(profile, GenderFragment.class);

        String self = app.web.stored(EMAIL, "self");
        assertTrue(self, self.contains("\"email\":\"" + EMAIL + "\"") && self.contains("\"first_name\":\"Bob\""));
        assertNotNull(app.web.stored(EMAIL, "avatar"));
    }

    @Test
    public void avatarUploadWithServerGoneGoesOnToGender() throws Exception {
        ProfileInfoActivity profile = signUp();
        click(profile, R.id.avatar_view);
        ((GridView) profile.findViewById(R.id.maleGrid)).performItemClick(null, 2, 2);
        click(profile, R.id.btn_save);
        type(profile, R.id.user_name, "Bobby");
        // The server answers the details upload, then is gone before the avatar upload.
        app.answerOnceThenGoAway("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 2\r\n\r\n{}");
        click(profile, R.id.btn_next);
        waitForShown(profile, GenderFragment.class);
    }

    @Test
    public void profileStepsUploadProfileAndOpenPairing() {
        final ProfileInfoActivity profile = signUp();
        type(profile, R.id.user_name, "Bobby");
        click(profile, R.id.btn_next);
        // No avatar was chosen: its upload fails and the steps go on.
        waitForShown(profile, GenderFragment.class);
        assertFalse(app.web.requests().contains("POST /api/avatar"));
        click(profile, R.id.im_female);
        click(profile, R.id.btn_next);

        assertTrue(shown(profile) instanceof BirthdayFragment);
        NumberPicker day = profile.findViewById(R.id.picker_left);
        NumberPicker month = profile.findViewById(R.id.picker);
        NumberPicker year = profile.findViewById(R.id.picker_right);
        assertEquals(30, day.getValue());
        year.setValue(1900);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 1980, 1900);
        month.setValue(1);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 10, 1);
        assertEquals(28, day.getMaxValue());
        assertEquals(28, day.getValue());
        click(profile, R.id.btn_next);

        assertTrue(shown(profile) instanceof WeightFragment);
        click(profile, R.id.btn_next);
        assertTrue(shown(profile) instanceof HeightFragment);
        click(profile, R.id.btn_next);
        AppRule.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        AppRule.follow(profile, ConnectActivity.class);

        String stored = app.web.stored(EMAIL, "profile");
        for (String field : new String[]{"\"gender\":\"FEMALE\"", "\"dateOfBirth\":\"1900-2-28\"", "\"weight\":60",
                "\"height\":170", "\"nickname\":\"Bobby\"", "\"heightUnit\":\"METRIC\""}) {
            assertTrue(stored, stored.contains(field));
        }
        assertTrue(MySharedPreferences.GetProfile().contains("\"gender\":\"FEMALE\""));
        assertTrue(MySharedPreferences.isMetric());
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        ProfileInfoActivity profile = signUp();
        // The camera and the crop app get content:// addresses they may write to, as Android 7 and
        // later refuse file:// ones; they write through the content resolver.
        Intent camera = openCamera(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shotUri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shotUri.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        writeJpeg(profile, shotUri, 80, 60);
        File shot = new File(Environment.getExternalStorageDirectory(), "Download/temp.jpg");
        assertTrue(shot.exists());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shotUri, crop.getData());
        writeJpeg(profile, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 50, 50);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertFalse(shot.exists());
        assertNotNull(ZeApplication.getInstance().getBitmapPhoto());

        click(profile, R.id.btn_save);
        type(profile, R.id.user_name, "Bobby");
        click(profile, R.id.btn_next);
        waitForShown(profile, GenderFragment.class);
        assertNotNull(app.web.stored(EMAIL, "avatar"));
    }

    @Test
    public void cropWithoutOutputKeepsAvatarScreen() throws Exception {
        ProfileInfoActivity profile = signUp();
        Intent camera = openCamera(profile);
        writeJpeg(profile, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 80, 60);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // The crop app reports success but wrote nothing.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(shown(profile) instanceof AvatarFragment);
        assertNull(ZeApplication.getInstance().getBitmapPhoto());
    }

    /** Opens the avatar screen and picks the camera; gives the camera's intent. */
    private static Intent openCamera(Activity profile) {
        click(profile, R.id.avatar_view);
        click(profile, R.id.img_head);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(profile).getNextStartedActivityForResult().intent;
    }

    private static void writeJpeg(Activity activity, Uri uri, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF884422);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
        ShadowLooper.idleMainLooper();
    }
}

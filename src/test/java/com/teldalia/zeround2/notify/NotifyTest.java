package com.teldalia.zeround2.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.notification.NotificationReceiver18;
import com.teldalia.zeround2.service.ZeService;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import standin.Watch;

/** Job 4 and jobs 47-50: notification access, and calls, SMS and app notifications sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private static final String LISTENERS = "enabled_notification_listeners";

    @Rule
    public AppRule app = new AppRule();

    private final Application context = RuntimeEnvironment.getApplication();

    /** The support library caches the granted listeners across tests; leave access revoked. */
    @After
    public void revokeAccess() {
        Settings.Secure.putString(context.getContentResolver(), LISTENERS, "");
        NotificationManagerCompat.getEnabledListenerPackages(context);
    }

    @Test
    public void splashAndMainPromptForNotificationAccess() {
        shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = app.launch();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.notificationlistener_prompt_content),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(splash).getNextStartedActivity().getAction());
        assertFalse(MySharedPreferences.GetNotification());
        shadowOf(splash).clearNextStartedActivities();

        // Main asks on every return while access is not granted, and stops once it is.
        Activity main = openMain();
        prompt = accessPrompt(main);
        assertNotNull(prompt);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(main).getNextStartedActivity().getAction());
        grantAccess();
        ShadowDialog.reset();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(null, accessPrompt(main));
    }

    @Test
    public void appNotificationReachesWatchMergedPerApp() {
        grantAccess();
        install("com.chat.app", "Chat", 0);
        openMain();
        NotificationReceiver18 listener = bindListener();

        listener.onNotificationPosted(notification("com.chat.app", "Ann", "hello"));
        listener.onNotificationPosted(notification("com.chat.app", "Ann", "hello", "are you there?"));
        listener.onNotificationPosted(notification(context.getPackageName(), "own", "not sent"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<NotificationData> sent = controller().getSentNotifications();
        assertEquals(1, sent.size());
        assertEquals("com.chat.app", sent.get(0).getPackageName());
        assertEquals("Chat", sent.get(0).getAppName());
        assertEquals("Ann", sent.get(0).getTitle());
        assertArrayEquals(new String[]{"hello", "are you there?"}, sent.get(0).getTextList());
    }

    @Test
    public void appSwitchedOffDoesNotReachWatch() {
        grantAccess();
        install("com.chat.app", "Chat", 0);
        MainActivity main = openMain();
        ListView list = openNotificationSettings(main);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Chat", ((TextView) list.getChildAt(3).findViewById(R.id.text_title)).getText().toString());
        ImageView appSwitch = list.getChildAt(3).findViewById(R.id.img_switch);
        appSwitch.performClick();
        assertEquals(R.drawable.switch_close, shadowOf(appSwitch.getDrawable()).getCreatedFromResId());

        NotificationReceiver18 listener = bindListener();
        listener.onNotificationPosted(notification("com.chat.app", "Ann", "hello"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(controller().getSentNotifications().isEmpty());

        appSwitch.performClick();
        assertEquals(R.drawable.switch_open, shadowOf(appSwitch.getDrawable()).getCreatedFromResId());
        listener.onNotificationPosted(notification("com.chat.app", "Ann", "hello"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, controller().getSentNotifications().size());
    }

    @Test
    public void systemAppIsIgnoredAndNotListed() {
        grantAccess();
        install("com.vendor.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        MainActivity main = openMain();
        ListView list = openNotificationSettings(main);
        assertEquals(3, list.getAdapter().getCount());

        NotificationReceiver18 listener = bindListener();
        listener.onNotificationPosted(notification("com.vendor.clock", "Alarm", "7:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(controller().getSentNotifications().isEmpty());
    }

    @Test
    public void missedCallReachesWatchUntilSwitchedOff() {
        MainActivity main = openMain();
        ListView list = openNotificationSettings(main);
        ImageView callSwitch = list.getChildAt(1).findViewById(R.id.img_switch);
        assertEquals(R.drawable.switch_open, shadowOf(callSwitch.getDrawable()).getCreatedFromResId());

        missedCall("5551234", 1);
        List<String[]> sent = controller().getSentMessages();
        assertEquals(1, sent.size());
        assertArrayEquals(new String[]{"call", "5551234", "5551234",
                main.getString(R.string.missed_call) + ": 5551234\r\nMissed Call Count:1", "1"}, sent.get(0));

        callSwitch.performClick();
        assertFalse(MySharedPreferences.GetCallServiceStatus());
        assertEquals(R.drawable.switch_close, shadowOf(callSwitch.getDrawable()).getCreatedFromResId());
        missedCall("5559876", 2);
        assertEquals(1, controller().getSentMessages().size());
    }

    @Test
    public void smsReachesWatchUntilSwitchedOff() {
        MainActivity main = openMain();
        ListView list = openNotificationSettings(main);
        ImageView smsSwitch = list.getChildAt(2).findViewById(R.id.img_switch);

        receiveSms("5551234", "see you at 8");
        List<String[]> sent = controller().getSentMessages();
        assertEquals(1, sent.size());
        assertArrayEquals(new String[]{"sms", "5551234", "5551234", "see you at 8", null}, sent.get(0));

        smsSwitch.performClick();
        assertFalse(MySharedPreferences.GetSMSServiceStatus());
        receiveSms("5551234", "are you there?");
        assertEquals(1, controller().getSentMessages().size());
    }

    /** Signs in with the watch linked and runs the services the app started. */
    private MainActivity openMain() {
        AppRule.linkWatch(new Watch("00:11:22:33:44:55", "ZeRound2"));
        MainActivity main = (MainActivity) app.logIn("a@b.c", "secret1");
        app.startServices();
        assertTrue(ZeService.isZeServiceActive());
        return main;
    }

    private static ListView openNotificationSettings(MainActivity main) {
        main.findViewById(R.id.tab_settings).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.notifications_view).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.list_notifications);
    }

    private static AlertDialog accessPrompt(Activity main) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && main.getString(R.string.notificationlistener_prompt_content).equals(
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private void grantAccess() {
        Settings.Secure.putString(context.getContentResolver(), LISTENERS,
                context.getPackageName() + "/" + NotificationReceiver18.class.getName());
    }

    /** The system binds the listener once access is granted. */
    private static NotificationReceiver18 bindListener() {
        NotificationReceiver18 listener = Robolectric.buildService(NotificationReceiver18.class).create().get();
        listener.onListenerConnected();
        return listener;
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private StatusBarNotification notification(String packageName, String title, String... lines) {
        Notification.Builder builder = new Notification.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title).setContentText(lines[0]);
        if (lines.length > 1) {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            for (String line : lines) {
                inbox.addLine(line);
            }
            builder.setStyle(inbox);
        }
        return new StatusBarNotification(packageName, packageName, 1, null, 10001, 0, 0, builder.build(),
                Process.myUserHandle(), System.currentTimeMillis());
    }

    private void missedCall(String number, int missedCalls) {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        BaseCursor calls = new BaseCursor() {
            @Override
            public int getCount() {
                return missedCalls;
            }

            @Override
            public void close() {
            }
        };
        ContentResolver resolver = context.getContentResolver();
        shadowOf(resolver).setCursor(CallLog.Calls.CONTENT_URI, calls);
        resolver.notifyChange(CallLog.Calls.CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
    }

    /** Delivers an SMS as the radio does: one GSM SMS-DELIVER PDU with UCS-2 text. */
    private void receiveSms(String number, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        String digits = number.length() % 2 == 0 ? number : number + "F";
        StringBuilder hex = new StringBuilder("0004").append(String.format("%02X", number.length())).append("81");
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        hex.append("0008").append("52101021436500").append(String.format("%02X", body.length));
        for (byte b : body) {
            hex.append(String.format("%02X", b));
        }
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu});
        sms.putExtra("format", "3gpp");
        context.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
    }

    private static NotificationController controller() {
        return NotificationController.getInstance(RuntimeEnvironment.getApplication());
    }
}

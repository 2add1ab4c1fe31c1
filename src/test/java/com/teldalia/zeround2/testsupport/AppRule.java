package com.teldalia.zeround2.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround2.AppStart;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.SplashActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.FirmwareServer;
import standin.Watch;
import standin.WeatherPlaceServer;
import standin.WebServer;

/**
 * Each test's world: the stand-in servers of stubs/ on loopback, the permissions the splash screen
 * asks for granted, and the app opened from its launcher as a user would. Robolectric keeps one
 * class loader for many tests, so the app's singletons are set back after each test.
 */
public class AppRule extends ExternalResource {
    public static final String[] SPLASH_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            "android.permission.WRITE_SMS", Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Classes whose static state belongs to one run of the app. */
    private static final String[] SINGLETONS = {
            "com.teldalia.zeround2.Utility.IgnoreList", "com.teldalia.zeround2.Utility.BlockList",
            "com.teldalia.zeround2.AppManager", "com.teldalia.zeround2.evenbus.EventBusManager",
            "com.teldalia.zeround2.service.DeviceService", "com.teldalia.zeround2.service.ZeService",
            "com.teldalia.zeround2.weather.WeatherService", "com.teldalia.zeround2.client.ZeHttpClient",
            "com.teldalia.zeround2.notification.NotificationReceiver18",
            "com.teldalia.zeround2.activity.UpdateFirmwareActivity", "com.valvivia.gota.RockService",
            "com.teldalia.zeround2.Utility.DateUtils", "com.teldalia.zeround2.ZeApplication",
            "com.mediatek.wearable.WearableManager", "com.mediatek.leprofiles.PxpFmStatusRegister",
            "com.mediatek.ctrl.notification.NotificationController", "com.mediatek.ctrl.fota.common.FotaOperator",
            "android.support.v4.content.FileProvider"};

    public WebServer web;
    public FirmwareServer firmware;
    public WeatherPlaceServer weather;
    /** The plain listener of {@link #answerOnceThenGoAway}, if a test opened one. */
    private ServerSocket oneAnswer;
    /** The services running in this test's app, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Override
    protected void before() throws Throwable {
        web = new WebServer().start();
        firmware = new FirmwareServer();
        firmware.start();
        weather = new WeatherPlaceServer().start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SPLASH_PERMISSIONS);
    }

    @Override
    protected void after() {
        web.stop();
        firmware.stop();
        weather.stop();
        if (oneAnswer != null) {
            try {
                oneAnswer.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        resetStatics();
    }

    /** Opens the launcher activity as the system would and follows it to the splash screen. */
    public SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppStart start = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
        return follow(start, SplashActivity.class);
    }

    /** Builds the activity that {@code from} started last, checking that it is of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the main looper until the condition holds; answers from servers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * From the launcher, through the splash and login screens, signs in with an account the web
     * stand-in holds; returns the activity the app opens next (MainActivity when a watch is linked,
     * else ConnectActivity).
     */
    public Activity logIn(String email, String password) {
        return logIn(email, password, true);
    }

    /** As {@link #logIn(String, String)}, with an account whose e-mail address is or is not verified. */
    public Activity logIn(String email, String password, boolean emailValidated) {
        web.addAccount(email, password, emailValidated);
        SplashActivity splash = launch();
        splash.findViewById(R.id.btn_log_in).performClick();
        final Activity login = follow(splash, com.teldalia.zeround2.activity.LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_log_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        try {
            return (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stops the web stand-in and answers the next request on its port with the given raw HTTP
     * text from a plain socket, then closes the connection. The port is closed before the answer
     * goes out, so any later call finds no server.
     */
    public void answerOnceThenGoAway(String answer) throws IOException {
        web.stop();
        ServerSocket listener = new ServerSocket(WebServer.PORT, 1, InetAddress.getLoopbackAddress());
        oneAnswer = listener;
        new Thread(() -> {
            try (Socket s = listener.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                int length = 0;
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                for (int i = 0; i < length; i++) {
                    in.read();
                }
                listener.close();
                s.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Runs the services the app has asked the system to start (Robolectric only records the
     * requests): as the system does, each service class is created once and every start is handed
     * to it.
     */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Makes the watch stand-in a bonded device the phone's Bluetooth knows and links the wearable
     * manager to it, as pairing leaves it.
     */
    public static BluetoothDevice linkWatch(Watch watch) {
        BluetoothDevice device = WatchGatt.attach(watch);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WearableManager.getInstance().setRemoteDevice(device);
        WearableManager.getInstance().connect();
        waitFor(() -> WearableManager.getInstance().isAvailable());
        return device;
    }

    private static void resetStatics() {
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
                            || field.getType().getName().equals("com.teldalia.zeround2.ZeApplication")) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    Object value = null;
                    if (type == boolean.class) {
                        value = name.endsWith("NotificationReceiver18") && field.getName().equals("sEnabled");
                    } else if (type == int.class) {
                        value = 0;
                    } else if (type.isPrimitive()) {
                        continue;
                    } else if (type == HashMap.class) {
                        // FileProvider's roots: each test has its own storage folders.
                        value = new HashMap<>();
                    }
                    if (name.endsWith("service.DeviceService") && field.getName().equals("sInstance")) {
                        value = Class.forName("com.teldalia.zeround2.service.IDeviceService").getField("EMPTY").get(null);
                    }
                    field.set(null, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}

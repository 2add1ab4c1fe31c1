/*
 * Process-wide application object. onCreate stores a static instance, initialises crash reporting,
 * the social SDKs, the default font and WearableManager, registers a Bluetooth state receiver and
 * lifecycle callbacks, then probes connected A2DP and headset profiles to hand a device to
 * WearableManager. The callbacks track created activities in a stack and count started ones, and
 * each start of a non-splash activity calls start(), which launches only the services that are not
 * already active. stop() undoes this and exits the process. The class also holds shared UI state
 * and helpers that build client info for the server and refresh the login token.
 */
package com.teldalia.zeround2;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.teldalia.zeround2.Utility.IgnoreList;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.NotificationUtils;
import com.teldalia.zeround2.Utility.TypefaceUtil;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.bluetooth.LocalPxpFmpController;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.AppInfo;
import com.teldalia.zeround2.client.json.ClientInfo;
import com.teldalia.zeround2.client.json.DeviceInfo;
import com.teldalia.zeround2.client.json.ZeLoginResponse;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.notification.NotificationReceiver18;
import com.teldalia.zeround2.provider.DbUtility;
import com.teldalia.zeround2.service.DeviceService;
import com.teldalia.zeround2.service.DoPollingService;
import com.teldalia.zeround2.service.ZeService;
import com.mediatek.wearable.WearableManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Stack;

import okhttp3.OkHttpClient;

public class ZeApplication extends Application {
    private final String TAG = ZeApplication.class.getSimpleName();
    /**
     * Assigned in onCreate and null before it, so getInstance() returns null to any caller that
     * runs earlier.
     */
    protected static ZeApplication sInstance = null;
    public static final String TWITTER_API_KEY = "YOUR_TWITTER_API_KEY";
    private static final String TWITTER_API_SECRET = "YOUR_TWITTER_API_SECRET";
    /**
     * Both flags start true and change only through their setters; nothing in this class reads
     * them.
     */
    private boolean mNotificationStatus = true;
    private boolean mSmsStatus = true;
    private Bitmap mBitmapPhoto = null;
    /**
     * Public fields that are also reachable through getBitmapBanners and getLinkBanners; both stay
     * null until set, so readers must check.
     */
    public List<Bitmap> banners = null;
    public List<String> links = null;
    public int nDistanceTarget = 0;
    public int nCalorieTarget = 0;
    /**
     * Wall-clock millis taken as the last step of onCreate; it stays 0 until then.
     */
    private long appStartTime = 0;

    public static ZeApplication getInstance() {
        return sInstance;
    }

    private ActivityLifecycleCallbacksImpl mActivityLifecycleCallbacksImpl;

    @Override
    public void onCreate() {
        // Installed before anything else so classes from secondary dex files can load before the
        // SDK initialisations below reference them.
        MultiDex.install(getApplicationContext());
        super.onCreate();

        // Set right after super.onCreate so getInstance() already works for everything that
        // follows; isNetworkConnected and deleteDataBase depend on it.
        sInstance = this;

        Stetho.initializeWithDefaults(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbacksImpl();
        // Registered before any activity exists, so the stack and counter see every activity the
        // process creates.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);

        //Tencent Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The same auth config is passed to every Twitter kit handed to Fabric below.
        final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_API_KEY, TWITTER_API_SECRET);
        Fabric.with(this, new Twitter(authConfig));
        Fabric.with(this, new TwitterCore(authConfig), new TweetUi());
        Fabric.with(this, new TwitterCore(authConfig), new TweetComposer(), new Crashlytics());

        TypefaceUtil.replaceSystemDefaultFont(this, "fonts/AvenirNext-Regular.ttf");

        //InitializePXPFMPController
        LocalPxpFmpController.initPxpFmpFunctions(this);
        // The init result is only logged; onCreate carries on either way.
        boolean isSuccess = WearableManager.getInstance().init(true, getApplicationContext(), "we had", R.xml.wearable_config);
        Log.d(TAG, "WearableManager init " + isSuccess);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Only adapter state changes reach mBroadcastReceiver, which reacts solely to the adapter
        // turning on.
        registerReceiver(mBroadcastReceiver, filter);

        // Runs after WearableManager.init because mProxyListener reads the working mode and calls
        // connect on it.
        initBTProxy();
        // Fills IgnoreList once at startup from the packages installed at that moment.
        loadPackageList();

        MySharedPreferences.updateFirstOpenTime();
        appStartTime = System.currentTimeMillis();
    }

    /**
     * Safe to call repeatedly: each service starts only if its static active check reports false,
     * so the call from every onActivityStarted does not restart running services. The notification
     * listener goes through NotificationUtils instead of startService.
     */
    public void start() {
        if (!ZeService.isZeServiceActive()) {
            Log.i(TAG, "start ZeService!");
            getApplicationContext().startService(new Intent(getApplicationContext(), ZeService.class));
        }

        if (!DeviceService.isDeviceServiceActive()) {
            Log.i(TAG, "start DeviceService!");
            getApplicationContext().startService(new Intent(getApplicationContext(), DeviceService.class));
        }

        //Notification service
        if (!NotificationReceiver18.isServiceActive()) {
            NotificationUtils.toggleNotificationListenerService(this);
        }
    }

    /**
     * Order: stop the services, disable the notification receiver, stop polling, finish the
     * tracked activities, then System.exit(0). Because the process ends, this call never returns
     * to its caller.
     */
    public void stop() {
        getApplicationContext().stopService(new Intent(getApplicationContext(), ZeService.class));
        getApplicationContext().stopService(new Intent(getApplicationContext(), DeviceService.class));
        getApplicationContext().stopService(new Intent(getApplicationContext(), NotificationReceiver18.class));
        NotificationReceiver18.enable(false);
        getApplicationContext().stopService(new Intent(getApplicationContext(), DoPollingService.class));

        finishAllActivity();

        System.exit(0);
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    /**
     * Shared by the A2DP and headset proxy requests from initBTProxy. If the proxy is non-null,
     * the listener closes it after use. When the working mode is 0, the first connected device on
     * that profile becomes the remote device and a connect is started. If both profiles are
     * connected, this can run twice.
     */
    private BluetoothProfile.ServiceListener mProxyListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (null == proxy) {
                return;
            }
            // In any other working mode the device handover is skipped, but the proxy is still
            // closed below.
            if (WearableManager.getInstance().getWorkingMode() == 0) {
                List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
                Log.d(TAG, "WearableManager deviceList " + deviceList);
                // A null or empty list means nothing is connected on this profile; the listener
                // only closes the proxy.
                if (null != deviceList && deviceList.size() > 0) {
                    BluetoothDevice remoteDevice = deviceList.get(0);
                    WearableManager.getInstance().setRemoteDevice(remoteDevice);
                    Log.d(TAG, "[wearable][onCreate], BTNoticationApplication" + " WearableManager connect!");
                    WearableManager.getInstance().connect();
                }
            }
            // The proxy is needed only for this one query, so it is released whether or not a
            // device was handed over.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    };

    /**
     * On STATE_ON, if WearableManager still holds an LE remote device, the receiver posts
     * MSG_ID_DEV_RECONNECT with that device under "KEY_DATA" so subscribers can reconnect. Every
     * other state is ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // A missing extra defaults to ERROR, which matches no case and so does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                case BluetoothAdapter.STATE_ON:
                    if (WearableManager.getInstance().getLERemoteDevice() != null) {
                        Log.d(TAG, "RECONNECT " + WearableManager.getInstance().getLERemoteDevice());
                        MessageEvent message = new MessageEvent(MessageEvent.MSG_ID_DEV_RECONNECT);
                        message.putParcelable("KEY_DATA", WearableManager.getInstance().getLERemoteDevice());
                        EventBusManager.postMsgEvent(message);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Requests a proxy only for profiles that are connected or connecting; the proxy arrives
     * asynchronously in mProxyListener. On a device without a Bluetooth adapter, nothing happens.
     */
    private void initBTProxy() {
        // BT monitor: 2-A2DP, 1-HEADSET
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return;
        } else {
            if (btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                    || btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTING) {
                btAdapter.getProfileProxy(ZeApplication.this, mProxyListener, BluetoothProfile.A2DP);
            }
            if (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTING) {
                btAdapter.getProfileProxy(ZeApplication.this, mProxyListener, BluetoothProfile.HEADSET);
            }
        }
    }

    public boolean getSmsStatus() {
        return mSmsStatus;
    }

    public void setSmsStatus(boolean isConnect) {
        mSmsStatus = isConnect;
    }

    public boolean getNotificationStatus() {
        return mNotificationStatus;
    }

    public void setNotificationStatus(boolean isConnect) {
        mNotificationStatus = isConnect;
    }

    public Bitmap getBitmapPhoto() {
        return mBitmapPhoto;
    }

    public void setBitmapPhoto(Bitmap bitmapPhoto) {
        mBitmapPhoto = bitmapPhoto;
    }

    public List<Bitmap> getBitmapBanners() {
        return banners;
    }

    public void setBitmapBanners(List<Bitmap> list) {
        banners = list;
    }

    public List<String> getLinkBanners() {
        return links;
    }

    public void setLinkBanners(List<String> list) {
        links = list;
    }

    /**
     * Synchronized on the application instance. It discards the result of isSystemApp and calls it
     * only so that system packages get added to IgnoreList.
     */
    private synchronized void loadPackageList() {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (PackageInfo pInfo : packages) {
            if (pInfo != null) {
                isSystemApp(pInfo.applicationInfo);
            }
        }
    }

    /**
     * Check if the application is a user or system app; system apps are added to the ignore list.
     *
     * @param pAppInfo
     * @return {@code true} if application is a system app. {@code false} otherwise.
     */
    private static boolean isSystemApp(ApplicationInfo pAppInfo) {
        boolean bIsSystemApp = false;
        // Either flag bit marks the package as system. For example, a package with FLAG_SYSTEM set
        // is ignored, while a user-installed app with neither bit set is not.
        if ((pAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (pAppInfo.flags & 0x00000080) != 0) {
            bIsSystemApp = true;
            IgnoreList.getInstance().addIgnoreItem(pAppInfo.packageName);
        }
        return bIsSystemApp;
    }

    /**
     * Looks up this app's package by a fixed name; on any exception it prints the trace and
     * returns null.
     */
    public PackageInfo getAppVersion(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo("com.teldalia.zeround2", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * DeviceInfo gets Build.ID, the server app name as its model, an empty sim, and firmware name
     * and version from preferences. AppInfo gets this app's version and name plus the phone's
     * Build.MODEL and OS release.
     */
    public ClientInfo getClientInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.id = Build.ID;
        deviceInfo.model = getString(R.string.server_app_name);
        deviceInfo.sim = "";
        deviceInfo.firmwareName = MySharedPreferences.GetFirmWareName();
        deviceInfo.firmwareVersion = MySharedPreferences.GetFirmWareVersion();

        AppInfo appInfo = new AppInfo();
        appInfo.appVersion = getAppVersion(getApplicationContext()).versionName;
        appInfo.appName = getString(R.string.server_app_name);
        appInfo.model = Build.MODEL;
        appInfo.osVersion = Build.VERSION.RELEASE;


        ClientInfo clientInfo = new ClientInfo();
        clientInfo.mAppInfo = appInfo;
        clientInfo.mDeviceInfo = deviceInfo;
        Log.d(TAG, clientInfo.toString());

        return clientInfo;
    }

    /**
     * For example, a versionName of "1.2.3" gives "ZeRound2/1.2.3".
     */
    public String getAppAndVersion() {
        return "ZeRound2/" + getAppVersion(getApplicationContext()).versionName;
    }

    /**
     * Returns false when there is no context or no active network; otherwise it returns whether
     * the active network is available.
     */
    public boolean isNetworkConnected() {
        Context context = ZeApplication.getInstance().getApplicationContext();
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Asynchronous. It sends the stored token, and on a response saves the new token only if it
     * parses and is non-empty. Errors and unparseable replies leave the stored token unchanged.
     */
    public void freshToken() {
        ZeHttpClient.getInstance().refreshToken(MySharedPreferences.GetToken(), new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onError(int response, String reason) {
            }

            @Override
            public void onResponse(String response) {
                ZeLoginResponse zeLoginResponse = ZeLoginResponse.parse(response);
                if (zeLoginResponse != null && !TextUtils.isEmpty(zeLoginResponse.token)) {
                    MySharedPreferences.SetToken(zeLoginResponse.token);
                }
            }
        });
    }

    /**
     * Clears the local database tables and the HTTP client's cache.
     */
    public void deleteDataBase() {
        DbUtility.deleteTable(getInstance().getApplicationContext());
        ZeHttpClient.getInstance().clearCache();
    }

    /**
     * onActivityCreated and onActivityDestroyed add and remove entries in activityStack.
     * onActivityStarted and onActivityStopped increment and decrement activityCounter, and every
     * start also calls start().
     */
    private class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            System.out.println("onActivityCreated --> " + activity.getClass().getName());
            activityStack.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCounter++;
            // The splash and AppStart screens are excluded so services are not launched from those
            // entry screens.
            if (!(activity instanceof SplashActivity) && !(activity instanceof AppStart)) {
                start();
            }
            System.out.println("onActivityStarted --> " + activity.getClass().getName() + ",activityCounter=" + activityCounter);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            System.out.println("onActivityResumed --> " + activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            System.out.println("onActivityPaused --> " + activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // For example: A starts (1), B starts (2), A stops (1), B stops (0), and
            // isAppRunningBackground now reports true.
            activityCounter--;
            System.out.println("onActivityStopped --> " + activity.getClass().getName() + ",activityCounter=" + activityCounter);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            System.out.println("onActivitySaveInstanceState --> " + activity.getClass().getName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            System.out.println("onActivityDestroyed --> " + activity.getClass().getName());
            activityStack.remove(activity);
        }

    }

    /**
     * Static and changed only from the lifecycle callbacks, which Android delivers on the main
     * thread.
     */
    private static int activityCounter = 0;

    public boolean isAppRunningBackground() {
        if((activityCounter == 0)) {
            return true;
        } else
            return false;
    }

    /**
     * Holds activities in creation order; used only as a list for finishAllActivity.
     */
    private Stack<Activity> activityStack = new Stack<>();

    /**
     * Calls finishAffinity on each tracked activity, then clears the stack so no references
     * remain. It is called only from stop, just before the process exits.
     */
    private void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finishAffinity();
        }
        activityStack.clear();
    }
}

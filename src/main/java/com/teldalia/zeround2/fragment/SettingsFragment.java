/*
 * Drives the settings screen for a paired wearable: it shows battery level, last sync time and
 * connection state, and routes each menu row to a sub-screen, the connect activity or a logout
 * dialog. Between onStart and onStop it listens on the event bus. onResume posts battery and
 * date-time requests, and their success replies come back through onEventMainThread. A battery
 * reply also starts a three-second loop that writes the phone's current time to the screen and to
 * shared preferences. The loop stops when the link is lost or the view is destroyed. Logout clears
 * cached account data, unpairs the remote device and restarts at the splash activity.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.activity.SplashActivity;
import com.teldalia.zeround2.bluetooth.LocalPxpFmpController;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.DeviceInfo;
import com.mediatek.wearable.DeviceInfoListener;
import com.mediatek.wearable.WearableManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each menu row is a child of the inflated layout, and this fragment is the one click listener for
 * all of them; onClick tells them apart by view id.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Cached profile photo on external storage; clearData deletes it on logout if it exists.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";

    private View mProfileView;
    private View mGoalsView;
    private View mNotificationView;
    private View mFindMeView;
    private View mWatchView;
    private View mAdvancedView;
    private View mConnectView;
    private View mUpdateView;
    private View mResetView;
    private View mHelpView;
    private View mAboutView;
    private View mLogoutView;

    private ImageButton mBtnBack;
    private ImageView mImgBattery;
    private TextView mTextTittle;
    private TextView mTextSyncTime;
    private TextView mTextBattery;
    private TextView connectStatusTv;
    private RelativeLayout checkUpdateView;
    /**
     * Read from the host MainActivity in init; it controls whether the firmware-update banner is
     * visible on each resume.
     */
    private boolean isNeedUpdate=false;

    /**
     * The only message code sent to mFindMeHandler; removeMessages uses it so at most one message
     * is queued.
     */
    private static final int MESSAGE_UPDATE = 1;

    /**
     * Runs runGetTime and is created with the fragment; onDestroyView removes the runnable from
     * it.
     */
    private Handler mHandler = new Handler();
    // Refreshes the shown sync time every 3 seconds until removed (link lost, or the view destroyed)
    private Runnable runGetTime = new Runnable() {

        @Override
        public void run() {
            // The runnable can still fire after the fragment is detached, so it skips the UI work
            // then, but it still reschedules itself below.
            if (getActivity() == null) {
                return;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextSyncTime.setText(DateToString(new Date()));
                        // The stored value is what the lost-connect handler and init show later
                        // when the device is not available.
                        MySharedPreferences.SetSyncTime(DateToString(new Date()));
                    }
                });
            }
            // Reposts itself, so one post keeps the loop going; callers use removeCallbacks first
            // so two loops never run at once.
            mHandler.postDelayed(runGetTime, 3000);

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View newLayout = inflater.inflate(R.layout.fragment_settings, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events only reach this fragment while it
        // is started.
        EventBusManager.register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are sent on every resume; the replies arrive as the *_SUCCESS cases in
        // onEventMainThread.
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_BATTERY));
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_DATE_TIME));
        // Re-applied on resume, but isNeedUpdate is only read in init, so the banner reflects its
        // value when the view was created.
        if(isNeedUpdate){
            checkUpdateView.setVisibility(View.VISIBLE);
        }else{
            checkUpdateView.setVisibility(View.GONE);
        }
        // Refreshes the connection label in case the link changed while the fragment was stopped.
        updateConnectState();

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Stops the time loop before the views it writes to are released.
        mHandler.removeCallbacks(runGetTime);
        super.onDestroyView();
    }

    /**
     * The event bus calls this on the main thread, so each case can touch views directly.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_DEV_CONNECTED:
                Log.d(TAG, "ble device connected");
                Log.e("TAG","SettingsFragment:connected");
                updateConnectState();
                break;
            case MessageEvent.MSG_ID_DEV_LOST_CONNECT:
                Log.d(TAG, "ble device connect lost");
                // Stops live time updates and falls back to the last cached battery and sync time.
                mHandler.removeCallbacks(runGetTime);
                mTextBattery.setText(MySharedPreferences.GetBattery() + "%");
                mTextSyncTime.setText(MySharedPreferences.GetSyncTime());
                updateConnectState();
                break;
            case MessageEvent.MSG_ID_GET_BATTERY_SUCCESS:
                // If the event has no KEY_DATA, the value defaults to 0, which shows 0% and the
                // empty icon.
                int nBattery = event.getInt("KEY_DATA", 0);
                MySharedPreferences.SetBattery(nBattery);
                mTextBattery.setText(nBattery + "%");
                // Buckets map to icons, e.g. 45 falls in 30..49 and shows icon_energy_40; a value
                // below 0 or above 100 leaves the previous icon in place.
                if (nBattery >= 0 && nBattery < 10) {
                    mImgBattery.setImageResource(R.drawable.icon_energy_0);
                }

                else if (nBattery >= 10 && nBattery < 30) {
                    mImgBattery.setImageResource(R.drawable.icon_energy_20);
                }

                else if (nBattery >= 30 && nBattery < 50) {
                    mImgBattery.setImageResource(R.drawable.icon_energy_40);
                }

                else if (nBattery >= 50 && nBattery < 70) {
                    mImgBattery.setImageResource(R.drawable.icon_energy_60);
                }

                else if (nBattery >= 70 && nBattery < 90) {
                    mImgBattery.setImageResource(R.drawable.icon_energy_80);
                }

                else if (nBattery >= 90 && nBattery <= 100) {
                    mImgBattery.setImageResource(R.drawable.icon_energy_100);
                }
                // A battery reply means the device is answering, so the time loop is restarted;
                // removing first keeps a single loop.
                mHandler.removeCallbacks(runGetTime);
                mHandler.post(runGetTime);
                break;

            case MessageEvent.MSG_ID_GET_DATE_TIME_SUCCESS:
                // The null check guards the cast; with no date, the previous sync text stays.
                if (event.getSerializable("KEY_DATA") != null) {
                    Date date = (Date) event.getSerializable("KEY_DATA");
                    mTextSyncTime.setText(DateToString(date));
                }
                break;
        }
    }
    private void init(View newLayout) {
        // Precondition: the host activity must be MainActivity, or this cast throws
        // ClassCastException.
        isNeedUpdate = ((MainActivity) getActivity()).isNeedUpdate();
        checkUpdateView = (RelativeLayout) newLayout.findViewById(R.id.update_rlview);
        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner leads to the same firmware screen as the update row, but without the
                // connection check.
                changeFragment(new FirmwareFragment());
            }
        });
        mBtnBack = (ImageButton) newLayout.findViewById(R.id.btn_back);
        mTextTittle = (TextView) newLayout.findViewById(R.id.text_tittle);
        mTextSyncTime = (TextView) newLayout.findViewById(R.id.text_sync_time);
        mImgBattery = (ImageView) newLayout.findViewById(R.id.img_battery);
        mTextBattery = (TextView) newLayout.findViewById(R.id.text_battery);

        connectStatusTv = (TextView) newLayout.findViewById(R.id.connect_status_tv);

        mProfileView = newLayout.findViewById(R.id.profile_view);
        mGoalsView = newLayout.findViewById(R.id.goals_view);
        mNotificationView = newLayout.findViewById(R.id.notifications_view);
        mFindMeView = newLayout.findViewById(R.id.find_me_view);
        mWatchView = newLayout.findViewById(R.id.watch_view);
        mAdvancedView = newLayout.findViewById(R.id.advanced_view);
        mConnectView = newLayout.findViewById(R.id.connect_view);
        mUpdateView = newLayout.findViewById(R.id.update_view);
        mResetView = newLayout.findViewById(R.id.reset_view);
        mHelpView = newLayout.findViewById(R.id.help_view);
        mAboutView = newLayout.findViewById(R.id.about_view);
        mLogoutView = newLayout.findViewById(R.id.logout_view);

        // This is a top-level screen, so the shared title bar hides its back button.
        mBtnBack.setVisibility(View.GONE);
        mTextTittle.setText(getResources().getString(R.string.settings));

        mProfileView.setOnClickListener(this);
        mGoalsView.setOnClickListener(this);
        mNotificationView.setOnClickListener(this);
        mFindMeView.setOnClickListener(this);
        mWatchView.setOnClickListener(this);
        mAdvancedView.setOnClickListener(this);
        mConnectView.setOnClickListener(this);
        mUpdateView.setOnClickListener(this);
        mResetView.setOnClickListener(this);
        mHelpView.setOnClickListener(this);
        mAboutView.setOnClickListener(this);
        mLogoutView.setOnClickListener(this);

        // With a live device the loop shows the current time. Otherwise the cached sync time is
        // shown, or a "no sync" string when nothing has been stored.
        if (WearableManager.getInstance().isAvailable()) {
            mHandler.post(runGetTime);
        } else {
            if (MySharedPreferences.GetSyncTime().equals("")) {
                mTextSyncTime.setText(getResources().getString(R.string.last_sync_no));
            } else {
                mTextSyncTime.setText(MySharedPreferences.GetSyncTime());
            }
        }
        // -1 is the value clearData stores on logout, so a fresh session shows the default battery
        // text and no icon change.
        if (MySharedPreferences.GetBattery() == -1) {
            mTextBattery.setText(getResources().getString(R.string.battery_default));
        } else {
            mTextBattery.setText(MySharedPreferences.GetBattery() + "%");
            int nBattery = MySharedPreferences.GetBattery();
            mTextBattery.setText(nBattery + "%");

            // Same bucket mapping as the battery event handler; keep the two in step when changing
            // thresholds.
            if (nBattery >= 0 && nBattery < 10) {
                mImgBattery.setImageResource(R.drawable.icon_energy_0);
            }

            else if (nBattery >= 10 && nBattery < 30) {
                mImgBattery.setImageResource(R.drawable.icon_energy_20);
            }

            else if (nBattery >= 30 && nBattery < 50) {
                mImgBattery.setImageResource(R.drawable.icon_energy_40);
            }

            else if (nBattery >= 50 && nBattery < 70) {
                mImgBattery.setImageResource(R.drawable.icon_energy_60);
            }

            else if (nBattery >= 70 && nBattery < 90) {
                mImgBattery.setImageResource(R.drawable.icon_energy_80);
            }

            else if (nBattery >= 90 && nBattery <= 100) {
                mImgBattery.setImageResource(R.drawable.icon_energy_100);
            }
        }
    }

    /**
     * The pattern comes from getDateFormatType in the base class: year first, month first, or day
     * first for the default case. The pattern letter k is the hour from 1 to 24, so five past
     * midnight shows as 24:05.
     */
    private String DateToString(Date date) {
        SimpleDateFormat sdf;
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                sdf = new SimpleDateFormat("yyyy/MM/dd k:mm");
                break;
            case DATE_FORMAT_EUROPE:
                sdf = new SimpleDateFormat("MM/dd/yyyy k:mm");
                break;
            default:
                sdf = new SimpleDateFormat("dd/MM/yyyy k:mm");
        }
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * removeBond is called through reflection because it is not part of the public BluetoothDevice
     * API; any failure is only logged, and the device may stay bonded.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Handles MESSAGE_UPDATE from the find-me row, and every message only reaches the log line.
     */
    private Handler mFindMeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mFindMeHandler handleMessage, msg.what = " + msg.what);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Opens the connect screen with mode 100; because startActivityForResult is called on the
     * activity, the result goes to the activity, not to this fragment.
     */
    private void intentConnect() {
        Intent intent = new Intent(getActivity(), ConnectActivity.class);
        intent.putExtra("KEY_MODE", 100);
        getActivity().startActivityForResult(intent, 0);
    }

    private void clearData() {
        // Drops the in-memory photo held by the application object before the file copy is
        // deleted.
        if (ZeApplication.getInstance().getBitmapPhoto() != null) {
            ZeApplication.getInstance().setBitmapPhoto(null);
        }
        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        // Unpairs and broadcasts a disconnect only when a remote device is known; with none, only
        // the local data is cleared.
        if (WearableManager.getInstance().getRemoteDevice() != null) {
            unpairDevice(WearableManager.getInstance().getRemoteDevice());
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_DISCONNECT);
            EventBusManager.postMsgEvent(messageEvent);
        }
        // Resets cached values to their empty markers; -1 battery and empty sync or profile
        // strings are what the display code treats as "nothing stored".
        MySharedPreferences.SetBattery(-1);
        MySharedPreferences.SetProfile("");
        MySharedPreferences.SetAccount("");
        MySharedPreferences.SetToken("");
        MySharedPreferences.SetIMEI("");
        MySharedPreferences.SetReminderList("");
        MySharedPreferences.SetLastStep(0);
    }

    /**
     * Finishes the current activity after starting the splash, so back does not return to the
     * logged-out settings screen.
     */
    private void intentSplash() {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Replaces the main content frame with no animations and adds the step to the back stack, so
     * back returns to settings.
     */
    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Rows for profile, goals, notifications, advanced, help and about open without a device.
        // Watch, update and reset need a live device and otherwise show a "not connected" toast;
        // find-me toggles the watch alert instead.
        switch (view.getId()) {
            case R.id.profile_view:
                changeFragment(new ProfileFragment());
                break;
            case R.id.goals_view:
                changeFragment(new GoalFragment());
                break;
            case R.id.notifications_view:
                changeFragment(new NotificationsFragment());
                break;
            case R.id.find_me_view:
                if (WearableManager.getInstance().isAvailable()) {
                    WearableManager.getInstance().getDeviceInfo(new DeviceInfoListener() {
                        public void notifyDeviceInfo(DeviceInfo deviceInfo) { }
                    });
                    // Toggle the watch alert: stop it if already alerting, otherwise start it
                    int status = PxpFmStatusRegister.getInstance().getFindMeStatus();
                    if (status == 2) {
                        LocalPxpFmpController.findTargetDevice(0);
                    } else {
                        LocalPxpFmpController.findTargetDevice(2);
                    }
                    // Drops any pending update message so repeated taps queue at most one.
                    mFindMeHandler.removeMessages(MESSAGE_UPDATE);
                    mFindMeHandler.obtainMessage(MESSAGE_UPDATE).sendToTarget();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.watch_view:
                if (WearableManager.getInstance().isAvailable()) {
                    changeFragment(new WatchFragment());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.advanced_view:
                changeFragment(new AdvancedSettingsFragment());
                break;
            case R.id.connect_view:
                // The same row either manages the existing pairing or, with no device, opens the
                // connect activity.
                if (WearableManager.getInstance().isAvailable()) {
                    changeFragment(new UnpairFragment());
                } else {
                    intentConnect();
                }
                break;
            case R.id.update_view:
                if (WearableManager.getInstance().isAvailable()) {
                    changeFragment(new FirmwareFragment());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.reset_view:
                if (WearableManager.getInstance().isAvailable()) {
                    changeFragment(new ResetFragment());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.help_view:
                changeFragment(new HelpFragment());
                break;
            case R.id.about_view:
                changeFragment(new AboutFragment());
                break;
            case R.id.logout_view:
                logoutDialog();
                break;
        }
    }

    /**
     * Cancelable dialog. Yes clears data and then restarts at the splash screen, so the splash
     * screen starts with the reset preferences; cancel only dismisses the dialog.
     */
    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.confirm_logout)).setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearData();
                        intentSplash();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The label names the action the connect row will take: a disconnect prompt when connected, a
     * connect prompt otherwise.
     */
    private void isConnect(boolean bConnect) {
        if (bConnect) {
            connectStatusTv.setText(getResources().getString(R.string.disconnect));
        } else {
            connectStatusTv.setText(getResources().getString(R.string.con_zeround));
        }
    }

    /**
     * Uses WearableManager availability as the one test for "connected", the same test the click
     * handlers use.
     */
    private void updateConnectState() {
        if (WearableManager.getInstance().isAvailable()) {
            isConnect(true);
        } else {
            isConnect(false);
        }
    }
}

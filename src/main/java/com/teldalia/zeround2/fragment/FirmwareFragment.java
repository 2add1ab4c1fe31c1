/*
 * Shows the firmware version reported by the connected device and lets the user check a remote
 * service for a newer one. On each resume it asks FotaOperator for the device version, and the
 * registered callback parses it, stores it in shared preferences and fills the two text views. The
 * check button works only after that first version has arrived, because doCheck sends the stored
 * brand, model, version and device id to RockService. When a newer firmware is found, a confirm
 * dialog hands its version and release note to DownLoadingFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FotaHelper;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.receiver.AlarmReceiver;
import com.teldalia.zeround2.service.ZeService;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import com.valvivia.gota.FirmwareInfo;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.RockService;

import java.util.HashMap;

public class FirmwareFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = FirmwareFragment.class.getSimpleName();
    private MainActivity mainActivity;
    private TextView text_version = null;
    private TextView text_date = null;
    /**
     * Shared FotaOperator instance, fetched in init; the callback is registered there and
     * unregistered in onDestroyView.
     */
    private FotaOperator fotaOperator;
    private String mVersionString = null;
    private String mModuleString = null;
    private String mReleaseNoteString = null;
    private String mPlatformString = null;
    private String mDeviceId = null;
    private String mBrandString = null;
    private AlertDialog mConnectInformDialog = null;
    /**
     * Target version and release note from the latest successful check, kept so the download
     * button can pass them on.
     */
    private String mNewVersionString = null;
    private String mNewReleaseNoteString = null;
    /**
     * Set from each received FotaVersion and cleared on every resume; while true, the check button
     * only shows a low-battery toast.
     */
    private boolean mIsFeaturePhoneLowPower = false;

    private AlertDialog mDownloadConfirmDialog = null;
    private AlertDialog mVersionUpdateDialog = null;
    private AlertDialog mDownloadInformDialog = null;

    private boolean mIsDestroyed = false;
    private boolean hasClicked = false;

    /**
     * Becomes true once a device version has been shown, and gates the check button so doCheck
     * never runs with null device fields.
     */
    private boolean isRead = false;

    /**
     * Only onFotaVersionReceived acts; progress, connection, status, customer-info and type events
     * are ignored on this screen.
     */
    private IFotaOperatorCallback mFotaCallback = new IFotaOperatorCallback() {
        @Override
        public void onProgress(int step) {
        }

        @Override
        public void onConnectionStateChange(int state) {
        }

        @Override
        public void onFotaVersionReceived(FotaVersion fotaVersion) {
            Log.d(TAG, "[onFotaVersionReceived] enter");
            // A null version is only logged, so the text views keep their old text and isRead does
            // not change.
            if (null == fotaVersion) {
                Log.d(TAG, "get_smart_device_version_fail");
            } else {
                mVersionString = fotaVersion.mVersionString;
                mReleaseNoteString = fotaVersion.mReleaseDateString;
                mPlatformString = fotaVersion.mPlatformString;
                mDeviceId = fotaVersion.mDeviceIdString;
                mIsFeaturePhoneLowPower = fotaVersion.mIsFeaturePhoneLowPower;
                String mdAndBr = fotaVersion.mModuleString;
                // The module string may hold brand and model around a "////" separator, with one
                // wrapping character stripped at each end. For example "<Br////Md>" gives flag 3,
                // brand substring(1,3) = "Br", moduleStart 7, moduleEnd 9 and model "Md". A
                // separator at index 0 or none at all falls through to the else branch.
                int flag = mdAndBr.indexOf("////");
                if (flag > 0) {
                    mBrandString = mdAndBr.substring(1, flag);
                    //"////" is separator, the length is 4
                    int moduleStart = flag + "////".length();
                    int moduleEnd = mdAndBr.length() - 1;
                    mModuleString = mdAndBr.substring(moduleStart, moduleEnd);
                } else {
                    // Without a usable separator the whole string is the model and a fixed default
                    // brand is used.
                    mModuleString = mdAndBr;
                    mBrandString = "MTK";
                }
                // A non-empty brand field in the version overrides whatever was parsed from the
                // module string.
                if (null != fotaVersion.mBrandString && !fotaVersion.mBrandString.isEmpty()) {
                    mBrandString = fotaVersion.mBrandString;
                }
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mVersionString : " + mVersionString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mReleaseNote : " + mReleaseNoteString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mModule : " + mModuleString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mPlatformString : " + mPlatformString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mDeviceId : " + mDeviceId);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mBrandString : " + mBrandString);
                Log.d(TAG, "[mFotaCallback][onFotaVersionReceived] mIsFeaturePhoneLowPower : " + mIsFeaturePhoneLowPower);
                String mChannel = "mtk";

                // Saving and the UI update need both the service and an attached activity; if
                // either is missing, isRead stays false and the check button keeps doing nothing.
                if (ZeService.getInstance() != null && getActivity() != null) {
                    MySharedPreferences.SetFirmWareName(mVersionString);
                    MySharedPreferences.SetFirmWareVersion(mReleaseNoteString);
                    HashMap<String, String> di = ZeService.getInstance().fotaHelper.getCustomDevInfo();
                    // The "FotaInfo" preferences hold the same device fields doCheck sends, plus
                    // the extra device info keys copied from the service's FotaHelper.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FotaInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("deviceId", mDeviceId);
                    editor.putString("brand", mBrandString);
                    editor.putString("model", mModuleString);
                    editor.putString("curVersion", mVersionString);
                    editor.putString("channel", mChannel);
                    editor.putString("app", di.get("app"));
                    editor.putString("app_v", di.get("app_v"));
                    editor.putString("sd", di.get("sd"));
                    editor.putString("os", di.get("os"));
                    editor.putString("os_v", di.get("os_v"));
                    editor.putString("lang", di.get("lang"));
                    editor.putString("country", di.get("country"));
                    editor.putString("sa", di.get("sa"));
                    editor.putString("sn", di.get("sn"));
                    editor.apply();
                    // Runs last, so isRead only turns true after the values have been stored.
                    updateVersionAndReleaseDate();
                }
            }

        }

        @Override
        public void onStatusReceived(int status) {
        }

        @Override
        public void onCustomerInfoReceived(String info) {
        }

        @Override
        public void onFotaTypeReceived(int val) {

        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_firmware, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before a fresh version request so a stale low-power flag from an earlier visit
        // cannot block the check button.
        mIsFeaturePhoneLowPower = false;
        // Requests the version on every resume, so returning to this screen refreshes the shown
        // version.
        fotaOperator.sendFotaVersionGetCommand(4);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key release only. Inside MainActivity it pops the back stack;
                // from any other host it restarts MainActivity and finishes the current one.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity().getClass() == MainActivity.class)
                        getFragmentManager().popBackStack();
                    else
                        intentMain();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops version callbacks from touching views that no longer exist.
        fotaOperator.unregisterFotaCallback(mFotaCallback);
        // Tells the rest of the app through the event bus that this screen is closing.
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DIALOG_SHOW);
        EventBusManager.postMsgEvent(messageEvent);

        if (mDownloadConfirmDialog != null && mDownloadConfirmDialog.isShowing()) {
            mDownloadConfirmDialog.dismiss();
        }

        if (mVersionUpdateDialog != null && mVersionUpdateDialog.isShowing()) {
            mVersionUpdateDialog.dismiss();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (getActivity().getClass() == MainActivity.class)
                    getFragmentManager().popBackStack();
                else
                    intentMain();
                break;
            case R.id.btn_check:
                // Clicks before the first version arrives are dropped silently.
                if (isRead)
                    onClickCheckButton();
                break;
        }
    }

    private void onClickCheckButton() {
        if (mIsFeaturePhoneLowPower) {
            mainActivity.showToast(getString(R.string.feature_phone_low_battery));
        } else {
            doCheck();
        }
    }

    private void init(View newLayout) {
        // The cast assumes the host is a MainActivity; mainActivity is used for the low-battery
        // toast.
        mainActivity = (MainActivity) getActivity();
        fotaOperator = FotaOperator.getInstance(getActivity());
        fotaOperator.registerFotaCallback(mFotaCallback);

        text_version = (TextView) newLayout.findViewById(R.id.text_version);
        text_date = (TextView) newLayout.findViewById(R.id.text_date);

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_check = (Button) newLayout.findViewById(R.id.btn_check);

        btn_back.setOnClickListener(this);
        btn_check.setOnClickListener(this);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        // The manager is null when the fragment is detached, and then the swap is skipped.
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(0, 0, 0, 0);
            // Replaces the current screen in content_frame with no animation and without adding to
            // the back stack.
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    private void updateVersionAndReleaseDate() {
        text_version.setText(mVersionString);
        text_date.setText(mReleaseNoteString);
        isRead = true;
    }

    /**
     * message1 and message2 fill the version and release-date views of the custom layout. The
     * dialog cannot be dismissed by tapping outside it or pressing back, so only its two buttons
     * close it.
     */
    private void showDownloadConfirmDialog(String message1, String message2) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View v = LayoutInflater.from(getActivity().getApplicationContext())
                    .inflate(R.layout.version_download_confirm_dialog_layout, null);
            TextView textView1 = (TextView) v.findViewById(R.id.which_version_text_view);
            TextView textView2 = (TextView) v.findViewById(R.id.which_release_date_text_view);
            textView1.setText(message1);
            textView2.setText(message2);
            builder.setView(v);
            builder.setPositiveButton(R.string.download_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Passes the stored target version and release note, not the dialog text, to
                    // the download screen.
                    DownLoadingFragment downLoadingFragment = new DownLoadingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("mNewVersionString", mNewVersionString);
                    bundle.putString("mNewReleaseNoteString", mNewReleaseNoteString);
                    downLoadingFragment.setArguments(bundle);
                    changeFragment(downLoadingFragment);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setCancelable(false);
            mDownloadConfirmDialog = builder.create();

            // The dialog is built in any case but shown only while mIsDestroyed is false.
            if (!mIsDestroyed) {
                mDownloadConfirmDialog.show();
            }
        }

    }

    private void showConnectInformDialog() {
        if (getActivity() == null) {
            Log.d(TAG, "[showInformDialog] enter");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.connect_to_bt);
            // The OK button closes the dialog and opens the system Bluetooth settings screen.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "[showInformDialog] FIRMWARE_VIA_BT");
                    dialog.dismiss();
                    Intent mIntent = new Intent(
                            android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(mIntent);
                }
            });

            mConnectInformDialog = builder.create();
            mConnectInformDialog.show();
        }
    }

    private void doCheck() {

        String mChannel = "mtk";
        // A fresh FotaHelper generates device info, but the map actually sent is read from the
        // running service's FotaHelper, so ZeService must already exist here.
        FotaHelper fotaHelper = new FotaHelper(getActivity());
        fotaHelper.genDevInfo();
        HashMap<String, String> di = ZeService.getInstance().fotaHelper.getCustomDevInfo();
        // The serial number sent is replaced with the device id reported by the device.
        di.put("sn", mDeviceId);
        RockService.setDevInfo(mBrandString, mModuleString, mVersionString, mChannel, di);
        // Rescheduling before every manual check pushes the next automatic poll a full interval
        // past this check.
        resetPollingAlarm();
        RockService.checkFirmware(new ICallBack() {
            @Override
            public void onSuccess(FirmwareInfo firmwareInfo) {
                // A null result from a successful check means no newer firmware, so only a toast
                // is shown, while the screen is still attached.
                if (firmwareInfo == null) {
                    Log.d(TAG, "[mCheckNewVersionCallback] [no update]");
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.last_update), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "[mCheckNewVersionCallback] [onSuccessed] enter nerVersion : " + firmwareInfo.targetVer + ", newReleaseNote : " + firmwareInfo.releaseNote);
                    // Kept in fields because the download button reads them after the dialog is
                    // shown.
                    mNewVersionString = firmwareInfo.targetVer;
                    mNewReleaseNoteString = firmwareInfo.releaseNote;
                    showDownloadConfirmDialog(firmwareInfo.targetVer, firmwareInfo.releaseNote);
                }
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onError(int code) {
                // Errors are only logged: code 2 is logged as a network error and any other code
                // as a system error, and the user sees nothing.
                if (2 == code) {
                    Log.d(TAG, "[mCheckNewVersionCallback] [onNetworkError] enter");
                } else {
                    Log.d(TAG, "[mCheckNewVersionCallback] [onSystemError] enter");
                }
            }
        });
    }

    private void resetPollingAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        // Request code 0 with the same receiver intent and FLAG_UPDATE_CURRENT yields the same
        // PendingIntent each time, so this replaces the earlier repeating alarm instead of adding
        // another.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long initDelayTime = 10000;
        long interval = 43200000;
        // Times are in milliseconds: 10000 is 10 s and 43200000 is 12 h, so the first poll is due
        // about 12 h 10 s from now on the elapsed-time clock and then roughly every 12 h, waking
        // the device. The inexact mode lets the system shift these times.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + initDelayTime + interval,
                interval,
                alarmPendingIntent);
    }

    private void intentMain() {
        // Opens MainActivity and finishes the current host activity, so back does not return to
        // it.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}

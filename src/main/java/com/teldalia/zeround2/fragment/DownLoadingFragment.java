/*
 * Downloads a firmware package for the watch and then offers to install it. Opening the screen
 * starts the download right away, and the next button starts it again. Progress callbacks pass
 * through mHandler to update the progress bar. On success, a dialog shows the new version and
 * release note from the fragment's arguments. Confirming opens Bluetooth settings if the wearable
 * connection is unavailable; otherwise it starts UpdateFirmwareActivity with device details stored
 * in the "FotaInfo" preferences. That activity's result then decides whether the user goes on to
 * SettingsFragment or back to FirmwareFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FotaUtils;
import com.teldalia.zeround2.activity.UpdateFirmwareActivity;
import com.mediatek.wearable.WearableManager;
import com.valvivia.gota.FirmwareInfo;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.RockService;

public class DownLoadingFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = DownLoadingFragment.class.getSimpleName();
    /**
     * Kept so that the dialogs outlive the builder calls. Neither is dismissed elsewhere in this
     * fragment; each closes through its own button.
     */
    private AlertDialog mVersionUpdateDialog;
    private AlertDialog mConnectInformDialog;

    private ProgressBar progress_view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_download, container, false);
        init(newLayout);

        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view is made focusable so the hardware back key reaches this listener. On
        // release, back is consumed and returns to FirmwareFragment.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onClickBackButton();
                    return true;
                }
                return false;
            }
        });
    }

// OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:                         onClickBackButton();        break;
            // Next starts a fresh download with the same file path and callbacks as the automatic
            // one in init.
            case R.id.btn_next:                         downloadFirmware();         break;
            default:                                                                break;
        }
    }

// Click Function

    private void onClickBackButton() {
        changeFragment(new FirmwareFragment());
    }

// Initialize

    private void init(View newLayout) {
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        TextView btn_next = (TextView) newLayout.findViewById(R.id.btn_next);
        progress_view = (ProgressBar) newLayout.findViewById(R.id.progress_view);

        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // The download begins as soon as the view is built, without waiting for a tap.
        downloadFirmware();
    }

    private void downloadFirmware() {
        // FotaUtils.getDpFile supplies the target file. The callbacks report progress, errors and
        // success through the methods below.
        RockService.downloadFirmware(FotaUtils.getDpFile(getActivity()), new ICallBack() {
            @Override
            public void onDownloading(int progress) {
                // Each progress value is packed into arg1 and handed to mHandler, which applies it
                // to progress_view.
                Message message = new Message();
                message.arg1 = progress;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int what) {
                // An error code of 2 is logged as a system error and any other code as a network
                // error. In both cases only a log entry is written, so the screen stays as it is.
                if (2 == what) {
                    Log.d(TAG, "[onSystemError] enter");
                } else {
                    Log.d(TAG, "[mDownloadVersionCallback] [onNetworkError] enter");
                    Log.w(TAG, " check : 2131755120");
                }
            }

            @Override
            public void onSuccess(FirmwareInfo fi) {
                Log.d(TAG, "[mDownloadVersionCallback] [onSuccessed] enter");
                // The new version text and release note are not taken from FirmwareInfo. They must
                // already be in the fragment's arguments under these keys.
                String mNewVersionString = getArguments().getString("mNewVersionString");
                String mNewReleaseNoteString = getArguments().getString("mNewReleaseNoteString");
                showVersionUpdateDialog(mNewVersionString, mNewReleaseNoteString);
            }
        });
    }
    private void showVersionUpdateDialog(String version, String releaseNote) {
        // The callback can arrive after the fragment has left its activity. A null activity skips
        // the dialog, because building it needs a Context.
        if (getActivity() != null) { // skip dialog after activity destroyed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.firmware_to_the_newest_version);
            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            View v = inflater.inflate(R.layout.firmware_download_confirm_dialog_layout, null);
            TextView versionView = (TextView) v.findViewById(R.id.new_version_content_text);
            TextView releaseNoteView = (TextView) v.findViewById(R.id.release_note_content_text);
            versionView.setText(version);
            releaseNoteView.setText(releaseNote);
            builder.setView(v);
            builder.setPositiveButton(R.string.update_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "[mFirmwareUpdateDialogClickListener] POSITIVE button clicked");
                    // Installation needs a live wearable connection. Without one, the user is sent
                    // toward Bluetooth settings instead.
                    if (!WearableManager.getInstance().isAvailable()) {
                        showConnectInformDialog();
                    } else {
                        startFirmwareActivity();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "[mFirmwareUpdateDialogClickListener] NEGATIVE button clicked");
                    onClickBackButton();
                    dialog.dismiss();
                }
            });
            // The dialog cannot be dismissed by back or an outside tap, so the user must choose
            // update or cancel.
            builder.setCancelable(false);
            mVersionUpdateDialog = builder.create();
            mVersionUpdateDialog.show();
        }
    }
    private void showConnectInformDialog() {
        if (getActivity() != null) {
            Log.d(TAG, "[showInformDialog] enter");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.connect_to_bt);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "[showInformDialog] " + "FIRMWARE_VIA_BT");
                    dialog.dismiss();
                    // After OK, the system Bluetooth settings screen opens so the user can connect
                    // the watch. Nothing here continues the update afterwards.
                    Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                }
            });
            mConnectInformDialog = builder.create();
            mConnectInformDialog.show();
        }
    }
    private void startFirmwareActivity() {
        if (getActivity() != null) {
            final Intent itn = new Intent(getActivity(), UpdateFirmwareActivity.class);
            // Each device detail missing from "FotaInfo" is passed as an empty string.
            itn.putExtra("firmware_way", 4);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FotaInfo", 0);
            String mModuleString = sharedPreferences.getString("mModuleString", "");
            String mVersionString = sharedPreferences.getString("mVersionString", "");
            String mDeviceId = sharedPreferences.getString("mDeviceId", "");
            String mBrandString = sharedPreferences.getString("mBrandString", "");

            itn.putExtra("intent_model", mModuleString);
            itn.putExtra("intent_version", mVersionString);
            itn.putExtra("intent_dev_id", mDeviceId);
            itn.putExtra("intent_brand", mBrandString);

            // Request code 999 ties the activity's result to the check in onActivityResult.
            startActivityForResult(itn, 999);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 999 are handled. RESULT_OK leads to settings, and any other
        // result, such as a cancel, returns to FirmwareFragment.
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                Fragment fragment = new SettingsFragment();
                changeFragment(fragment);
            } else {
                onClickBackButton();
            }
        }
    }


    /**
     * Created when the fragment is constructed, so messages run on that thread's looper. Each
     * message sets the progress bar to its arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress_view.setProgress(msg.arg1);
        }
    };

    @Override
    protected void changeFragment(Fragment fragment) {
        // Skipped when the fragment is not attached, since getFragmentManager has nothing to
        // commit through then. Unlike the other screens, this replacement is added to the back
        // stack.
        if (isAdded()) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}

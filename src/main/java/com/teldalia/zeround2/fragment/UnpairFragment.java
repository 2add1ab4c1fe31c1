/*
 * Removes the bond with the connected wearable and waits for the connection to drop before
 * returning to SettingsFragment. A tap on unpair calls removeBond on the remote device, posts a
 * disconnect event, shows a dialog and starts BleStateTask. The task checks WearableManager every
 * 100 ms until it reports itself unavailable. When the task finishes, it hides the dialog and
 * switches fragments. The task is cancelled before a new one starts and when the fragment is
 * destroyed; Back, by key or button, also returns to SettingsFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.EmptyDialog;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

import java.lang.reflect.Method;

public class UnpairFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = UnpairFragment.class.getSimpleName();
    private EmptyDialog dialog;
    /**
     * At most one task is kept, because executeBleStateTask cancels the previous one before
     * replacing it.
     */
    private BleStateTask mBleStateTask = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_unpair, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        changeFragment(new SettingsFragment());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new SettingsFragment());
                break;
            case R.id.btn_unpair:
                unpair();
                break;
            default:
                break;
        }
    }

    TextView btn_unpair;

    private void init(View newLayout) {
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_unpair = (TextView) newLayout.findViewById(R.id.btn_unpair);
        btn_back.setOnClickListener(this);
        btn_unpair.setOnClickListener(this);
    }

    private void unpair() {
        // A null device is passed on as is; unpairDevice only logs the failure, and the disconnect
        // still goes ahead.
        BluetoothDevice bluetoothDevice = WearableManager.getInstance().getRemoteDevice();
        unpairDevice(bluetoothDevice);

        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_DISCONNECT);
        EventBusManager.postMsgEvent(messageEvent);

        // The dialog goes up before the task starts, so it covers the whole wait.
        showDialog();
        executeBleStateTask();
    }

    private void showDialog() {
        // Created on first use and reused afterwards, since hideDialog only hides it.
        if (dialog == null) {
            dialog = new EmptyDialog(getActivity());
        }
        dialog.show();
    }

    private void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    private void bleDisconnect() {
        changeFragment(new SettingsFragment());
        hideDialog();
    }

    private void executeBleStateTask() {
        cancelParserTask();
        mBleStateTask = new BleStateTask();
        mBleStateTask.execute();
    }


    // Waits until the wearable connection is gone, then returns to the settings screen
    class BleStateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Ends either when cancelled or when the manager no longer reports itself available;
            // there is no timeout.
            while (!isCancelled() && WearableManager.getInstance().isAvailable()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the sleep; the exception is printed, and the loop
                    // then ends on isCancelled.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideDialog();
            changeFragment(new SettingsFragment());
        }
    }

    private void cancelParserTask() {
        if (mBleStateTask != null) {
            mBleStateTask.cancel(true);
            mBleStateTask = null;
        }
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);

        transaction.replace(R.id.content_frame, fragment);
        // commitAllowingStateLoss lets the switch go through even when the task finishes after the
        // activity state was saved, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    // removeBond is a hidden BluetoothDevice API, so it is called through reflection
    private void unpairDevice(BluetoothDevice device) {
        try {
            // Null parameter types select the no-argument removeBond.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            // Any failure here, including the NullPointerException from a null device, is only
            // logged.
            Log.e(TAG, "removeBond failed", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling task so that it cannot finish after the fragment is gone.
        cancelParserTask();
    }
}

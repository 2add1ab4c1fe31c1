/*
 * Shows the outcome of a watch pairing attempt and sends the user on from there. init reads the
 * mode once from the "KEY_MODE" argument. That mode picks the icon and texts shown, and it decides
 * where the start button leads: OpenBtFragment after success, ScanFragment to retry after failure.
 * On failure the bond with the device WearableManager reports is also removed, so a retry starts
 * unpaired. The back button always returns to scanning, and every move swaps the content of
 * connect_frame.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.MainActivity;
import com.mediatek.wearable.WearableManager;

import java.lang.reflect.Method;

public class ConnectStatusFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = ConnectStatusFragment.class.getSimpleName();

    /**
     * Mode codes expected in "KEY_MODE". Any other value, including the default 0, leaves the
     * layout's own icon and texts in place and makes the start button do nothing.
     */
    public static final int CONNECT_OK = 200;
    public static final int CONNECT_FAIL = 500;

    private ImageView img_connect;
    private TextView text_status;
    private TextView btn_start;
    /**
     * Holds CONNECT_OK, CONNECT_FAIL or 0. It is set only in init, before any click can arrive.
     */
    private int nMode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_connect_status, container, false);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init(newLayout);

        return newLayout;
    }

// OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:         changeFragment(new ScanFragment());     break;
            case R.id.btn_start:        onClickStartButton();                   break;
            default:        break;
        }
    }

// Click Function

    private void onClickStartButton() {
        // No default branch is needed, because an unknown mode such as 0 matches no case and the
        // click is simply ignored.
        switch (nMode) {
            case CONNECT_OK:    changeFragment(new OpenBtFragment());   break;
            case CONNECT_FAIL:  changeFragment(new ScanFragment());     break;
        }
    }

// Initialize

    private void init(View newLayout) {
        // Without arguments nMode stays 0, so the screen shows neither result.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            nMode = bundle.getInt("KEY_MODE", 0);
        }
        text_status = (TextView) newLayout.findViewById(R.id.text_status);
        img_connect = (ImageView) newLayout.findViewById(R.id.img_connect);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        btn_start = (TextView) newLayout.findViewById(R.id.btn_start);

        btn_start.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        switch (nMode) {
            case CONNECT_OK:
                img_connect.setImageResource(R.drawable.icon_watch3);
                text_status.setText(R.string.successful);
                btn_start.setText(getResources().getString(R.string.next));
                break;
            case CONNECT_FAIL:
                img_connect.setImageResource(R.drawable.icon_watch4);
                text_status.setText(getString(R.string.Pairing_failed));
                btn_start.setText(getResources().getString(R.string.try_again));

                // The bond is removed only when WearableManager still holds a remote device; with
                // none, the failure screen is shown alone.
                if (WearableManager.getInstance().getRemoteDevice() != null)
                    unpairDevice(WearableManager.getInstance().getRemoteDevice());
            default:    break;
        }
    }
    /**
     * removeBond is not part of the public BluetoothDevice API, so it is looked up and invoked by
     * reflection. Any failure is only logged, and the failure screen still shows.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) { Log.e(TAG, e.getMessage()); }
    }

    private void intentMain(){
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // All four animation resources are 0, so the swap happens with no transition.
        transaction.setCustomAnimations(0, 0, 0, 0);
        // Replace is committed without addToBackStack, so this screen leaves no back-stack entry
        // to return to.
        transaction.replace(R.id.connect_frame, fragment);
        transaction.commit();
    }
}

/*
 * Shows the first screen of device setup: its back button returns to MainActivity and its setup
 * button leads to scanning. On Android 5.0 and later it also paints the status bar black. Setup
 * first checks the default Bluetooth adapter. If the adapter is off, the system enable prompt
 * opens and this screen stays; otherwise ScanFragment replaces this fragment in connect_frame.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.activity.MainActivity;

public class StartConnectFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_start_connect, container, false);
        //Change status bar color to black on Android 5.0 and later
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Finishing the host activity leaves the new MainActivity, not this screen, behind
                // the back button.
                getActivity().finish();
                break;
            case R.id.btn_set_up:
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // When the device has no adapter at all, the enable check is skipped and setup
                // goes straight to scanning.
                if(btAdapter!=null)
                if (!btAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                    // Returning here keeps this screen, so the user taps setup again once
                    // Bluetooth is on.
                    return;
                }
                changeFragment(new ScanFragment());
                break;
            default:
                break;
        }
    }

    private void init(View newLayout) {
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        TextView btn_set_up = (TextView) newLayout.findViewById(R.id.btn_set_up);
        btn_back.setOnClickListener(this);
        btn_set_up.setOnClickListener(this);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);

        // This setup flow swaps fragments in connect_frame, not in content_frame as the settings
        // screens do.
        transaction.replace(R.id.connect_frame, fragment);
        transaction.commit();
    }
}

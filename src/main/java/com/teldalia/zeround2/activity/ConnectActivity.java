package com.teldalia.zeround2.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.fragment.StartConnectFragment;

/**
 * Hosts the pairing steps in connect_frame, starting with StartConnectFragment. KEY_MODE is 100
 * when started from login or settings.
 */
public class ConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.connect_frame, new StartConnectFragment());
            transaction.commit();
        }
    }

    public int getMode() {
        return getIntent().getIntExtra("KEY_MODE", 0);
    }
}

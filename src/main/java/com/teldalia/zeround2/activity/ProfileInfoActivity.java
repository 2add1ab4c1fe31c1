package com.teldalia.zeround2.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.fragment.NickNameFragment;

/**
 * Hosts the sign-up profile steps in content_frame, starting with NickNameFragment; each step
 * replaces itself with the next. The intent extras (isWithEmail, email) become its arguments.
 */
public class ProfileInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);

        if (savedInstanceState == null) {
            NickNameFragment fragment = new NickNameFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }
}

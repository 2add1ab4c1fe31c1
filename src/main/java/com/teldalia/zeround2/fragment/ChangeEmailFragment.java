package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.activity.MainActivity;
import com.teldalia.zeround2.client.ZeHttpClient;

/**
 * Opened from the profile once the password has been confirmed. Save sends the new address and
 * makes it the account, then returns to the profile.
 */
public class ChangeEmailFragment extends BaseFragment implements View.OnClickListener {
    private EditText edit_email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_change_email, container, false);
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
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new ProfileFragment());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new ProfileFragment());
                break;
            case R.id.btn_save:
                onClickSaveButton();
                break;
            default:
                break;
        }
    }

    private void init(View newLayout) {
        edit_email = (EditText) newLayout.findViewById(R.id.edit_email);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_save = (Button) newLayout.findViewById(R.id.btn_save);
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    private void onClickSaveButton() {
        final String email = edit_email.getText().toString().trim();
        if (!MainActivity.isEmailValid(email)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.eamil_check), Toast.LENGTH_LONG).show();
            return;
        }
        hideSoftInput();
        showProgress(getActivity());
        ZeHttpClient.getInstance().changeEmail(MySharedPreferences.GetToken(), email, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                // Both the current and the last account take the new address.
                MySharedPreferences.SetAccount(email);
                MySharedPreferences.SetLastAccount(email);
                runOnUiThread(() -> changeFragment(new ProfileFragment()));
            }

            @Override
            public void onError(int code, String message) {
                dismissProgress();
                if (isAdded()) {
                    showToast(getString(R.string.change_email_error));
                }
            }
        });
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        // Runs from a network callback, possibly after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }
}

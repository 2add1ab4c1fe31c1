package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.mediatek.wearable.WearableManager;

/**
 * Confirmation before the watch is reset. Confirming posts MSG_ID_RESET_WATCH and returns to the
 * settings screen.
 */
public class ResetFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_reset, container, false);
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
                    changeFragment(new SettingsFragment());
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
                changeFragment(new SettingsFragment());
                break;
            case R.id.btn_reset:
                resetWatch();
                break;
            default:
                break;
        }
    }

    private void init(View newLayout) {
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        TextView btn_reset = (TextView) newLayout.findViewById(R.id.btn_reset);
        btn_back.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    private void resetWatch() {
        if (!WearableManager.getInstance().isAvailable()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.dev_not_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_RESET_WATCH));
        changeFragment(new SettingsFragment());
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
}

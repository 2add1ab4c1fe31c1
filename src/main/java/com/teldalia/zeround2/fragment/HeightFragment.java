/*
 * Lets the user pick a height on a HeightView in either centimetres or feet and inches, and stores
 * it in the ProfileInfo passed in as an argument. Confirming converts height and weight so that
 * both use the chosen unit system. With the KEY_DATA flag set, the edited profile goes back to
 * ProfileFragment. Otherwise it is uploaded with the stored token, saved locally on success, and
 * ConnectActivity then replaces the current activity. Back either reloads the saved profile for
 * ProfileFragment or clears the height and returns to WeightFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.HeightView;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.ConnectActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ClientInfo;
import com.teldalia.zeround2.client.json.ProfileInfo;

public class HeightFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = HeightFragment.class.getSimpleName();

    private TextView tv_height;
    private TextView tv_unit;
    private TextView text_cm;
    private TextView text_fit;
    private HeightView heightView;

    private ProfileInfo profileInfo = null;
    /**
     * True when the fragment is opened with KEY_DATA set; a missing flag reads as false, which
     * selects the signup path.
     */
    private boolean isFromsetting=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_height, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back is consumed on key release and goes through the same logic as the back button.
        getView().setOnKeyListener((v, keyCode, event) -> {
            boolean result = false;
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                onClickBackButton();
                result = true;
            }
            return result;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_next:
                // In metric, the picker position is the height in centimetres and is stored as is;
                // a weight entered in pounds is turned into kilograms so both units agree.
                if (heightView.isMetric()) {
                    profileInfo.height = heightView.getPosition();

                    if (profileInfo.weightUnit.equals("IMPERIAL")) {
                        //转化成公制
                        profileInfo.weight = UnitChangeUtils.lbsToKg(profileInfo.weight);
                    }

                    profileInfo.heightUnit = "METRIC";
                    profileInfo.weightUnit = "METRIC";
                } else {
                    // In imperial, the position counts whole inches and the height is stored in
                    // feet; for example, 66 becomes 5.5. A weight in kilograms is turned into
                    // pounds.
                    profileInfo.height = heightView.getPosition() / 12.0f;

                    if (profileInfo.weightUnit.equals("METRIC")) {
                        profileInfo.weight = UnitChangeUtils.kgToLbs(profileInfo.weight);
                    }
                    profileInfo.heightUnit = "IMPERIAL";
                    profileInfo.weightUnit = "IMPERIAL";
                }
                // From settings, the profile is only handed back to ProfileFragment; in signup it
                // is uploaded.
                if (isFromsetting) {
                    onClickSaveButton();

                } else
                    onClickSubmitButton();
                break;
            case R.id.text_cm:
                heightView.setIsMetric(true);
                break;
            case R.id.text_fit:
                heightView.setIsMetric(false);
                break;
        }
    }

    private void onClickSaveButton() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);
        ProfileFragment targetFragment = new ProfileFragment();
        targetFragment.setArguments(bundle);
        changeFragment(targetFragment);
    }

    private void onClickBackButton() {

        if (isFromsetting) {
            // From settings, edits are dropped by reparsing the profile last saved in preferences;
            // if nothing is saved, the edited object is passed on as it is.
            String data=MySharedPreferences.GetProfile();
            if (!TextUtils.isEmpty(data)){
                profileInfo=ProfileInfo.parse(data);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("profileInfo", profileInfo);
            ProfileFragment targetFragment = new ProfileFragment();
            targetFragment.setArguments(bundle);
            changeFragment(targetFragment);
        } else {
            // In signup, the height is reset to 0, so coming back to this screen later opens the
            // picker at the default position.
            profileInfo.height = 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("profileInfo", profileInfo);
            WeightFragment targetFragment = new WeightFragment();
            targetFragment.setArguments(bundle);
            changeFragment(targetFragment);
        }

    }


    private void onClickSubmitButton() {
        uploadProfile(MySharedPreferences.GetToken(), profileInfo, ZeApplication.getInstance().getClientInfo());
    }

    private void init(View newLayout) {
        // Requires arguments that hold a ProfileInfo under profileInfo.
        profileInfo = (ProfileInfo) getArguments().getSerializable("profileInfo");
        if (getArguments().getBoolean("KEY_DATA")) isFromsetting=true;

        ImageButton btn_back = newLayout.findViewById(R.id.btn_back);
        TextView btn_next = newLayout.findViewById(R.id.btn_next);

        if (isFromsetting) btn_next.setText(getString(R.string.save));

        tv_height = newLayout.findViewById(R.id.tv_height);
        tv_unit = newLayout.findViewById(R.id.text_unit);
        text_cm = newLayout.findViewById(R.id.text_cm);
        text_fit = newLayout.findViewById(R.id.text_fit);
        heightView = newLayout.findViewById(R.id.height_view);

        // Keeps the labels in step with the picker: the active unit is grey and the other light
        // grey. Imperial positions are split into feet and inches, so 66 shows as 5'6''.
        heightView.setOnChangedListener((isMetric, position) -> {
            if (isMetric) {
                tv_unit.setText(getString(R.string.cm));
                text_cm.setTextColor(Color.GRAY);
                text_fit.setTextColor(0xFFCCCCCC);
                tv_height.setText(position + "");
            } else {
                int ft = (position) / 12;
                int in = (position) % 12;

                tv_unit.setText(getString(R.string.ft));
                text_cm.setTextColor(0xFFCCCCCC);
                text_fit.setTextColor(Color.GRAY);
                tv_height.setText(ft + "'" + in + "''");
            }
        });

        // A height of 0 means unset and opens the picker at 170 cm or 67 inches; a stored imperial
        // height in feet is multiplied by 12 and truncated to whole inches.
        if (profileInfo.heightUnit.equals("METRIC")) {
            heightView.setIsMetric(true);
            heightView.setPosition(profileInfo.height != 0 ? (int) profileInfo.height : 170);
        } else {
            heightView.setIsMetric(false);
            heightView.setPosition(profileInfo.height != 0 ? (int) (profileInfo.height * 12) : 67);
        }

        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        text_cm.setOnClickListener(this);
        text_fit.setOnClickListener(this);

    }

    @Override
    protected void changeFragment(Fragment targetFragment) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.commit();
    }

    private void uploadProfile(String token, ProfileInfo profileInfo, ClientInfo clientInfo) {
        ZeHttpClient.getInstance().uploadProfleInfo(token, profileInfo, clientInfo, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                // On success, the profile string and the metric flag (true unless heightUnit is
                // IMPERIAL) are saved before the next screen is started through runOnUiThread.
                MySharedPreferences.SetProfile(profileInfo.toString());
                MySharedPreferences.setMetric(!profileInfo.heightUnit.equals("IMPERIAL"));
                runOnUiThread(() -> intentStart());
            }

            @Override
            public void onError(int code, String message) {
                dismissProgress();
                // On failure, the user stays on this screen and sees the server's message.
                showToast(message);
            }
        });
    }

    private void intentStart() {
        // Starts ConnectActivity and finishes the hosting activity, which removes it from the
        // task.
        Intent intent = new Intent(getActivity(), ConnectActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}

/*
 * Lets the user pick a body weight by rotating a dial, in kilograms or pounds, and passes the
 * edited ProfileInfo on to the next screen through fragment arguments. init reads the arguments
 * and binds the views. setUnitType then turns the stored weight into a dial angle, and the touch
 * listener turns the angle back into a weight. The kg and lbs labels convert weight and height
 * together, and the buttons replace this fragment with the birthday, height or profile screen
 * depending on isFromsetting.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.Utility.WatchView;
import com.teldalia.zeround2.client.json.ProfileInfo;

public class WeightFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_weight;
    private TextView tv_unit;
    private WatchView watchView;
    private ProfileInfo profileInfo = null;
    private TextView text_kg;
    private TextView text_lbs;
    /**
     * Metric reference weight that matches a dial rotation of 0, and the value used when the
     * profile weight is 0.
     */
    private float weightOldKg = 60;         //Kg
    /**
     * Imperial reference weight that matches a dial rotation of 0, and the default when the
     * profile weight is 0.
     */
    private float weightOldLbs = 120;      //Lbs
    /**
     * Set from the "KEY_DATA" argument; it switches the next button to save and makes back return
     * to the profile screen.
     */
    private boolean isFromsetting = false;

    public WeightFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_weight, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Handles back only on key release, so one press triggers one navigation.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                onClickBackButton();
                return true;
            }
            return false;
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_next:
                // When opened from settings, the next button saves and returns to the profile
                // instead of going on to height.
                if (isFromsetting) {
                    onClickSaveButton();
                } else {
                    onClickNextButton();
                }
                break;
            case R.id.text_kg:
                // Converts only when switching away from imperial, so tapping kg while already
                // metric leaves the values unchanged; both units are then forced to metric
                // together.
                if (profileInfo.weightUnit.equals("IMPERIAL")) {
                    profileInfo.weight = UnitChangeUtils.lbsToKg(profileInfo.weight);
                    profileInfo.height = UnitChangeUtils.feetToCm(profileInfo.height);
                }
                profileInfo.weightUnit = "METRIC";
                profileInfo.heightUnit = "METRIC";
                setUnitType();
                break;
            case R.id.text_lbs:
                // Mirror of the kg case: values convert only if they were metric, and both height
                // and weight become imperial.
                if (profileInfo.weightUnit.equals("METRIC")) {
                    profileInfo.weight = UnitChangeUtils.kgToLbs(profileInfo.weight);
                    profileInfo.height = UnitChangeUtils.cmToFeet(profileInfo.height);
                }
                profileInfo.weightUnit = "IMPERIAL";
                profileInfo.heightUnit = "IMPERIAL";
                setUnitType();
                break;
            default:
                break;


        }
    }

    private void onClickSaveButton() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    private void onClickBackButton() {

        // From settings, back reloads the stored profile, dropping any edits made here; if nothing
        // is stored, the in-memory profile is passed on unchanged.
        if (isFromsetting) {
            String profileInfo_Str = MySharedPreferences.GetProfile();
            if (!TextUtils.isEmpty(profileInfo_Str))
                profileInfo = ProfileInfo.parse(profileInfo_Str);
            Bundle bundle = new Bundle();
            bundle.putSerializable("profileInfo", profileInfo);
            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(bundle);
            changeFragment(fragment);
        } else {
            // Clearing the weight means that setUnitType shows the default again if this screen is
            // reopened from the birthday flow.
            profileInfo.weight = 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("profileInfo", profileInfo);
            BirthdayFragment birthdayFragment = new BirthdayFragment();
            birthdayFragment.setArguments(bundle);
            changeFragment(birthdayFragment);

        }
    }

    private void onClickNextButton() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);
        HeightFragment heightFragment = new HeightFragment();
        heightFragment.setArguments(bundle);
        changeFragment(heightFragment);
    }

    private void init(View newLayout) {

        // Arguments supply both the settings flag and the profile; with no arguments a fresh
        // ProfileInfo is used and the onboarding flow applies.
        if (getArguments() != null && getArguments().getBoolean("KEY_DATA")) {
            isFromsetting = true;
        }

        if (getArguments() != null) {
            profileInfo = (ProfileInfo) getArguments().getSerializable("profileInfo");
        }else{
            profileInfo = new ProfileInfo();
        }
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        TextView btn_next = (TextView) newLayout.findViewById(R.id.btn_next);
        if (isFromsetting) {

            btn_next.setText(getString(R.string.save));
        }
        watchView = (WatchView) newLayout.findViewById(R.id.watch_view);
        tv_weight = (TextView) newLayout.findViewById(R.id.tv_weight);
        tv_unit = (TextView) newLayout.findViewById(R.id.text_unit);

        text_kg = (TextView) newLayout.findViewById(R.id.text_kg);
        text_lbs = (TextView) newLayout.findViewById(R.id.text_lbs);

        // Must run after the views are bound and profileInfo is set, because it writes to tv_unit,
        // the labels and watchView.
        setUnitType();

        watchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        Log.d("WatchView", " rotation: " + watchView.getRotation());
                        float weight;
                        if (profileInfo.weightUnit.equals("METRIC")) {
                            Log.d("WatchView", " weight: " + 0.66666667f * watchView.getRotation());
                            // Inverse of the angle formula in setUnitType: a rotation of -15 gives
                            // 60 - 0.6667 × (-15) = 70 kg.
                            weight = weightOldKg - 0.66666667f * watchView.getRotation();
                            tv_weight.setText(String.format("%.0f", weight));
                            // Weight is rounded by formatting with %.0f and parsing the text back,
                            // so a rotation of -10 stores 66.67 as 67.
                            profileInfo.weight = Integer.valueOf(tv_weight.getText().toString());
                        } else {
                            Log.d("WatchView", " weight: " + 1.3333334f * watchView.getRotation());
                            // Pounds use twice the metric slope: a rotation of -15 gives 120 + 20
                            // = 140 lbs.
                            weight = weightOldLbs - 1.3333334f * watchView.getRotation();
                            tv_weight.setText(String.format("%.0f", weight));
                            profileInfo.weight = Integer.valueOf(tv_weight.getText().toString());
                        }
                        // Returning false lets the dial's own touch handling keep running after
                        // the weight has been read.
                        return false;
                }
                return false;
            }
        });

        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        text_kg.setOnClickListener(this);
        text_lbs.setOnClickListener(this);


    }

    /**
     * Syncs the unit label, label colours, weight text and dial angle from profileInfo. A weight
     * of 0 is replaced by the unit's default at rotation 0; any unit other than "METRIC" is shown
     * in pounds.
     */
    private void setUnitType() {
        float roate = 0;
        if (profileInfo.weightUnit.equals("METRIC")) {
            tv_unit.setText(getString(R.string.kg));
            text_kg.setTextColor(Color.GRAY);
            text_lbs.setTextColor(Color.LTGRAY);
            if (profileInfo.weight == 0) {
                tv_weight.setText(String.format("%.0f", weightOldKg));
                profileInfo.weight = weightOldKg;
                watchView.setRotation(roate);
            } else {
                // 1.5 degrees per kilogram below the reference: 70 kg gives -(70 - 60) × 1.5 =
                // -15.
                roate = -(profileInfo.weight - weightOldKg) * 1.5f;
                watchView.setRotation(roate);
                tv_weight.setText(String.format("%.0f", profileInfo.weight));
            }
        } else {
            tv_unit.setText(getString(R.string.lbs));
            text_kg.setTextColor(Color.LTGRAY);
            text_lbs.setTextColor(Color.GRAY);
            if (profileInfo.weight == 0) {
                tv_weight.setText(String.format("%.0f", weightOldLbs));
                profileInfo.weight = weightOldLbs;
                watchView.setRotation(roate);
            } else {
                // 0.75 degrees per pound: 140 lbs gives -(140 - 120) × 0.75 = -15, the same angle
                // as 70 kg.
                roate = -(profileInfo.weight - weightOldLbs) * 0.75f;
                watchView.setRotation(roate);
                tv_weight.setText(String.format("%.0f", profileInfo.weight));
            }
        }

        watchView.setUnitType(profileInfo.weightUnit);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        // All-zero animation ids turn off transition animations; no back-stack entry is added, so
        // every back step is handled by onClickBackButton.
        tran.setCustomAnimations(0, 0, 0, 0);
        tran.replace(R.id.content_frame, fragment);
        tran.commit();

    }
}

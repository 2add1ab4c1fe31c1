/*
 * Lets the user pick a gender while creating or editing a profile passed in through the fragment
 * arguments. The same screen serves two flows: in the sign-up flow "next" moves to
 * BirthdayFragment and back returns to NickNameFragment with the gender cleared. In settings mode,
 * marked by the "KEY_DATA" argument, both buttons return to ProfileFragment with the current
 * choice. Tapping an icon highlights it and writes the matching key into the shared ProfileInfo.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.client.json.ProfileInfo;

public class GenderFragment extends BaseFragment implements View.OnClickListener{

    private ImageView im_female = null;
    private ImageView im_male = null;
    private ProfileInfo profileInfo = null;
    /**
     * Gender keys stored in the profile: index 0 is male and index 1 is female. The other two keys
     * are never set by this screen.
     */
    private String[] strGenderKey = null;

    /**
     * True in settings mode, which labels the next button "save" and sends both buttons back to
     * ProfileFragment.
     */
    private boolean isFromsetting =false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_gender, container, false);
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
                    onClickBackButton();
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
                onClickBackButton();
                break;
            case R.id.btn_next:
                if (isFromsetting){
                    // In settings mode, saving is the same navigation as back: the edited
                    // profileInfo goes to ProfileFragment.
                    onClickBackButton();
                }else {
                    onClickNextButton();
                }
                break;
            case R.id.im_female:
                onClickFemale();
                break;
            case R.id.im_male:
                onClickMale();
                break;
        }
    }

    private void onClickBackButton() {
        if (isFromsetting) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("profileInfo", profileInfo);
            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(bundle);
            changeFragment(fragment);
        } else {
            Bundle bundle = new Bundle();
            // Leaving the sign-up flow backwards discards the choice, so NickNameFragment receives
            // a profile with an empty gender.
            profileInfo.gender = "";
            bundle.putSerializable("profileInfo", profileInfo);
            NickNameFragment nickNameFragment = new NickNameFragment();
            nickNameFragment.setArguments(bundle);
            changeFragment(nickNameFragment);

        }
    }

    private void onClickNextButton() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);
        BirthdayFragment birthdayFragment = new BirthdayFragment();
        birthdayFragment.setArguments(bundle);
        changeFragment(birthdayFragment);
    }



    private void onClickFemale() {
        // Both icons are reset first, then the chosen one is lit.
        resetGenderImg();
        im_female.setImageResource(R.drawable.icon_gril_light);
        im_male.setImageResource(R.drawable.icon_boy_normal);
        profileInfo.gender = strGenderKey[1];
    }

    private void onClickMale() {
        resetGenderImg();
        im_female.setImageResource(R.drawable.icon_gril_normal);
        im_male.setImageResource(R.drawable.icon_boy_light);
        profileInfo.gender = strGenderKey[0];
    }

    private void resetGenderImg() {
        im_female.setImageResource(R.drawable.icon_gril_normal);
        im_male.setImageResource(R.drawable.icon_boy_normal);
    }

    private void init(View newLayout) {
        // Requires arguments holding a ProfileInfo under "profileInfo"; the same object is edited
        // in place and passed on to the next screen.
        profileInfo = (ProfileInfo) getArguments().getSerializable("profileInfo");

        if (getArguments().getBoolean("KEY_DATA")){
            isFromsetting = true;
        }
        strGenderKey = new String[]{"MALE", "FEMALE", "OTHER", "NOTTOSAY"};

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        TextView btn_next = (TextView) newLayout.findViewById(R.id.btn_next);

        if (isFromsetting){
            btn_next.setText(getString(R.string.save));
        }

        im_female = (ImageView) newLayout.findViewById(R.id.im_female);
        im_male = (ImageView) newLayout.findViewById(R.id.im_male);

        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        im_female.setOnClickListener(this);
        im_male.setOnClickListener(this);

        // An empty gender defaults to male and is written into the profile. A stored key other
        // than male or female matches neither branch, so the icons keep their layout images and
        // the profile is left unchanged.
        if (TextUtils.isEmpty(profileInfo.gender)) {
            onClickMale();
        } else if (profileInfo.gender.equals(strGenderKey[1])){
            onClickFemale();
        } else if (profileInfo.gender.equals(strGenderKey[0])){
            onClickMale();
        }
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        // Replaces the screen in content_frame with no animation and without adding to the back
        // stack, so every move between screens goes through these explicit transactions.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,0,0,0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
}

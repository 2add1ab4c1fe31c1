/*
 * Lets the user pick a country from a wheel, either while setting up a profile or while editing
 * one from settings. init reads the ProfileInfo passed under "profileInfo" and the "KEY_DATA"
 * flag. The picker's index then selects both a display name from strCountry and the key written to
 * profileInfo.country. In setup mode, submit stores the key and moves on to NickNameFragment, and
 * back clears the country and moves on as well. From settings, both buttons store the pick and
 * return to ProfileFragment. The same ProfileInfo object travels on in the next fragment's
 * arguments.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.client.json.ProfileInfo;

public class CountryFragment extends BaseFragment implements View.OnClickListener {

    
    private ProfileInfo profileInfo = null;
    private NumberPickerView mPicker = null;

    /**
     * Parallel arrays: index i of strCountry is the name shown for the key at index i of
     * strCountryKey. Both must therefore have the same order and length, or the stored key will
     * not match the shown name.
     */
    private String[] strCountry = null;
    private String[] strCountryKey = null;

    /**
     * True when the "KEY_DATA" argument is true, meaning the screen was opened from settings
     * rather than from the setup flow.
     */
    private boolean isFromsetting = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_country, container, false);

        init(newLayout);

        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view takes focus so that its key listener receives the hardware back key. Back
        // is handled on ACTION_UP and consumed, so it runs onClickBackButton instead of the
        // default back behaviour.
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

// OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:     onClickBackButton();    break;
            case R.id.btn_submit:
                // From settings, submit is routed through onClickBackButton, which saves the pick
                // and returns to ProfileFragment.
                if(isFromsetting){
                    onClickBackButton();
                    break;
                }
                onClickSubmitButton();  break;
            default:    break;
        }
    }

// Click Function

    private void onClickSubmitButton() {
        // The picker's value is an index from 0 to strCountry.length - 1. It indexes the key
        // array, not the display names.
        profileInfo.country = strCountryKey[mPicker.getValue()];

        
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);

        NickNameFragment fragment = new NickNameFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }

    private void onClickBackButton() {

        // In settings mode, back still keeps the current pick; it is not discarded.
        if(isFromsetting){
            Bundle bundle = new Bundle();
            profileInfo.country = strCountryKey[mPicker.getValue()];
            bundle.putSerializable("profileInfo", profileInfo);

            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(bundle);
            changeFragment(fragment);

        }else{
            // In setup mode, back skips the question: the country is cleared to an empty string
            // and the flow still moves forward to NickNameFragment.
            profileInfo.country = "";
            Bundle bundle = new Bundle();
            bundle.putSerializable("profileInfo", profileInfo);

            NickNameFragment nickNameFragment = new NickNameFragment();
            nickNameFragment.setArguments(bundle);
            changeFragment(nickNameFragment);
        }
    }

// Initialize

    private void init(View newLayout) {
        // Arguments must exist and contain "profileInfo", because both button paths write to
        // profileInfo.
        Bundle bundle = getArguments();
        profileInfo = (ProfileInfo)bundle.getSerializable("profileInfo");

        if (bundle.getBoolean("KEY_DATA")) isFromsetting = true;

        strCountry = getResources().getStringArray(R.array.countries_array);
        strCountryKey = getResources().getStringArray(R.array.countries_key_array);

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        TextView btn_submit = (TextView) newLayout.findViewById(R.id.btn_submit);

        // From settings, the submit label reads Save, since that button returns to the profile
        // instead of continuing setup.
        if(isFromsetting)btn_submit.setText(getString(R.string.save));

        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        initPick(newLayout);
        initPickData();
    }
    private void initPick(View newLayout) {
        mPicker = (NumberPickerView) newLayout.findViewById(R.id.picker);
        // Wrap-around is off, so scrolling stops at the first and last country instead of cycling.
        mPicker.setClickable(false);
        mPicker.setWrapSelectorWheel(false);
        mPicker.setOnValueChangedListener(mPickerListener);

        setDividerColor(mPicker, Color.alpha(0xFFFFFFFF));
    }
    /**
     * Searches NumberPicker's declared fields by name for "mSelectionDivider" and, if found,
     * assigns a ColorDrawable of the given value to it by reflection. Reflection errors are
     * printed and ignored, so the picker still works without the change.
     */
    private void setDividerColor(NumberPickerView picker, int color) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch(IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) { e.printStackTrace(); }
                break;
            }
        }
    }
    private void initPickData() {
        // The range is changed in whichever order keeps the displayed array long enough for the
        // maximum at every step. For example, with min 0 and 200 countries, max_new is 199 and
        // len_new is 200. If the old range was shorter, the 200 names are set before the maximum
        // is raised; if it was longer, the maximum is lowered first.
        int min_old = mPicker.getMinValue();
        int max_old = mPicker.getMaxValue();
        int len_old = max_old - min_old + 1;

        int max_new = strCountry.length - 1;
        int len_new = max_new - min_old + 1;

        if (len_new > len_old) {
            mPicker.setDisplayedValues(strCountry);
            mPicker.setMaxValue(max_new);
        } else {
            mPicker.setMaxValue(max_new);
            mPicker.setDisplayedValues(strCountry);
        }
        // The picker starts on the profile's country, so Back without a pick keeps it.
        int current = java.util.Arrays.asList(strCountryKey).indexOf(profileInfo.country);
        // If the profile has no country, or a key not in the list, indexOf returns -1 and the
        // picker stays at its current value.
        if (current >= 0) mPicker.setValue(current);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        // The fragment is replaced with no animation and no back-stack entry.
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

// NumberPickerView

    private NumberPickerView.OnValueChangeListener mPickerListener = new NumberPickerView.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
            // The listener only redraws the picker on the UI thread. The selection itself is read
            // from mPicker when a button is pressed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPicker.invalidate();
                }
            });
        }
    };
}

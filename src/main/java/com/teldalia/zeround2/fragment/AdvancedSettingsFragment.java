/*
 * Shows the advanced settings menu, with a sound row, a weather row and a back button. init loads
 * three titles from resources, sets the screen title and each row's icon and label, and routes
 * taps to onClick. The sound and weather rows open SoundFragment or WeatherFragment only while
 * WearableManager reports the wearable available. Otherwise a long toast says the device is not
 * connected. Back, through the button or the hardware key, swaps in a new SettingsFragment.
 */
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.mediatek.wearable.WearableManager;

public class AdvancedSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled in init: index 0 is the screen title, 1 the sound row label and 2 the weather row
     * label.
     */
    private String[] strings;
    private ImageButton backBtn;
    private TextView tittleTv;
    private View soundV, weatherV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_adv_setting, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is required for the root view to get key events; only the key-up of back acts, and
        // it is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    changeFragment(new SettingsFragment());
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                changeFragment(new SettingsFragment());
                break;

            case R.id.sound_view:
                // Availability is checked on each tap, so the connection state at the moment of
                // the tap decides whether the screen opens.
                if(WearableManager.getInstance().isAvailable()) {
                    changeFragment(new SoundFragment());
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.dev_not_connect),Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.weather_view:
                if(WearableManager.getInstance().isAvailable()) {
                    changeFragment(new WeatherFragment());
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.dev_not_connect),Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    private void init(View newLayout) {
        strings = new String[]{
                getResources().getString(R.string.adv_setting),
                getResources().getString(R.string.sound),
                getResources().getString(R.string.weather)
        };
        backBtn = (ImageButton) newLayout.findViewById(R.id.btn_back);

        // The screen title is looked up from the whole layout.
        tittleTv = (TextView) newLayout.findViewById(R.id.text_tittle);
        tittleTv.setText(strings[0]);

        soundV = newLayout.findViewById(R.id.sound_view);
        // Both rows use the same child ids, so their icon and label are looked up inside each row
        // view rather than the whole layout.
        ImageView soundIv = (ImageView) soundV.findViewById(R.id.img_icon);
        soundIv.setImageResource(R.drawable.icon_sound);
        TextView soundTv = (TextView) soundV.findViewById(R.id.text_tittle);
        soundTv.setText(strings[1]);

        weatherV = newLayout.findViewById(R.id.weather_view);
        ImageView weatherIv = (ImageView) weatherV.findViewById(R.id.img_icon);
        weatherIv.setImageResource(R.drawable.icon_weather);
        TextView weatherTv = (TextView) weatherV.findViewById(R.id.text_tittle);
        weatherTv.setText(strings[2]);

        weatherV.setOnClickListener(this);
        soundV.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {
        // All animation resources are zero, so swaps show no animation; no back-stack entry is
        // added.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,0,0,0);
        transaction.replace(R.id.content_frame, targetFragment);
        transaction.commit();
    }
}

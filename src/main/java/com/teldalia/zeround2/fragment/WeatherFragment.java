/*
 * Lets the user choose between automatic and manual weather location and triggers a refresh in the
 * shared WeatherService. The starting mode comes from a stored preference. Manual mode shows a
 * city field whose dropdown is filled by a Filter that requests place suggestions for the typed
 * text. Picking a suggestion stores a ManualWeather; OK saves it and refreshes either by latitude
 * and longitude (China flag) or by place id plus a session token. The token is cleared after each
 * place-id refresh, so the next search starts a new one. The fragment listens for refresh failures
 * from the time its view is built until onDestroyView and shows a toast when one occurs.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.LogUtils;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.PlaceSuggestionFactory;
import com.teldalia.zeround2.Utility.WeatherInfo;
import com.teldalia.zeround2.weather.ManualWeather;
import com.teldalia.zeround2.weather.WeatherService;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class WeatherFragment extends BaseFragment implements View.OnClickListener {

    private View citySetV;
    private TextView mTitleTv;
    private ImageButton mBtnBack;
    private ImageView mManualSwitch;
    private ImageView mOkSearchImg;
    private ImageView mAutoSwitch;
    private TextView mTvOk;
    private AutoCompleteTextView mEditCity;

    /**
     * Current mode: true means automatic. Read from preferences in init and flipped by changeMode.
     */
    private boolean isAuto = false;
    /**
     * A random UUID string shared by the suggestion requests and the refreshManual call that
     * follows them. It is nulled after each refreshManual and recreated lazily by onStart, the OK
     * handler or the filter.
     */
    private String sessonToken;
    private String lat ;
    private String lnt ;
    /**
     * Null until a suggestion is clicked in this view, or until OK loads the stored city.
     */
    private ManualWeather selectWeather;
    private WeatherService weatherService = WeatherService.getInstance();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_weather, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh token is created each time the fragment starts.
        sessonToken = UUID.randomUUID().toString();
    }


    @Override
    public void onResume() {
        super.onResume();
        getFocus();
    }

    private void init(View newLayout) {
        mBtnBack = (ImageButton) newLayout.findViewById(R.id.btn_back);
        mTitleTv = (TextView) newLayout.findViewById(R.id.text_tittle);
        mManualSwitch = (ImageView) newLayout.findViewById(R.id.manual_switch);
        mOkSearchImg = (ImageView) newLayout.findViewById(R.id.ok_search_img);
        mEditCity = (AutoCompleteTextView) newLayout.findViewById(R.id.edit_city);
        mTvOk = (TextView) newLayout.findViewById(R.id.tv_ok);
        mAutoSwitch = (ImageView) newLayout.findViewById(R.id.auto_switch);
        citySetV = (View) newLayout.findViewById(R.id.city_set_view);
        mTitleTv.setText(getResources().getString(R.string.weather));
        mBtnBack.setOnClickListener(this);
        mManualSwitch.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        mAutoSwitch.setOnClickListener(this);


        // The IME done key only closes the keyboard and restores the OK button; it does not
        // submit.
        mEditCity.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resetItemStatus();
                return true;
            }
            return false;
        });
        AutocompleteAdapter adapter = new AutocompleteAdapter(getActivity(), R.layout.autocomplete_item);

        mEditCity.setAdapter(adapter);
        mEditCity.setOnItemClickListener((adapterView, view, position, id) -> {
            // The click position indexes resultList, the same list getItem reads, so the row maps
            // to its ManualWeather.
            selectWeather = adapter.getResultList().get(position);
            LogUtils.d("选中城市:" + selectWeather.description);
            resetItemStatus();
        });
        // While the field has focus, the search icon replaces the OK text. resetItemStatus
        // reverses this.
        mEditCity.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mTvOk.setVisibility(View.GONE);
                mOkSearchImg.setVisibility(View.VISIBLE);
                mOkSearchImg.setImageResource(R.drawable.city_search);
            }
        });
        // Back while typing only hides the keyboard. Returning true consumes the key, so the
        // fragment's own back handling does not run.
        mEditCity.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                hideSoftInput();
                return true;
            }
            return false;
        });

        // 获取第一次的自动手动控制
        isAuto = MySharedPreferences.GetAutomatically();
        switchMode(isAuto);
        // Paired with unregisterListener in onDestroyView, so the listener lives as long as the
        // view.
        weatherService.registerListener(weatherUpdateListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        weatherService.unregisterListener(weatherUpdateListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auto_switch:
                changeMode();
                break;
            case R.id.btn_back:
                hideSoftInput();
                changeFragment(new AdvancedSettingsFragment());
                break;
            case R.id.manual_switch:
                changeMode();
                break;
            case R.id.tv_ok:
                // The token can be null here because the previous refreshManual cleared it.
                if (sessonToken == null)
                    sessonToken = UUID.randomUUID().toString();

                // No suggestion was picked in this view, so the code falls back to the stored city
                // or to a built-in default.
                if(selectWeather == null){
                    LogUtils.d("selectWeather=null");
                    if(MySharedPreferences.getSelectCity()==null){
                        LogUtils.d("没有选择过城市列表，默认日内瓦");
                        // Default path: the city name is stored and shown, a fixed place id is
                        // refreshed with the token, and the token is then consumed.
                        MySharedPreferences.SetWeatherCity("Geneva");
                        mEditCity.setText("Geneva");
                        weatherService.setCity(mEditCity.getText().toString().trim());
                        weatherService.refreshManual("ChIJ6-LQkwZljEcRObwLezWVtqA",sessonToken);
                        sessonToken = null;
                        //日内瓦
                    }else{
                        // Reuses the stored choice. With the China flag, refreshManualInCn uses
                        // coordinates and leaves the token unused; otherwise the place id and
                        // token are sent and the token is cleared.
                        selectWeather =MySharedPreferences.getSelectCity();
                        weatherService.setCity(selectWeather.description);
                        if(MySharedPreferences.GetIsChina()) {
                            LogUtils.d("刷新中国城市,经纬度:"+selectWeather.latitude+","+selectWeather.longtiude);
                            weatherService.refreshManualInCn(selectWeather.latitude,selectWeather.longtiude);
                        } else {
                            LogUtils.d("刷新非中国城市,placeid,sessonToken:"+selectWeather.placeId+","+sessonToken);
                            weatherService.refreshManual(selectWeather.placeId,sessonToken);
                            sessonToken = null;
                        }
                    }


                } else {
                    LogUtils.d("selectWeather!=null");
                    // The choice is saved first, so a later visit without a new pick falls back to
                    // it.
                    MySharedPreferences.setSelectCity(selectWeather);
                    weatherService.setCity(selectWeather.description);
                    if(MySharedPreferences.GetIsChina()) {
                        LogUtils.d("刷新中国城市,经纬度:"+selectWeather.latitude+","+selectWeather.longtiude);
                        weatherService.refreshManualInCn(selectWeather.latitude,selectWeather.longtiude);
                    } else {
                        LogUtils.d("刷新非中国城市,placeid,sessonToken:"+selectWeather.placeId+","+sessonToken);
                        weatherService.refreshManual(selectWeather.placeId,sessonToken);
                        sessonToken = null;
                    }
                }
                break;
        }
    }

    @Override
    protected void changeFragment(Fragment fragment){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(0,0,0,0);
        ft.replace(R.id.content_frame,fragment);
        ft.commit();
    }
    /**
     * This screen reacts only to refresh failure; onWeatherUpdate does nothing here.
     */
    private WeatherService.WeatherUpdateListener weatherUpdateListener = new WeatherService.WeatherUpdateListener() {
        @Override
        public void onWeatherUpdate(String city, WeatherInfo info) {

        }

        @Override
        public void onRefreshWeatherFail() {
            // The failure callback is moved to the UI thread before the Toast is shown.
            runOnUiThread(()->{
                Toast.makeText(getActivity(), getResources().getString(R.string.getWeatherFail), Toast.LENGTH_SHORT).show();
            });
        }
    };

    /**
     * Flips the mode. Entering auto hides the keyboard because the city field is hidden. Then it
     * updates the UI, tells the service and asks for a refresh.
     */
    private void changeMode() {
        if (isAuto) {
            isAuto = false;
        } else {
            hideSoftInput();
            isAuto = true;
        }
        switchMode(isAuto);
        weatherService.setAuto(isAuto);
        weatherService.refreshWeather();
    }

    /**
     * Updates views only; the parameter shadows the field. Manual mode refills the field from the
     * stored city name and shows OK instead of the search icon.
     */
    private void switchMode(boolean isAuto) {

        if (isAuto) {
            mManualSwitch.setImageResource(R.drawable.switch_close);
            mAutoSwitch.setImageResource(R.drawable.switch_open);
            citySetV.setVisibility(View.GONE);

        } else {
            mManualSwitch.setImageResource(R.drawable.switch_open);
            mAutoSwitch.setImageResource(R.drawable.switch_close);
            citySetV.setVisibility(View.VISIBLE);
            mEditCity.setVisibility(View.VISIBLE);
            mEditCity.setText(MySharedPreferences.GetWeatherCity());
            mOkSearchImg.setVisibility(View.GONE);
            mTvOk.setVisibility(View.VISIBLE);
            // OK is greyed and not clickable while the field is empty, for example when no city
            // has been stored.
            if (TextUtils.isEmpty(mEditCity.getText())) {
                mTvOk.setBackgroundResource(R.drawable.ok_disclick_bg);
                mTvOk.setClickable(false);
            } else {
                mTvOk.setBackgroundResource(R.drawable.ok_clickable_bg);
                mTvOk.setClickable(true);
            }
        }
    }

    /**
     * Runs after a suggestion pick or IME done. It closes input, restores the OK text and enables
     * OK only if the field has text.
     */
    private void resetItemStatus() {
        hideSoftInput();
        mEditCity.clearFocus();
        mOkSearchImg.setVisibility(View.GONE);
        mTvOk.setVisibility(View.VISIBLE);
        mTvOk.setText(getString(R.string.ok));

        if (TextUtils.isEmpty(mEditCity.getText())) {
            mTvOk.setBackgroundResource(R.drawable.ok_disclick_bg);
            mTvOk.setClickable(false);
        } else {
            mTvOk.setBackgroundResource(R.drawable.ok_clickable_bg);
            mTvOk.setClickable(true);
        }
    }


    /**
     * Focuses the root view so the back key returns to AdvancedSettingsFragment.
     */
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP&&keyCode == KeyEvent.KEYCODE_BACK) {
                changeFragment(new AdvancedSettingsFragment());
                return true;
            }
            return false;
        });
    }
    /**
     * The ArrayAdapter's own storage is not used. Count and items come from resultList, which the
     * filter replaces on each search.
     */
    class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private List<ManualWeather> resultList;
        public List<ManualWeather> getResultList() {
            return resultList;
        }
        public AutocompleteAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }


        @Nullable
        @Override
        public String getItem(int position) {
            return resultList.get(position).description;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves the results empty with count 0.
                    if (charSequence != null) {
                        if (sessonToken == null)
                            sessonToken = UUID.randomUUID().toString();
                        // The request carries the typed text, the device language, the session
                        // token and the China flag.
                        PlaceSuggestionFactory suggestionF = new PlaceSuggestionFactory(charSequence.toString(), Locale.getDefault().getLanguage(), sessonToken,MySharedPreferences.GetIsChina() );
                        // Filter runs performFiltering on a worker thread, so the suggestion
                        // request does not block the UI. resultList is assigned in publishResults,
                        // and getCount reads it directly.
                        List<ManualWeather> suggestions = suggestionF.createSuggestion().getSuggestion();
                        // Assign the data to the FilterResults
                        filterResults.values = suggestions;
                        filterResults.count = suggestions.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // resultList is replaced only when values are present. A positive count
                    // refreshes the dropdown; zero results, or a null constraint, invalidates it
                    // instead.
                    if (filterResults != null && filterResults.values != null) {
                        resultList = (List<ManualWeather>) filterResults.values;
                    }
                    if (filterResults != null && filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }
}

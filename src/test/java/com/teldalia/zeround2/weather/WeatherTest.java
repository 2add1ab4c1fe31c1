package com.teldalia.zeround2.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.service.DeviceService;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.Watch;

/** Jobs 54, 55 and 71: the weather mode and city, the weather pushed to the watch, the region check. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private static final String FB50 = "0000fb50-0000-1000-8000-00805f9b34fb";
    private static final String FB51 = "0000fb51-0000-1000-8000-00805f9b34fb";

    @Rule
    public AppRule app = new AppRule();

    private Watch watch;

    private Activity mainWithWatch() {
        app.weather.addPlace("Lyon", "lyon-id", "France", 45.76, 4.84);
        app.weather.setWeather("lyon-id", 18, 22, 11, "296", "Light rain");
        watch = new Watch("00:11:22:33:44:55", "ZeRound2")
                .addCharacteristic("0000bba2-0000-1000-8000-00805f9b34fb", FB50)
                .addCharacteristic("0000bba2-0000-1000-8000-00805f9b34fb", FB51);
        AppRule.linkWatch(watch);
        Activity main = app.logIn("a@b.c", "secret1");
        app.startServices();
        return main;
    }

    /** Main's reconnect pass (100 ms, then 5 s) asks for a fix; the location manager gives one. */
    private static void fixAfterReconnect(double lat, double lng) {
        // the weather waits for DeviceService's region check, answered over the network
        AppRule.waitFor(() -> DeviceService.isCheckCity);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void autoModePushesCityAndWeatherOfTheFixToTheWatch() {
        mainWithWatch();
        fixAfterReconnect(45.75, 4.85);
        AppRule.waitFor(() -> watch.lastWritten(FB51) != null);
        assertEquals("Lyon, France", new String(watch.lastWritten(FB50)));
        assertArrayEquals(new byte[]{18, 0, 22, 0, 11, 0, 0, 2}, watch.lastWritten(FB51));
    }

    @Test
    public void inChinaAutoModeNamesTheCityFromThePublicIp() {
        app.weather.setInChina(true);
        app.weather.addPlace("深圳市", "sz-id", "中国", 22.54, 114.06);
        app.weather.setWeather("sz-id", 28, 31, 25, "116", "Partly cloudy");
        app.weather.setIpAddress("127.0.0.1", "广东省深圳市 电信");
        mainWithWatch();
        fixAfterReconnect(22.55, 114.05);
        AppRule.waitFor(() -> watch.lastWritten(FB51) != null);
        assertEquals("深圳市", new String(watch.lastWritten(FB50), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[]{28, 0, 31, 0, 25, 0, 0, 3}, watch.lastWritten(FB51));
    }

    /** From the main screen: Settings, Advanced, Weather; returns the city field. */
    private static AutoCompleteTextView openWeather(Activity main) {
        main.findViewById(R.id.tab_settings).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.advanced_view).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.weather_view).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.edit_city);
    }

    /** The suggestion rows; the adapter has no list before its first filter run. */
    private static int rows(AutoCompleteTextView city) {
        try {
            return city.getAdapter().getCount();
        } catch (NullPointerException noFilterRunYet) {
            return 0;
        }
    }

    @Test
    public void typedCitySuggestionPickedAndOkPushesItsWeather() {
        app.weather.addPlace("Lyons Falls", "falls-id", "USA", 43.62, -75.36);
        Activity main = mainWithWatch();
        AutoCompleteTextView city = openWeather(main);
        main.findViewById(R.id.manual_switch).performClick();
        ShadowLooper.idleMainLooper();
        city.requestFocus();
        city.setText("Lyo");
        AppRule.waitFor(() -> rows(city) == 2);
        // Robolectric reports the window GONE, so the framework never opens the drop-down itself.
        city.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Lyons Falls, USA", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Lyon, France", ((TextView) list.getChildAt(1)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();
        assertEquals("Lyon, France", city.getText().toString());
        main.findViewById(R.id.tv_ok).performClick();
        AppRule.waitFor(() -> watch.lastWritten(FB51) != null);
        assertEquals("Lyon, France", new String(watch.lastWritten(FB50)));
        // 18, 22 and 11 °C as little-endian shorts, Celsius (0), rain (2).
        assertArrayEquals(new byte[]{18, 0, 22, 0, 11, 0, 0, 2}, watch.lastWritten(FB51));
    }

    @Test
    public void okWithNoCityChosenAsksForGenevaAndAFailedWeatherAnswerShowsGetWeatherFail() {
        // Geneva's place is known, its weather is not: the weather answer carries an error.
        app.weather.addPlace("Geneva", "ChIJ6-LQkwZljEcRObwLezWVtqA", "Switzerland", 46.2, 6.14);
        Activity main = mainWithWatch();
        openWeather(main);
        main.findViewById(R.id.manual_switch).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_ok).performClick();
        AppRule.waitFor(() -> main.getString(R.string.getWeatherFail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Geneva", MySharedPreferences.getLastCity());
        assertNull(watch.lastWritten(FB51));
    }

    @Test
    public void inChinaAWeatherAnswerWithoutWeatherShowsGetWeatherFailInAutoAndThenInManualMode() {
        // Shenzhen's place is known, its weather is not: the weather answer carries an error.
        app.weather.setInChina(true);
        app.weather.addPlace("深圳市", "sz-id", "中国", 22.54, 114.06);
        app.weather.setIpAddress("127.0.0.1", "广东省深圳市 电信");
        Activity main = mainWithWatch();
        AutoCompleteTextView city = openWeather(main);
        String fail = main.getString(R.string.getWeatherFail);
        fixAfterReconnect(22.55, 114.05);
        AppRule.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        main.findViewById(R.id.manual_switch).performClick();
        ShadowLooper.idleMainLooper();
        city.requestFocus();
        city.setText("深圳");
        AppRule.waitFor(() -> rows(city) == 1);
        city.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_ok).performClick();
        AppRule.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(watch.lastWritten(FB51));
    }

    @Test
    public void inChinaSuggestionsComeFromBaiduKeepingOnlyCitiesAndWeatherGoesByCoordinates() {
        app.weather.setInChina(true);
        app.weather.addPlace("深圳湾", "bay-id", "中国", 22.50, 113.95);
        app.weather.addPlace("深圳市", "sz-id", "中国", 22.54, 114.06);
        app.weather.setWeather("sz-id", 28, 31, 25, "338", "Heavy snow");
        Activity main = mainWithWatch();
        AutoCompleteTextView city = openWeather(main);
        main.findViewById(R.id.manual_switch).performClick();
        ShadowLooper.idleMainLooper();
        city.requestFocus();
        city.setText("深圳");
        AppRule.waitFor(() -> rows(city) == 1 && "中国深圳市".equals(city.getAdapter().getItem(0)));
        city.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_ok).performClick();
        AppRule.waitFor(() -> watch.lastWritten(FB51) != null);
        assertEquals("中国深圳市", new String(watch.lastWritten(FB50), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[]{28, 0, 31, 0, 25, 0, 0, 4}, watch.lastWritten(FB51));
    }
}

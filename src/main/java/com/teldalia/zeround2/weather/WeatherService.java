/*
 * Keeps one app-wide weather manager that picks a refresh path from saved preferences and pushes
 * results to registered WeatherUpdateListeners. In auto mode it waits for a location fix. It then
 * resolves the city, by public IP when isChina is set and by reverse geocoding otherwise, while
 * fetching weather for the coordinates in a separate request. Manual mode fetches weather by saved
 * coordinates in China, or elsewhere by a place id turned into a city name. currentCity and
 * currentWeather are shared by these asynchronous callbacks. Listeners hear of a result only once
 * both are set, then both are cleared; any failure also clears both.
 */
package com.teldalia.zeround2.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.GsonUtil;
import com.teldalia.zeround2.Utility.LogUtils;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.WeatherInfo;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.service.DeviceService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * manage weather info
 */
public class WeatherService {

    private static WeatherService instance;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and it is notified once.
     */
    private Set<WeatherUpdateListener> listeners;

    /**
     * currentWeather and currentCity are the two halves of a pending result; they are filled by
     * separate callbacks in either order.
     */
    private WeatherInfo currentWeather;
    private String currentCity;
    /**
     * Manual-mode city name, copied into currentCity when a manual refresh starts, so only the
     * weather is awaited in that mode.
     */
    private String city;
    private boolean isAuto;

    private LocationManager locationManager;
    /**
     * Re-read from preferences on each refreshWeather pass; getCityByLocation reads it later to
     * choose the city lookup.
     */
    private boolean isChina;

    /**
     * Created on the first call and reused after, so all callers share listeners and pending
     * state.
     */
    public static WeatherService getInstance() {
        if (instance == null) {
            instance = new WeatherService();
        }
        return instance;
    }

    /**
     * City and auto flag are read from preferences once here; later changes go through setCity and
     * setAuto, which update both the field and preferences.
     */
    private WeatherService() {
        listeners = new HashSet<>();
        city = MySharedPreferences.GetWeatherCity();
        isAuto = MySharedPreferences.GetAutomatically();
        locationManager = (LocationManager) ZeApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

    }

    public void registerListener(WeatherUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(WeatherUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Whichever callback completes the pair triggers this. For example, the city arrives first and
     * nothing happens; the weather arrives next and every listener is notified. Clearing
     * afterwards means a late duplicate callback cannot notify again.
     */
    private void notifyWeatherResult() {
        if (!TextUtils.isEmpty(currentCity) && currentWeather != null) {
            for (WeatherUpdateListener listener : listeners) {
                listener.onWeatherUpdate(currentCity, currentWeather);
            }
            currentCity = "";
            currentWeather = null;
        }
    }

    /**
     * Clearing both halves here means a later success from the other parallel request cannot
     * complete a pair on its own.
     */
    private void notifyWeatherResultFail() {
        currentCity = null;
        currentWeather = null;
        for (WeatherUpdateListener listener : listeners) {
            listener.onRefreshWeatherFail();
        }
    }

    public void refreshWeather() {
        // Until DeviceService.isCheckCity becomes true, the method reposts itself every 5000 ms.
        // The Handler is bound to the calling thread's looper, so that thread must have one.
        if (DeviceService.isCheckCity) {
            isChina = MySharedPreferences.GetIsChina();
            if (isAuto) {
                refreshInAuto();
            } else if (isChina) {
                refreshManualInCn(MySharedPreferences.getLastLat(), MySharedPreferences.getLastLnt());
            } else {
                // A fresh random session token is made on every refresh; refreshManual instead
                // lets the caller supply one.
                refreshManualOutCn(MySharedPreferences.getPlaceId(), UUID.randomUUID().toString());
            }
        } else {
            //延时5秒再刷新
            new Handler().postDelayed(WeatherService.this::refreshWeather, 5000);
        }
    }

    public void refreshManual(String placeId, String sessonToken) {
        refreshManualOutCn(placeId, sessonToken);
    }

    /**
     * Empty coordinates return without notifying anyone. Valid ones are saved as the last
     * coordinates before the request, whatever its outcome.
     */
    public void refreshManualInCn(String lat, String lnt) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lnt)) {
            return;
        }
        currentCity = city;
        MySharedPreferences.setLastLat(lat);
        MySharedPreferences.setLastLnt(lnt);
        ZeHttpClient.getInstance().getWeather(lat + "," + lnt, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String result) {
                // A response that does not parse is reported as a failure.
                try {
                    WorldWeather weathers = GsonUtil.fromJson(result, new TypeToken<WorldWeather>() {
                    });
                    currentWeather = parseWeather(weathers);
                } catch (Exception e) {
                    notifyWeatherResultFail();
                }
                // After a parse failure currentWeather is null, so this does nothing. On success
                // the city was already set at the start, so listeners fire now.
                notifyWeatherResult();
            }

            @Override
            public void onError(int errorCode, String desc) {
                notifyWeatherResultFail();
                LogUtils.addLogTxt("刷新中国天气失败,经纬度:" + lat + "," + lnt);
            }
        });
    }

    /**
     * Either fine or coarse permission is enough. The network provider, and with fine permission
     * the GPS provider too, are asked for updates with no minimum time or distance.
     */
    private void refreshInAuto() {
        //检查GPS权限，并请求位置信息
        if (ActivityCompat.checkSelfPermission(ZeApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ZeApplication.getInstance(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyWeatherResultFail();
            LogUtils.addLogTxt("没有申请权限，无法获取gps");
        } else {
            //刷新当前自动城市及天气
            if (ActivityCompat.checkSelfPermission(ZeApplication.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Only the first fix is handled, because removeUpdates drops this listener from both the GPS
     * and network providers at once.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogUtils.addLogTxt("获取到location,经纬度：" + location.getLatitude() + "," + location.getLongitude());
            getCityByLocation(location);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Starts two independent requests, one for the city name and one for the weather. The pair is
     * completed by whichever finishes second.
     */
    private void getCityByLocation(Location location) {
        if (location != null) {
            String lat = MySharedPreferences.getLastLat();
            String lnt = MySharedPreferences.getLastLnt();
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lnt)) {
                float[] result = new float[1];
                Location.distanceBetween(Double.parseDouble(lat), Double.parseDouble(lnt),
                        location.getLatitude(), location.getLongitude(), result);
                // distanceBetween reports metres, so 10000 is 10 km. If the new fix is 5 km from
                // the saved point, the method returns and no listener is called for this refresh.
                if (result[0] < 10000) {
                    LogUtils.addLogTxt("小于10km，不自动刷新");
                    return;
                }
            }

            if (isChina) {
                new GetCityByIPTask().execute();
            } else {
                ZeHttpClient.getInstance().getCityNameByLatLocal(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                        Locale.getDefault().getLanguage(), new ZeHttpClient.IZeHttpClientListener() {
                            @Override
                            public void onResponse(String result) {
                                // An unparsable reply yields "", which leaves the pair incomplete,
                                // so notifyWeatherResult does nothing.
                                currentCity = parseGetCityResult(result);
                                notifyWeatherResult();
                            }

                            @Override
                            public void onError(int errorCode, String desc) {
                                notifyWeatherResultFail();
                            }
                        });
            }


            LogUtils.addLogTxt("经纬度请求天气:经纬度=" + location.getLatitude() + "," + location.getLongitude());
            // The weather request runs whichever city lookup was chosen above.
            ZeHttpClient.getInstance().getWeather(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()), new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String result) {
                    // A response that does not parse is reported as a failure.
                    try {
                        WorldWeather weathers = GsonUtil.fromJson(result, new TypeToken<WorldWeather>() {
                        });
                        currentWeather = parseWeather(weathers);
                    } catch (Exception e) {
                        notifyWeatherResultFail();
                    }
                    notifyWeatherResult();
                }

                @Override
                public void onError(int errorCode, String desc) {
                    notifyWeatherResultFail();
                    LogUtils.addLogTxt("经纬度请求天气失败:经纬度=" + location.getLatitude() + "," + location.getLongitude());
                    LogUtils.addLogTxt("失败信息:" + desc);
                }
            });
        }
    }


    /**
     * Maps the weather code string to a device state. Codes not listed, and the "113" case, give
     * WEATHER_SUNNY. A null code makes the String switch throw, and the callers' catch reports
     * that as a failure.
     */
    private WiDATATYPE.WIWEATHERSTATE getWeatherCode(String worldweatherCode) {
        WiDATATYPE.WIWEATHERSTATE wiweatherstate = WiDATATYPE.WIWEATHERSTATE.WEATHER_SUNNY;
        switch (worldweatherCode) {

            case "113":
                wiweatherstate = WiDATATYPE.WIWEATHERSTATE.WEATHER_SUNNY;//晴天
                break;
            case "356":
            case "359":
            case "185":
            case "260":
            case "281":
            case "284":
            case "311":
            case "374":
            case "314":
            case "176":
            case "263":
            case "266":
            case "293":
            case "296":
            case "386":
            case "353":
            case "302":
            case "299":
            case "200":
            case "389":
            case "308":
                wiweatherstate = WiDATATYPE.WIWEATHERSTATE.WEATHER_RAINING;//下雨
                break;
            case "119":
            case "122":
            case "116":
                wiweatherstate = WiDATATYPE.WIWEATHERSTATE.WEATHER_CLOUDY;//多云
                break;
            case "143":
            case "248":
                wiweatherstate = WiDATATYPE.WIWEATHERSTATE.WEATHER_OVERCAST;//阴天
                break;
            case "182":
            case "377":
            case "365":
            case "320":
            case "179":
            case "392":
            case "368":
            case "326":
            case "323":
            case "227":
            case "230":
            case "332":
            case "329":
            case "362":
            case "350":
            case "317":
            case "335":
            case "371":
            case "338":
            case "395":
                wiweatherstate = WiDATATYPE.WIWEATHERSTATE.WEATHER_SNOWLY;//雪

                break;
        }
        return wiweatherstate;
    }

    /**
     * Uses only the first current_condition and the first weather entry. Empty lists or null data
     * throw, and callers report the exception as a failure.
     */
    private WeatherInfo parseWeather(WorldWeather worldWeather) {
        WeatherInfo weatherInfo = new WeatherInfo();
        WorldWeather.CurrentCondition currentCondition = worldWeather.data.current_condition.get(0);
        WorldWeather.Weather weather = worldWeather.data.weather.get(0);

        // Integer.valueOf("21") gives 21; a non-numeric text throws NumberFormatException. The
        // unit below is always Celsius.
        weatherInfo.curTemp = Integer.valueOf(currentCondition.temp_C);
        weatherInfo.maxTemp = Integer.valueOf(weather.maxtempC);
        weatherInfo.minTemp = Integer.valueOf(weather.mintempC);
        weatherInfo.unit = WiDATATYPE.TEMPTUREUNIT.TEMPTURE_DEGREE_C;
        weatherInfo.weatherState = getWeatherCode(currentCondition.weatherCode);

        return weatherInfo;
    }

    /**
     * 刷新非中国城市，需转化城市名
     */
    private void refreshManualOutCn(String placeId, String sessonToken) {
        // An empty place id or a null token returns without notifying listeners.
        if (TextUtils.isEmpty(placeId) || sessonToken == null) {
            return;
        }
        currentCity = city;
        // When the place id matches the saved one, the cached city name is reused and the place
        // lookup is skipped.
        if (placeId.equals(MySharedPreferences.getPlaceId())) {
            requestWeather(MySharedPreferences.getLastCity());
        } else {
            ZeHttpClient.getInstance().getCityNameByPlaceId(placeId, sessonToken, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String result) {
                    // An unparsable reply gives "", which is saved as the last city and then
                    // requested as is.
                    String lastCityName = parseCityByPlaceid(result);
                    MySharedPreferences.setLastCity(lastCityName);
                    MySharedPreferences.setPlaceId(placeId);
                    requestWeather(lastCityName);
                }

                @Override
                public void onError(int errorCode, String desc) {
                    LogUtils.addLogTxt("刷新非中国天气失败,placeid,sessonToken:" + placeId + "," + sessonToken);
                    LogUtils.addLogTxt("失败信息:" + desc);
                    notifyWeatherResultFail();
                }
            });
        }
    }

    /**
     * Sets only currentWeather; callers must already have put the city into currentCity, or the
     * pair never completes.
     */
    private void requestWeather(String enCityName) {
        LogUtils.addLogTxt("请求天气:enName=" + enCityName);
        ZeHttpClient.getInstance().getWeather(enCityName, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String result) {
                try {
                    WorldWeather weathers = GsonUtil.fromJson(result, new TypeToken<WorldWeather>() {
                    });
                    currentWeather = parseWeather(weathers);
                } catch (Exception e) {
                    notifyWeatherResultFail();
                }
                notifyWeatherResult();
            }

            @Override
            public void onError(int errorCode, String desc) {
                LogUtils.addLogTxt("请求天气失败:enName=" + enCityName);
                LogUtils.addLogTxt("失败信息:" + desc);
                notifyWeatherResultFail();
            }
        });
    }

    /**
     * Each component's "types" array is read as JSON text, so the quoted "locality" token must
     * appear. For example, ["locality","political"] matches, but ["sublocality"] does not. Without
     * a match the first component's long_name is used; with no components or a JSON error, "" is
     * returned.
     */
    private String parseCityByPlaceid(String result) {
        try {
            JSONArray jsonArray = new JSONObject(result).
                    getJSONObject("result").getJSONArray("address_components");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("types").contains("\"locality\"")) {
                    return jsonArray.getJSONObject(i).getString("long_name");
                }
            }
            if (jsonArray.length() > 0) {
                return jsonArray.getJSONObject(0).getString("long_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same rule as parseCityByPlaceid, but over the "results" array and returning
     * formatted_address.
     */
    private String parseGetCityResult(String result) {
        try {
            JSONArray jsonArray = (JSONArray) new JSONObject(result).get("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("types").contains("\"locality\"")) {
                    return jsonArray.getJSONObject(i).getString("formatted_address");
                }
            }
            if (jsonArray.length() > 0) {
                return jsonArray.getJSONObject(0).getString("formatted_address");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setCity(String city) {
        this.city = city;
        MySharedPreferences.SetWeatherCity(city);
    }

    /**
     * For "AB省CD市EF" the result is "CD市". Without 省, indexOf gives -1 and the cut starts at 0.
     * "Paris, France" gives "Paris".
     */
    private static String fixCityData(String city) {
        if (city.contains("市")) {
            city = city.substring(city.indexOf("省") + 1, city.indexOf("市") + 1);
        } else if (city.contains(",")) {
            city = city.substring(0, city.indexOf(","));
        }
        return city;
    }

    public String getCity() {
        return city;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
        MySharedPreferences.SetAutomatically(auto);
    }

    public boolean isAuto() {
        return isAuto;
    }

    /**
     * Returns the first line of the page at the configured URL; the reader is closed even when
     * reading throws.
     */
    public static String getIp() throws Exception {
        URL whatismyip = new URL(ZeApplication.getInstance().getString(R.string.checkip_url));
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    whatismyip.openStream()));
            return in.readLine();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the two blocking lookups, public IP and then address by IP, off the main thread;
     * onPostExecute returns to it to update shared state.
     */
    class GetCityByIPTask extends AsyncTask<Object, Object, String> {


        @Override
        protected String doInBackground(Object... locations) {
            String add = null;
            try {
                String ip = getIp();
                LogUtils.addLogTxt("本机ip：" + ip);
                URL url = new URL(ZeApplication.getInstance().getString(R.string.whois_ip_url) + ip);
                HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                InputStream is = connect.getInputStream();

                /*将字节数组转字符串时，指定字符集为GBK，这样就解决了乱码问题*/
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buff = new byte[256];
                int rc = 0;
                // The loop stops when read returns -1 at end of stream, or 0.
                while ((rc = is.read(buff, 0, 256)) > 0) {
                    outStream.write(buff, 0, rc);
                }
                System.out.println(outStream);
                byte[] b = outStream.toByteArray();  //网页的二进制数据
                outStream.close();
                is.close();
                connect.disconnect();

                /*去掉地址前的前4个字符*/
                add = new String(b, "GBK").substring(4);
                LogUtils.addLogTxt("获取到地址：" + add);
            } catch (Exception e) {
                LogUtils.addLogTxt("根据ip获取地址失败");
                // Any failure, including a body shorter than four characters, returns null, which
                // onPostExecute reports as a failure.
                return add;
            }
            return add;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty address clears the pending pair as a failure; otherwise the trimmed
            // city completes its half.
            if (TextUtils.isEmpty(result)) {
                notifyWeatherResultFail();
            } else {
                currentCity = fixCityData(result);
                notifyWeatherResult();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Implementations registered through registerListener get exactly one of these two calls per
     * completed refresh.
     */
    public interface WeatherUpdateListener {

        void onWeatherUpdate(String cityName, WeatherInfo weatherInfo);

        void onRefreshWeatherFail();
    }
}

package com.teldalia.zeround2.client;

import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.IHttpClientFileUpload;
import com.teldalia.zeround2.Utility.IHttpResponseListener;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.json.ActivityInfo;
import com.teldalia.zeround2.client.json.ClientInfo;
import com.teldalia.zeround2.client.json.GoalInfo;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.client.json.SelfDetailInfo;
import com.teldalia.zeround2.client.json.SignUpInfo;
import com.teldalia.zeround2.client.json.SleepDetailsData;
import com.teldalia.zeround2.client.json.ZeBaseResponse;
import com.teldalia.zeround2.evenbus.EventBusManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the app's web server, plus the weather, geocoding and region-check services. Every
 * call is asynchronous and answers on an OkHttp worker thread, not on the UI thread.
 */
public class ZeHttpClient {
    private static final String TAG = ZeHttpClient.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ZeHttpClient sInstance;

    private final OkHttpClient mClient;
    private final Cache mCache;
    private final String mServerUrl;
    private final String mWeatherUrl;
    private final String mGeocodeUrl;
    private final String mPlaceDetailsUrl;
    private final String mRegionCheckUrl;

    /**
     * The answer of every call: the body on a 2xx status, else the status and a message.
     */
    public interface IZeHttpClientListener {
        void onResponse(String body);

        void onError(int code, String message);
    }

    public enum ROLE_TYPE {
        USER
    }

    private ZeHttpClient() {
        ZeApplication app = ZeApplication.getInstance();
        mCache = new Cache(new File(app.getCacheDir(), "http"), 10 * 1024 * 1024);
        mClient = new OkHttpClient.Builder().cache(mCache).build();
        mServerUrl = app.getString(R.string.server_url);
        mWeatherUrl = app.getString(R.string.weather_api_url);
        mGeocodeUrl = app.getString(R.string.geocode_api_url);
        mPlaceDetailsUrl = app.getString(R.string.place_details_api_url);
        mRegionCheckUrl = app.getString(R.string.region_check_url);
    }

    public static synchronized ZeHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new ZeHttpClient();
        }
        return sInstance;
    }

    // Account

    public void signUp(SignUpInfo info, IZeHttpClientListener l) {
        post("api/signup", null, json(info), l);
    }

    public void userLogin(String email, String password, IZeHttpClientListener l) {
        post("api/login", null, fields("email", email, "password", password), l);
    }

    public void thirdPartyLogin(String provider, String accessToken, IZeHttpClientListener l) {
        post("api/login/third", null, fields("provider", provider, "accessToken", accessToken), l);
    }

    public void refreshToken(String token, IZeHttpClientListener l) {
        post("api/token/refresh", token, "{}", l);
    }

    public void resetPassword(String email, IZeHttpClientListener l) {
        post("api/password/reset", null, fields("email", email), l);
    }

    public void changePassword(String token, String password, IZeHttpClientListener l) {
        put("api/account/password", token, fields("password", password), l);
    }

    public void queryAccountInfo(String token, IZeHttpClientListener l) {
        get(url("api/account"), token, l);
    }

    public void resendEmail(String token, IZeHttpClientListener l) {
        post("api/account/email/resend", token, "{}", l);
    }

    public void changeEmail(String token, String email, IZeHttpClientListener l) {
        put("api/account/email", token, fields("email", email), l);
    }

    // Profile

    public void queryProfileInfo(String token, IZeHttpClientListener l) {
        get(url("api/profile"), token, l);
    }

    public void uploadProfleInfo(String token, ProfileInfo profileInfo, ClientInfo clientInfo, IZeHttpClientListener l) {
        put("api/profile", token, "{\"profile\":" + json(profileInfo) + ",\"clientInfo\":" + json(clientInfo) + "}", l);
    }

    /**
     * With null details this reads the stored self details, otherwise it stores the given ones.
     * Both answer with the self details the server holds.
     */
    public void uploadDetailSelf(String token, SelfDetailInfo selfDetailInfo, IZeHttpClientListener l) {
        if (selfDetailInfo == null) {
            get(url("api/self"), token, l);
        } else {
            put("api/self", token, json(selfDetailInfo), l);
        }
    }

    public void downloadUserThumbnail(String token, IZeHttpClientListener l) {
        get(url("api/avatar"), token, l);
    }

    /**
     * Sends the image file as a multipart upload. The answer holds the avatar's new "path".
     */
    public void uploadUserThumbnail(String token, String filePath, final IZeHttpClientListener l) {
        new IHttpClientFileUpload().UploadFile(mServerUrl + "api/avatar", 15000, "Bearer " + token, null, null,
                "file", new File(filePath).getName(), "image/jpeg", filePath, null, new IHttpResponseListener() {
                    @Override
                    public void onResponse(int nResultCode, Map<String, String> mapReturn, String strBuf, String strUsrData) {
                        if (nResultCode == 200) {
                            l.onResponse(strBuf);
                        } else {
                            onFailStatus(nResultCode, null, l);
                        }
                    }
                });
    }

    public void uploadClientInfo(String token, ClientInfo clientInfo) {
        post("api/clientinfo", token, json(clientInfo), null);
    }

    // Goals

    public void getGoals(String token, String day, IZeHttpClientListener l) {
        get(url("api/goals").addQueryParameter("day", day), token, l);
    }

    public void uploadGoals(String token, ClientInfo clientInfo, GoalInfo goalInfo, IZeHttpClientListener l) {
        put("api/goals", token, "{\"goal\":" + json(goalInfo) + ",\"clientInfo\":" + json(clientInfo) + "}", l);
    }

    // Activity and heart rate

    public void uploadActivityInfo(String token, ClientInfo clientInfo, List<ActivityInfo> list, IZeHttpClientListener l) {
        post("api/activity", token, activities(clientInfo, list), l);
    }

    public void uploadDyamicRateInfo(String token, ClientInfo clientInfo, List<ActivityInfo> list, IZeHttpClientListener l) {
        post("api/heartrate/dynamic", token, activities(clientInfo, list), l);
    }

    public void uploadHeartRateInfo(String token, ClientInfo clientInfo, List<ActivityInfo> list, IZeHttpClientListener l) {
        post("api/heartrate", token, activities(clientInfo, list), l);
    }

    public void getActivitySummary(String token, String day, IZeHttpClientListener l) {
        get(url("api/activity/summary").addQueryParameter("day", day), token, l);
    }

    public void getActivityHourly(String token, String activity, String day, IZeHttpClientListener l) {
        get(url("api/activity/hourly").addQueryParameter("activity", activity)
                .addQueryParameter("day", day), token, l);
    }

    public void getActivityHourlyPeriod(String token, String activity, String startDate, String endDate, IZeHttpClientListener l) {
        get(url("api/activity/hourly/period").addQueryParameter("activity", activity)
                .addQueryParameter("start", startDate).addQueryParameter("end", endDate), token, l);
    }

    public void getActivityDaily(String token, String activity, String date, String period, IZeHttpClientListener l) {
        get(url("api/activity/daily").addQueryParameter("activity", activity)
                .addQueryParameter("date", date).addQueryParameter("period", period), token, l);
    }

    public void getActivityMinute(String token, String activity, String day, IZeHttpClientListener l) {
        get(url("api/activity/minute").addQueryParameter("activity", activity)
                .addQueryParameter("day", day), token, l);
    }

    // Sleep

    public void uploadSleepInfo(String token, String beginTime, String endTime, List<SleepDetailsData> details,
                                ClientInfo clientInfo, IZeHttpClientListener l) {
        String body;
        try {
            body = "{\"beginTime\":" + JSONObject.quote(beginTime) + ",\"endTime\":" + JSONObject.quote(endTime)
                    + ",\"details\":" + LoganSquare.serialize(details, SleepDetailsData.class)
                    + ",\"clientInfo\":" + json(clientInfo) + "}";
        } catch (IOException e) {
            l.onError(-1, e.getMessage());
            return;
        }
        post("api/sleep", token, body, l);
    }

    public void getSleepInfo(String token, String date, String period, boolean withDetails, IZeHttpClientListener l) {
        get(url("api/sleep").addQueryParameter("date", date).addQueryParameter("period", period)
                .addQueryParameter("details", String.valueOf(withDetails)), token, l);
    }

    public void getBanner(String token, IZeHttpClientListener l) {
        get(url("api/banners"), token, l);
    }

    // Outside services

    public void getWeather(String q, IZeHttpClientListener l) {
        get(HttpUrl.get(mWeatherUrl).newBuilder().addQueryParameter("q", q).addQueryParameter("format", "json")
                .addQueryParameter("num_of_days", "1"), null, l);
    }

    public void getCityNameByLatLocal(String lat, String lng, String language, IZeHttpClientListener l) {
        get(HttpUrl.get(mGeocodeUrl).newBuilder().addQueryParameter("latlng", lat + "," + lng)
                .addQueryParameter("language", language), null, l);
    }

    public void getCityNameByPlaceId(String placeId, String sessionToken, IZeHttpClientListener l) {
        get(HttpUrl.get(mPlaceDetailsUrl).newBuilder().addQueryParameter("placeid", placeId)
                .addQueryParameter("sessiontoken", sessionToken), null, l);
    }

    /**
     * Any answer from the check address means the phone is outside China; a failure to reach it
     * means inside.
     */
    public void checkInChina(IZeHttpClientListener l) {
        get(HttpUrl.get(mRegionCheckUrl).newBuilder(), null, l);
    }

    public void clearCache() {
        try {
            mCache.evictAll();
        } catch (IOException e) {
            Log.w(TAG, "clearCache : " + e.getMessage());
        }
        mClient.connectionPool().evictAll();
    }

    // Transport

    private HttpUrl.Builder url(String path) {
        return HttpUrl.get(mServerUrl + path).newBuilder();
    }

    private void get(HttpUrl.Builder url, String token, IZeHttpClientListener l) {
        send(new Request.Builder().url(url.build()).get(), token, l);
    }

    private void post(String path, String token, String body, IZeHttpClientListener l) {
        send(new Request.Builder().url(mServerUrl + path).post(RequestBody.create(JSON, body)), token, l);
    }

    private void put(String path, String token, String body, IZeHttpClientListener l) {
        send(new Request.Builder().url(mServerUrl + path).put(RequestBody.create(JSON, body)), token, l);
    }

    private void send(Request.Builder builder, String token, final IZeHttpClientListener l) {
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "onFailure : " + call.request().url() + " " + e.getMessage());
                if (l != null) {
                    l.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // The link dropped while the body was read: reported as a failed call.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    if (l != null) {
                        l.onResponse(body);
                    }
                } else {
                    onFailStatus(response.code(), body, l);
                }
            }
        });
    }

    /**
     * Reports a failed status with the server's message text when it sent one. A 401 also posts
     * http_unauthorized, on which MainActivity goes back to login.
     */
    private void onFailStatus(int code, String body, IZeHttpClientListener l) {
        ZeBaseResponse error = body == null ? null : ZeBaseResponse.parse(body);
        String message = error != null && error.message != null ? error.message : "HTTP " + code;
        if (code == 401) {
            EventBusManager.postMsgEvent(R.id.http_unauthorized);
        }
        if (l != null) {
            l.onError(code, message);
        }
    }

    private static String json(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return LoganSquare.serialize(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String activities(ClientInfo clientInfo, List<ActivityInfo> list) {
        try {
            return "{\"clientInfo\":" + json(clientInfo) + ",\"activities\":"
                    + LoganSquare.serialize(list, ActivityInfo.class) + "}";
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A JSON object of the given name and value pairs; a null value is left out.
     */
    private static String fields(String... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}

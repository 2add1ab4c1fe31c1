/*
 * Stores the app's settings, account data, cached device readings and screen state in Android
 * SharedPreferences, through static setter and getter pairs. Each accessor opens a private
 * preference file through the ZeApplication instance. That file is usually named by the same
 * string as the key it holds, but several files carry more than one key. Getters fall back to
 * fixed defaults when nothing is stored, and setters commit with apply(). The unit preference has
 * no key of its own: it is derived from, and converted inside, the stored profile string. Rating
 * and first-open records are tied to the current account or app version, so they lapse when either
 * changes.
 */
package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.json.BannerData;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.client.json.SelfDetailInfo;
import com.teldalia.zeround2.weather.ManualWeather;

import java.util.Date;
import java.util.List;

/**
 * Every member is static and the class keeps no state of its own. All values live in preference
 * files, so any component calling these methods reads and writes the same data through the
 * application instance.
 */
public class MySharedPreferences {
    /**
     * Each string is a key, and in most accessors it is also the name of the preference file that
     * holds it. Changing a string's value moves existing stored data out of reach of that
     * accessor.
     */
    private static final String RECORD = "RECORD";
    private static final String RECORD_DATE = "RECORD_DATE";
    private static final String GOAL_DATE = "GOAL_DATE";
    private static final String SOUND = "SOUND";
    private static final String REMINDER_GROUP = "REMINDER_GROUP";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String PROFILE_INFO = "PROFILE_INFO";
    private static final String SELF_DETAIL_INFO = "SELF_DETAIL_INFO";
    private static final String REMINDER = "REMINDER";
    private static final String REMINDER_ORDER = "REMINDER_ORDER";
    private static final String IMEI = "IMEI";
    private static final String NOTIFICATION_ENABLE = "NOTIFICATION_ENABLE";
    private static final String GOAL = "GOAL";
    private static final String DEV_WIDE = "DEV_WIDE";
    private static final String DEV_HEIGHT = "DEV_HEIGHT";
    private static final String LAST_SYNC = "LAST_SYNC";
    private static final String DEV_BATTERY = "DEV_BATTERY";
    private static final String STEP = "STEP";
    private static final String LAST_STEP = "LAST_STEP";
    private static final String LAST_SPORT_SECOND = "LAST_SPORT_SECOND";
    private static final String DISTANCE = "DISTANCE";
    private static final String CALORIES = "CALORIES";
    private static final String ANTI_LOST = "ANTI_LOST";
    private static final String ACTIVITY = "ACTIVITY";
    private static final String SLEEP = "SLEEP";
    private static final String AUTO = "AUTO";
    private static final String WEATHER = "WEATHER";
    private static final String CITYNAME = "CITYNAME";
    private static final String CHINA = "CHINA";
    private static final String TOKEN = "TOKEN";
    private static final String TOKEN_TIME = "TOKEN_TIME";
    private static final String GENDER = "GENDER";
    private static final String UNITTYPE = "UNITTYPE";
    private static final String FIRMWARE_NAME = "FIRMWARE_NAME";
    private static final String FIRMWARE_VERSION = "FIRMWARE_VERSION";
    private static final String SLEEP_HISTORY_STATUS = "SLEEP_HISTORY_STATUS";
    private static final String FUNCTION_HEART = "FUNCTION_HEART";
    private static final String MAIN_ITEM_DATA = "MAIN_ITEM_DATA";
    private static final String CALL_SERVICE = "CALL_SERVICE";
    private static final String SMS_SERVICE = "SMS_SERVICE";
    private static final String RING_STATUS = "RING_STATUS";
    private static final String VIBERATION_STATUS = "VIBERATION_STATUS";
    private static final String ITEM_POSITION = "ITEM_POSITION";
    private static final String HEART_RATE_MAX = "HEART_RATE_MAX";
    private static final String HEART_RATE_MIN = "HEART_RATE_MIN";
    private static final String FUNCTION_STATE = "FUNCTION_STATE";
    private static final String LAST_ACCOUNT = "LAST_ACCOUNT";
    /**
     * PASSWORD has no file of its own: its accessors keep it inside the LAST_ACCOUNT file under
     * this key.
     */
    private static final String PASSWORD = "PASSWORD";

    /**
     * These keys all sit in the one RATING_STATE file, which isRating, setIsRating and the
     * reject-time methods share.
     */
    private static final String RATING_ACCOUNT = "RATING_ACCOUNT";
    private static final String RATING_VERSION = "RATING_VERSION";
    private static final String RATING_VALUE = "RATING_VALUE";
    private static final String RATING_STATE = "RATING_STATE";
    private static final String RATING_REJECT_TIME = "RATING_REJECT_TIME";

    /**
     * APP_VERSION and FIRST_OPEN_TIME are stored together in the APP_OPEN_TIME file, where the
     * version string qualifies the timestamp.
     */
    private static final String APP_OPEN_TIME = "APP_OPEN_TIME";
    private static final String APP_VERSION = "APP_VERSION";
    private static final String FIRST_OPEN_TIME = "FIRST_OPEN_TIME";
    private static final String CURR_OPEN_TIME = "CURR_OPEN_TIME";
    private static final String IS_USER_LOGIN = "IS_USER_LOGIN";
    private static final String LAST_LAUNCH_DATE = "LAST_LAUNCH_DATE";

    /**
     * HEART_RATE_TIME is kept in the HEART_RATE file, so a rate and its timestamp can be written
     * in one edit.
     */
    private static final String HEART_RATE = "HEART_RATE";
    private static final String HEART_RATE_TIME = "HEART_RATE_TIME";
    private final static String SLEEP_PERCENT = "SLEEP_PERCENT";

    private static final String GOAL_INFO = "GOAL_INFO";

    private static final String TIMETYPE = "TIMETYPE";

    /**
     * Each of these public strings serves as both the file name and the key for one setting in the
     * accessors below.
     */
    public static final String BANNER_URL = "BANNER_URL";
    public static final String BANNER = "BANNER";

    public static final String PLACE_ID = "PLACE_ID";
    public static final String SELECT_CITY = "SELECT_CITY";
    public static final String LAST_LAT = "LAST_LAT";
    public static final String LAST_LNT = "LAST_LNT";
    public static final String LAST_CITY = "LAST_CITY";

    /**
     * Shares the CALL_SERVICE file with the call flag but uses its own SMS_SERVICE key, so setting
     * one leaves the other untouched.
     */
    public static void SetSMSServiceStatus(boolean isAllow) {
        // The preferences object is looked up on every call, and Android caches it per file name,
        // so repeated lookups return the same instance.
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CALL_SERVICE, Context.MODE_PRIVATE);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        sp.edit().putBoolean(SMS_SERVICE, isAllow).apply();
    }

    /**
     * Returns true until a value is stored. The boxed Boolean can't be null here, because
     * getBoolean yields a primitive that is then autoboxed.
     */
    public static Boolean GetSMSServiceStatus() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CALL_SERVICE, Context.MODE_PRIVATE);
        return sp.getBoolean(SMS_SERVICE, true);
    }


    /**
     * Here CALL_SERVICE is both the file name and the key inside it.
     */
    public static void SetCallServiceStatus(boolean isAllow) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CALL_SERVICE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(CALL_SERVICE, isAllow).apply();
    }

    /**
     * Returns true until a value is stored, matching the SMS default.
     */
    public static Boolean GetCallServiceStatus() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CALL_SERVICE, Context.MODE_PRIVATE);
        return sp.getBoolean(CALL_SERVICE, true);
    }


    /**
     * GetDevWidth returns 0 until this has run, so 0 means that no value has been saved.
     */
    public static void SetDevWidth(int nWidth) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DEV_WIDE, Context.MODE_PRIVATE);
        sp.edit().putInt(DEV_WIDE, nWidth).apply();
    }

    public static int GetDevWidth() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DEV_WIDE, Context.MODE_PRIVATE);
        return sp.getInt(DEV_WIDE, 0);
    }

    /**
     * Written under DEV_HEIGHT in its own file; GetDevHeight returns 0 until this has run.
     */
    public static void SetDevHeight(int nWidth) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DEV_HEIGHT, Context.MODE_PRIVATE);
        sp.edit().putInt(DEV_HEIGHT, nWidth).apply();
    }

    public static int GetDevHeight() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DEV_HEIGHT, Context.MODE_PRIVATE);
        return sp.getInt(DEV_HEIGHT, 0);
    }

    /**
     * The profile is kept as a raw string that getProfile parses and SetUnitType rewrites. A
     * string that ProfileInfo.parse turns into null is replaced by the default profile on the next
     * read.
     */
    public static void SetProfile(String strProfile) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(PROFILE_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(PROFILE_INFO, strProfile).apply();
    }

    /**
     * Returns an empty string when no profile was saved, and getProfile treats that as missing.
     */
    public static String GetProfile() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(PROFILE_INFO, Context.MODE_PRIVATE);
        return sp.getString(PROFILE_INFO, "");
    }

    /**
     * A null info is stored as an empty string, which GetSelfDetailInfo turns back into null;
     * ClearSelfDetailInfo relies on this to clear the record. Non-null info is saved in its
     * toString form, and the round trip holds only if SelfDetailInfo.parse reads that text back.
     */
    public static void SetSelfDetailInfo(SelfDetailInfo info) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SELF_DETAIL_INFO, Context.MODE_PRIVATE);
        sp.edit().putString(SELF_DETAIL_INFO, info != null ? info.toString() : "").apply();
    }

    public static void ClearSelfDetailInfo() {
        SetSelfDetailInfo(null);
    }

    /**
     * An empty or missing entry yields null without calling parse. Otherwise the result is
     * whatever SelfDetailInfo.parse returns for the stored text.
     */
    public static SelfDetailInfo GetSelfDetailInfo() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SELF_DETAIL_INFO, Context.MODE_PRIVATE);
        String info = sp.getString(SELF_DETAIL_INFO, "");
        return TextUtils.isEmpty(info) ? null : SelfDetailInfo.parse(info);
    }

    public static void SetAccount(String strAccount) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
        sp.edit().putString(ACCOUNT, strAccount).apply();
    }

    /**
     * Returns an empty string when no account is stored. isRating compares against this value, and
     * setIsRating records it.
     */
    public static String GetAccount() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
        return sp.getString(ACCOUNT, "");
    }

    public static void SetLastAccount(String strAccount) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_ACCOUNT, Context.MODE_PRIVATE);
        sp.edit().putString(LAST_ACCOUNT, strAccount).apply();
    }

    public static String GetLastAccount() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_ACCOUNT, Context.MODE_PRIVATE);
        return sp.getString(LAST_ACCOUNT, "");
    }

    /**
     * Written into the LAST_ACCOUNT file under its own PASSWORD key, next to the last account
     * name.
     */
    public static void SetPassword(String pass) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_ACCOUNT, Context.MODE_PRIVATE);
        sp.edit().putString(PASSWORD, pass).apply();
    }

    public static String GetPassword() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_ACCOUNT, Context.MODE_PRIVATE);
        return sp.getString(PASSWORD, "");
    }


    /**
     * The reminder list, its grouping and its order are held as three separate opaque strings in
     * separate files. Nothing in this class keeps them in step with each other.
     */
    public static void SetReminderList(String strReminderList) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(REMINDER, Context.MODE_PRIVATE);
        sp.edit().putString(REMINDER, strReminderList).apply();
    }

    public static String GetReminderList() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(REMINDER, Context.MODE_PRIVATE);
        return sp.getString(REMINDER, "");
    }

    public static void SetReminderListGroup(String strReminderListGroup) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(REMINDER_GROUP, Context.MODE_PRIVATE);
        sp.edit().putString(REMINDER_GROUP, strReminderListGroup).apply();
    }

    public static String GetReminderListGroup() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(REMINDER_GROUP, Context.MODE_PRIVATE);
        return sp.getString(REMINDER_GROUP, "");
    }

    public static void SetReminderOrder(String strReminderList) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(REMINDER_ORDER, Context.MODE_PRIVATE);
        sp.edit().putString(REMINDER_ORDER, strReminderList).apply();
    }

    public static String GetReminderOrder() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(REMINDER_ORDER, Context.MODE_PRIVATE);
        return sp.getString(REMINDER_ORDER, "");
    }

    public static void SetIMEI(String strIMEI) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(IMEI, Context.MODE_PRIVATE);
        sp.edit().putString(IMEI, strIMEI).apply();
    }

    public static String GetIMEI() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(IMEI, Context.MODE_PRIVATE);
        return sp.getString(IMEI, "");
    }

    /**
     * Notifications read as enabled, returning true, until a value is stored.
     */
    public static void SetNotification(boolean isEnable) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(NOTIFICATION_ENABLE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(NOTIFICATION_ENABLE, isEnable).apply();
    }

    public static boolean GetNotification() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(NOTIFICATION_ENABLE, Context.MODE_PRIVATE);
        return sp.getBoolean(NOTIFICATION_ENABLE, true);
    }

    public static void SetGoal(int nGoal) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(GOAL, Context.MODE_PRIVATE);
        sp.edit().putInt(GOAL, nGoal).apply();
    }

    /**
     * Returns 0 until a goal is stored.
     */
    public static int GetGoal() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(GOAL, Context.MODE_PRIVATE);
        return sp.getInt(GOAL, 0);
    }

    /**
     * The sync time is kept as a string, not a number, and GetSyncTime returns an empty string
     * until one is stored.
     */
    public static void SetSyncTime(String nSyncTime) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_SYNC, Context.MODE_PRIVATE);
        sp.edit().putString(LAST_SYNC, nSyncTime).apply();
    }

    public static String GetSyncTime() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_SYNC, Context.MODE_PRIVATE);
        return sp.getString(LAST_SYNC, "");
    }

    public static void SetBattery(int nBattery) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DEV_BATTERY, Context.MODE_PRIVATE);
        sp.edit().putInt(DEV_BATTERY, nBattery).apply();
    }

    /**
     * -1 marks that no battery level has been stored, which lets callers tell it apart from a
     * stored level of 0.
     */
    public static int GetBattery() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DEV_BATTERY, Context.MODE_PRIVATE);
        return sp.getInt(DEV_BATTERY, -1);
    }

    public static void SetLastStep(int nStep) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_STEP, Context.MODE_PRIVATE);
        sp.edit().putInt(LAST_STEP, nStep).apply();
    }

    public static int GetLastStep() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_STEP, Context.MODE_PRIVATE);
        return sp.getInt(LAST_STEP, 0);
    }

    public static void SetLastSportSecond(int nSecond) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_SPORT_SECOND, Context.MODE_PRIVATE);
        sp.edit().putInt(LAST_SPORT_SECOND, nSecond).apply();
    }

    public static int GetLastSportSecond() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_SPORT_SECOND, Context.MODE_PRIVATE);
        return sp.getInt(LAST_SPORT_SECOND, 0);
    }

    public static void SetAntiLost(boolean nAnti) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ANTI_LOST, Context.MODE_PRIVATE);
        sp.edit().putBoolean(ANTI_LOST, nAnti).apply();
    }

    /**
     * Returns true until a value is stored.
     */
    public static boolean GetAntiLost() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ANTI_LOST, Context.MODE_PRIVATE);
        return sp.getBoolean(ANTI_LOST, true);
    }

    public static void SetStep(int nStep) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(STEP, Context.MODE_PRIVATE);
        sp.edit().putInt(STEP, nStep).apply();
    }

    /**
     * Returns 3000 when nothing is stored.
     */
    public static int GetStep() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(STEP, Context.MODE_PRIVATE);
        return sp.getInt(STEP, 3000);
    }

    /**
     * Rate and timestamp are put in one editor and applied together, so they stay paired. date
     * must be non-null, since getTime() is called on it.
     */
    public static void setLastHeartRate(Date date, int rate) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(HEART_RATE, Context.MODE_PRIVATE);
        sp.edit().putInt(HEART_RATE, rate).putLong(HEART_RATE_TIME, date.getTime()).apply();
    }

    /**
     * Always returns a new holder. With nothing stored, the rate is 0 and the date is new Date(0),
     * the epoch, so a zero rate marks an empty record.
     */
    public static LastHeartRate getLastHeartRate() {
        LastHeartRate lastHeartRate = new LastHeartRate();
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(HEART_RATE, Context.MODE_PRIVATE);
        lastHeartRate.rate = sp.getInt(HEART_RATE, 0);
        lastHeartRate.date = new Date(sp.getLong(HEART_RATE_TIME, 0));
        return lastHeartRate;
    }

    public static void SetDistance(float nDistance) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DISTANCE, Context.MODE_PRIVATE);
        sp.edit().putFloat(DISTANCE, nDistance).apply();
    }

    /**
     * Returns 3.0f when nothing is stored.
     */
    public static float GetDistance() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(DISTANCE, Context.MODE_PRIVATE);
        return sp.getFloat(DISTANCE, 3.0f);
    }

    public static void SetCalories(int nStep) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CALORIES, Context.MODE_PRIVATE);
        sp.edit().putInt(CALORIES, nStep).apply();
    }

    /**
     * Returns 300 when nothing is stored.
     */
    public static int GetCalories() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CALORIES, Context.MODE_PRIVATE);
        return sp.getInt(CALORIES, 300);
    }

    public static void SetActivityTime(int nTime) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ACTIVITY, Context.MODE_PRIVATE);
        sp.edit().putInt(ACTIVITY, nTime).apply();
    }

    /**
     * Returns 30 when nothing is stored.
     */
    public static int GetActivityTime() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ACTIVITY, Context.MODE_PRIVATE);
        return sp.getInt(ACTIVITY, 30);
    }

    public static void SetSleep(float nSleep) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SLEEP, Context.MODE_PRIVATE);
        sp.edit().putFloat(SLEEP, nSleep).apply();
    }

    /**
     * The default is the product 30 * 16f, which is 480.0, returned when no sleep value is stored.
     */
    public static float GetSleep() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SLEEP, Context.MODE_PRIVATE);
        return sp.getFloat(SLEEP, 30 * 16f);
    }

    public static void SetAutomatically(boolean isEnable) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(AUTO, Context.MODE_PRIVATE);
        sp.edit().putBoolean(AUTO, isEnable).apply();
    }

    /**
     * Returns true until a value is stored.
     */
    public static boolean GetAutomatically() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(AUTO, Context.MODE_PRIVATE);
        return sp.getBoolean(AUTO, true);
    }

    /**
     * Stored under WEATHER in the WEATHER file. SetCityName writes to the same file under
     * CITYNAME, so the two values sit side by side but are set independently.
     */
    public static void SetWeatherCity(String strCity) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        sp.edit().putString(WEATHER, strCity).apply();
    }

    /**
     * Returns "Geneva" when no city is stored; GetCityName has the same fallback.
     */
    public static String GetWeatherCity() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        return sp.getString(WEATHER, "Geneva");
    }

    public static void SetIsChina(boolean isCina) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CHINA, Context.MODE_PRIVATE);
        sp.edit().putBoolean(CHINA, isCina).apply();
    }

    /**
     * Returns false until a value is stored.
     */
    public static boolean GetIsChina() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(CHINA, Context.MODE_PRIVATE);
        return sp.getBoolean(CHINA, false);
    }

    public static void SetCityName(String cityName) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        sp.edit().putString(CITYNAME, cityName).apply();
    }

    public static String GetCityName() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        return sp.getString(CITYNAME, "Geneva");
    }

    /**
     * TOKEN and TOKEN_TIME share the TOKEN file, but each is written by its own apply(), so one
     * can change without the other.
     */
    public static void SetToken(String token) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        sp.edit().putString(TOKEN, token).apply();
    }

    public static String GetToken() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        return sp.getString(TOKEN, "");
    }

    public static void SetTokenTime(long time) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        sp.edit().putLong(TOKEN_TIME, time).apply();
    }

    /**
     * Returns 0 until a time is stored.
     */
    public static long getTokenTime() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        return sp.getLong(TOKEN_TIME, 0);
    }

    public static void SetGender(int gender) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(GENDER, Context.MODE_PRIVATE);
        sp.edit().putInt(GENDER, gender).apply();
    }

    public static int GetGender() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(GENDER, Context.MODE_PRIVATE);
        return sp.getInt(GENDER, 0);
    }

    /**
     * Reads the current profile, or the default one. Only when the profile's heightUnit differs
     * from the requested unit does it convert weight and height and save the profile with both
     * unit fields changed. A repeat call with the same unit writes nothing, so values are never
     * converted twice, and any other unitType value does nothing. Example: with nothing stored,
     * getProfile gives metric 170 and 60, so SetUnitType(METRIC) writes nothing, while
     * SetUnitType(IMPERIAL) stores cmToFeet(170) and kgToLbs(60) marked IMPERIAL.
     */
    public static void SetUnitType(int unitType) {
        ProfileInfo profileInfo = getProfile();
        // Both branches set heightUnit and weightUnit together, which keeps them equal. That
        // matters because this check reads heightUnit while GetUnitType reads weightUnit.
        if (unitType == BTProtocolConst.Unit.METRIC && !"METRIC".equals(profileInfo.heightUnit)) {
            // Weight and height are converted in place on the parsed object before the unit labels
            // change. The conversions assume the numbers are still in the old unit.
            profileInfo.weight = UnitChangeUtils.lbsToKg(profileInfo.weight);
            profileInfo.height = UnitChangeUtils.feetToCm(profileInfo.height);
            profileInfo.heightUnit = "METRIC";
            profileInfo.weightUnit = "METRIC";
            // Saved through toString, so the round trip depends on ProfileInfo.parse accepting
            // that text on the next read.
            MySharedPreferences.SetProfile(profileInfo.toString());
        }
        if (unitType == BTProtocolConst.Unit.IMPERIAL && !"IMPERIAL".equals(profileInfo.heightUnit)) {
            profileInfo.weight = UnitChangeUtils.kgToLbs(profileInfo.weight);
            profileInfo.height = UnitChangeUtils.cmToFeet(profileInfo.height);
            profileInfo.heightUnit = "IMPERIAL";
            profileInfo.weightUnit = "IMPERIAL";
            MySharedPreferences.SetProfile(profileInfo.toString());
        }
    }

    /**
     * Maps true to METRIC and false to IMPERIAL and passes the result to SetUnitType, so the call
     * converts the stored profile rather than storing a flag.
     */
    public static void setMetric(boolean isMetric) {
        SetUnitType(isMetric ? BTProtocolConst.Unit.METRIC : BTProtocolConst.Unit.IMPERIAL);
    }

    /**
     * Goes through GetUnitType and therefore the profile's weightUnit, so it reports metric when
     * no profile is stored.
     */
    public static boolean isMetric() {
        return GetUnitType() == BTProtocolConst.Unit.METRIC;
    }

    /**
     * Never returns null. An empty stored string, or one that ProfileInfo.parse turns into null,
     * is replaced by a new default profile: male, metric, height 170, weight 60, and empty text
     * fields. This method doesn't save that default; it is persisted only when SetUnitType
     * converts it.
     */
    private static ProfileInfo getProfile() {
        String profile = GetProfile();
        ProfileInfo profileInfo = null;
        if (!TextUtils.isEmpty(profile)) {
            profileInfo = ProfileInfo.parse(profile);
        }
        if (profileInfo == null) {
            profileInfo = new ProfileInfo();
            profileInfo.aboutMe = "";
            profileInfo.city = "";
            profileInfo.state = "";
            profileInfo.gender = "MALE";
            profileInfo.weightUnit = "METRIC";
            profileInfo.heightUnit = "METRIC";
            profileInfo.height = 170f;
            profileInfo.weight = 60f;
        }
        return profileInfo;
    }

    /**
     * Any weightUnit other than exactly "METRIC", null included, counts as IMPERIAL, because
     * equals returns false for those values.
     */
    public static int GetUnitType() {
        ProfileInfo info = getProfile();
        return "METRIC".equals(info.weightUnit) ? BTProtocolConst.Unit.METRIC : BTProtocolConst.Unit.IMPERIAL;
    }


    public static void SetFirmWareName(String strFirmWare) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FIRMWARE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(FIRMWARE_NAME, strFirmWare).apply();
    }

    /**
     * Both firmware strings default to empty when nothing has been stored.
     */
    public static String GetFirmWareName() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FIRMWARE_NAME, Context.MODE_PRIVATE);
        return sp.getString(FIRMWARE_NAME, "");
    }

    public static void SetFirmWareVersion(String strFirmWareVersion) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FIRMWARE_VERSION, Context.MODE_PRIVATE);
        sp.edit().putString(FIRMWARE_VERSION, strFirmWareVersion).apply();
    }

    public static String GetFirmWareVersion() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FIRMWARE_VERSION, Context.MODE_PRIVATE);
        return sp.getString(FIRMWARE_VERSION, "");
    }

    public static void SetSleepHistoryStatus(boolean isAllow) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SLEEP_HISTORY_STATUS, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SLEEP_HISTORY_STATUS, isAllow).apply();
    }

    /**
     * Returns false until a value is stored; the heart-function flag below has the same default.
     */
    public static Boolean GetSleepHistoryStatus() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SLEEP_HISTORY_STATUS, Context.MODE_PRIVATE);
        return sp.getBoolean(SLEEP_HISTORY_STATUS, false);
    }

    public static void SetFunctionHeart(boolean isHave) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FUNCTION_HEART, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FUNCTION_HEART, isHave).apply();
    }

    public static Boolean GetFunctionHeart() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FUNCTION_HEART, Context.MODE_PRIVATE);
        return sp.getBoolean(FUNCTION_HEART, false);
    }

    public static void setMainItemData(String strMainItemData) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(MAIN_ITEM_DATA, Context.MODE_PRIVATE);
        sp.edit().putString(MAIN_ITEM_DATA, strMainItemData).apply();
    }

    public static String getMainItemData() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(MAIN_ITEM_DATA, Context.MODE_PRIVATE);
        return sp.getString(MAIN_ITEM_DATA, "");
    }

    public static void SetRingStatus(String ringStatus) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(RING_STATUS, Context.MODE_PRIVATE);
        sp.edit().putString(RING_STATUS, ringStatus).apply();
    }

    /**
     * Ring and vibration statuses are stored as strings rather than booleans, with "0" as the
     * default for each.
     */
    public static String GetRingStatus() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(RING_STATUS, Context.MODE_PRIVATE);
        return sp.getString(RING_STATUS, "0");
    }

    public static void SetVibStatus(String vibStatus) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(VIBERATION_STATUS, Context.MODE_PRIVATE);
        sp.edit().putString(VIBERATION_STATUS, vibStatus).apply();
    }

    public static String GetVibStatus() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(VIBERATION_STATUS, Context.MODE_PRIVATE);
        return sp.getString(VIBERATION_STATUS, "0");
    }


    public static void SetItemIndex(String strItemPosition) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ITEM_POSITION, Context.MODE_PRIVATE);
        sp.edit().putString(ITEM_POSITION, strItemPosition).apply();
    }

    /**
     * The item position is kept as a string and defaults to empty.
     */
    public static String GetItemIndex() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(ITEM_POSITION, Context.MODE_PRIVATE);
        return sp.getString(ITEM_POSITION, "");
    }

    public static void SetRecord(int nRecord) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(RECORD, Context.MODE_PRIVATE);
        sp.edit().putInt(RECORD, nRecord).apply();
    }

    public static int GetRecord() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(RECORD, Context.MODE_PRIVATE);
        return sp.getInt(RECORD, 0);
    }

    public static void SetRecordDateInt(int dateInt) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(RECORD_DATE, Context.MODE_PRIVATE);
        sp.edit().putInt(RECORD_DATE, dateInt).apply();
    }

    /**
     * The record date and the goal date are stored as ints, each returning 0 when nothing has been
     * stored.
     */
    public static int GetRecordDateInt() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(RECORD_DATE, Context.MODE_PRIVATE);
        return sp.getInt(RECORD_DATE, 0);
    }

    public static void SetGoalDateInt(int dateInt) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(GOAL_DATE, Context.MODE_PRIVATE);
        sp.edit().putInt(GOAL_DATE, dateInt).apply();
    }

    public static int GetGoalDateInt() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(GOAL_DATE, Context.MODE_PRIVATE);
        return sp.getInt(GOAL_DATE, 0);
    }


    public static void SetHeartRateMax(int nMaxRate) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(HEART_RATE_MAX, Context.MODE_PRIVATE);
        sp.edit().putInt(HEART_RATE_MAX, nMaxRate).apply();
    }

    public static int GetHeartRateMax() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(HEART_RATE_MAX, Context.MODE_PRIVATE);
        // Returns 160 when no maximum is stored.
        return sp.getInt(HEART_RATE_MAX, 160);
    }

    public static void SetHeartRateMin(int nMinRate) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(HEART_RATE_MIN, Context.MODE_PRIVATE);
        sp.edit().putInt(HEART_RATE_MIN, nMinRate).apply();
    }

    public static int GetHeartRateMin() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(HEART_RATE_MIN, Context.MODE_PRIVATE);
        // Returns 60 when no minimum is stored.
        return sp.getInt(HEART_RATE_MIN, 60);
    }

    public static void SetFunctionState(boolean state) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(FUNCTION_STATE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FUNCTION_STATE, state).apply();
    }

    /**
     * A stored rating counts only for the same account as GetAccount and the current versionName,
     * both compared case-insensitively. Otherwise the method returns false, so the record lapses
     * after an app update or an account change. Example: if the user rated under version A and now
     * runs B, the versions no longer match and the user reads as not rated. With no account stored
     * on either side, both strings are empty and match.
     */
    public static boolean isRating() {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(RATING_STATE, Context.MODE_PRIVATE);
        String ratingAccount = preferences.getString(RATING_ACCOUNT, "");
        if (ratingAccount.equalsIgnoreCase(GetAccount())) {
            String version = preferences.getString(RATING_VERSION, "");
            PackageInfo packageInfo = ZeApplication.getInstance().getAppVersion(ZeApplication.getInstance().getApplicationContext());
            if (version.equalsIgnoreCase(packageInfo.versionName)) {
                return preferences.getBoolean(RATING_VALUE, false);
            }
        }
        return false;
    }

    /**
     * Records the current account and versionName in the same apply() as the value. That is what
     * lets isRating tie the value to them.
     */
    public static void setIsRating(boolean isRating) {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(RATING_STATE, Context.MODE_PRIVATE);
        PackageInfo packageInfo = ZeApplication.getInstance().getAppVersion(ZeApplication.getInstance().getApplicationContext());
        preferences.edit()
                .putString(RATING_ACCOUNT, GetAccount())
                .putString(RATING_VERSION, packageInfo.versionName)
                .putBoolean(RATING_VALUE, isRating)
                .apply();
    }

    /**
     * Returns 0 until updateRatingRejectTime has run once.
     */
    public static long getRatingRejectTime() {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(RATING_STATE, Context.MODE_PRIVATE);
        return preferences.getLong(RATING_REJECT_TIME, 0);
    }

    /**
     * Stamps the current wall-clock time in milliseconds. isRating's account and version checks
     * don't apply to this value.
     */
    public static void updateRatingRejectTime() {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(RATING_STATE, Context.MODE_PRIVATE);
        preferences.edit()
                .putLong(RATING_REJECT_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Long.MAX_VALUE means no record: it is returned when the stored APP_VERSION differs from the
     * running versionName or when FIRST_OPEN_TIME is absent. A caller that subtracts this from the
     * current time therefore gets a negative span until a time is recorded.
     */
    public static long getFirstOpenTime() {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(APP_OPEN_TIME, Context.MODE_PRIVATE);
        String version = preferences.getString(APP_VERSION, "");
        PackageInfo packageInfo = ZeApplication.getInstance().getAppVersion(ZeApplication.getInstance().getApplicationContext());
        return version.equalsIgnoreCase(packageInfo.versionName) ? preferences.getLong(FIRST_OPEN_TIME, Long.MAX_VALUE) : Long.MAX_VALUE;
    }

    /**
     * Writes only when getFirstOpenTime returns the sentinel. The first call after install or
     * after a version change records the current time, and later calls keep it. Example: if
     * version A is stored and the app now runs B, the getter returns Long.MAX_VALUE, and this
     * overwrites both fields with B and the current time.
     */
    public static void updateFirstOpenTime() {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(APP_OPEN_TIME, Context.MODE_PRIVATE);
        if (getFirstOpenTime() == Long.MAX_VALUE) {
            PackageInfo packageInfo = ZeApplication.getInstance().getAppVersion(ZeApplication.getInstance().getApplicationContext());
            preferences.edit()
                    .putString(APP_VERSION, packageInfo.versionName)
                    .putLong(FIRST_OPEN_TIME, System.currentTimeMillis())
                    .apply();
        }
    }

    public static boolean isUserLogin() {
        // Returns false until a value is stored.
        return ZeApplication.getInstance().getSharedPreferences(IS_USER_LOGIN, Context.MODE_PRIVATE).getBoolean(IS_USER_LOGIN, false);
    }

    public static void SetIsUserLogin(boolean isUserLogin) {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(IS_USER_LOGIN, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_USER_LOGIN, isUserLogin).apply();
    }

    /**
     * Unlike most getters here, this one defaults to null rather than an empty string, so callers
     * must handle null.
     */
    public static String getLastLaunchDate() {
        return ZeApplication.getInstance().getSharedPreferences(LAST_LAUNCH_DATE, Context.MODE_PRIVATE).getString(LAST_LAUNCH_DATE, null);
    }

    public static void SetLastLaunchDate(String date) {
        SharedPreferences preferences = ZeApplication.getInstance().getSharedPreferences(LAST_LAUNCH_DATE, Context.MODE_PRIVATE);
        preferences.edit().putString(LAST_LAUNCH_DATE, date).apply();
    }

    /**
     * Returns null, not an empty list, when nothing is stored. Otherwise GsonUtil decodes the
     * JSON, and the anonymous TypeToken subclass keeps the List<BannerData> element type available
     * at runtime.
     */
    public static List<BannerData> getBanners() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(BANNER, Context.MODE_PRIVATE);
        String banners = sp.getString(BANNER, "");
        return TextUtils.isEmpty(banners) ? null : GsonUtil.fromJson(banners, new TypeToken<List<BannerData>>() {
        });
    }

    /**
     * Encodes the list to JSON with GsonUtil, and getBanners reads it back with the matching type.
     */
    public static void setBanners(List<BannerData> reminderList) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(BANNER, Context.MODE_PRIVATE);
        sp.edit().putString(BANNER, GsonUtil.toJson(reminderList)).apply();
    }

    /**
     * Follows the same pattern as getBanners, for a list of strings kept in a separate file, and
     * also returns null when nothing is stored.
     */
    public static List<String> getBannerUrls() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(BANNER_URL, Context.MODE_PRIVATE);
        String url = sp.getString(BANNER_URL, "");
        return TextUtils.isEmpty(url) ? null : GsonUtil.fromJson(url, new TypeToken<List<String>>() {
        });
    }

    public static void setBannerUrls(List<String> reminderList) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(BANNER_URL, Context.MODE_PRIVATE);
        sp.edit().putString(BANNER_URL, GsonUtil.toJson(reminderList)).apply();
    }

    /**
     * The place id defaults to an empty string when nothing is stored.
     */
    public static void setPlaceId(String placeId) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(PLACE_ID, Context.MODE_PRIVATE);
        sp.edit().putString(PLACE_ID, placeId).apply();
    }

    public static String getPlaceId() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(PLACE_ID, Context.MODE_PRIVATE);
        return sp.getString(PLACE_ID, "");
    }

    /**
     * Latitude and longitude are stored as strings in separate files. Each is written by its own
     * call, so the pair is not updated as one unit.
     */
    public static void setLastLat(String lat) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LAT, Context.MODE_PRIVATE);
        sp.edit().putString(LAST_LAT, lat).apply();
    }

    public static String getLastLat() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LAT, Context.MODE_PRIVATE);
        return sp.getString(LAST_LAT, "");
    }

    public static void setLastLnt(String lnt) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LNT, Context.MODE_PRIVATE);
        sp.edit().putString(LAST_LNT, lnt).apply();
    }

    public static String getLastLnt() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_LNT, Context.MODE_PRIVATE);
        return sp.getString(LAST_LNT, "");
    }

    /**
     * The last city defaults to an empty string and is independent of the WEATHER file's city
     * values.
     */
    public static void setLastCity(String city) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_CITY, Context.MODE_PRIVATE);
        sp.edit().putString(LAST_CITY, city).apply();
    }

    public static String getLastCity() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(LAST_CITY, Context.MODE_PRIVATE);
        return sp.getString(LAST_CITY, "");
    }

    /**
     * Returns null when no city has been selected. Otherwise it decodes the stored JSON into a
     * ManualWeather.
     */
    public static ManualWeather getSelectCity() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SELECT_CITY, Context.MODE_PRIVATE);
        String city = sp.getString(SELECT_CITY, "");
        return TextUtils.isEmpty(city) ? null : GsonUtil.fromJson(city, new TypeToken<ManualWeather>() {
        });
    }

    /**
     * Stores the object as JSON through GsonUtil, and getSelectCity decodes it with the matching
     * type.
     */
    public static void setSelectCity(ManualWeather reminderList) {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(SELECT_CITY, Context.MODE_PRIVATE);
        sp.edit().putString(SELECT_CITY, GsonUtil.toJson(reminderList)).apply();
    }


    /**
     * A mutable holder, filled and returned by getLastHeartRate, that pairs a rate with the time
     * stored for it. Instances built there always have a non-null date.
     */
    public static class LastHeartRate {
        public Date date;
        public int rate;
    }
}

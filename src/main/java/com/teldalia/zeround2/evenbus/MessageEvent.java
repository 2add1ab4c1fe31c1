/*
 * Carries an integer message id plus keyed extras, all kept in one android Bundle that the
 * constructor creates and fills with the id under the key EVENT_MSG_ID. Each typed put and get
 * forwards directly to the Bundle method of the same type, so the Bundle's rules apply. A later
 * put on a key replaces the earlier value of any type. Scalar getters fall back to the supplied
 * default, and array, list and object getters return null when the key is absent or holds another
 * type. The MSG_ID constants are the id values events are built with.
 */
package com.teldalia.zeround2.evenbus;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Marked deprecated, so the compiler warns at each use, including the int overload of
 * EventBusManager.postMsgEvent that builds one.
 */
@Deprecated
public class MessageEvent {

    /**
     * Sole store for the id and every extra; assigned once in the constructor and never replaced,
     * so it is never null.
     */
    private Bundle m_data;

    /**
     * Any int is accepted, including values outside the constants below; new
     * MessageEvent(MSG_ID_DEV_SCAN) puts 300 under EVENT_MSG_ID.
     */
    public MessageEvent(int EventMsgId) {
        m_data = new Bundle();
        m_data.putInt("EVENT_MSG_ID", EventMsgId);
    }

    /**
     * Because the constructor always writes EVENT_MSG_ID, this returns the id given there unless a
     * later put with that same key has replaced it.
     */
    public int getMessageId() {
        return m_data.getInt("EVENT_MSG_ID");
    }

    public void putString(String key, String value) {
        m_data.putString(key, value);
    }

    /**
     * Yields defaultVal when the key is absent, maps to null, or maps to something that is not a
     * String.
     */
    public String getString(String key, String defaultVal) {
        return m_data.getString(key, defaultVal);
    }

    /**
     * Writing to EVENT_MSG_ID here changes the message id: putInt("EVENT_MSG_ID", 201) makes
     * getMessageId return 201.
     */
    public void putInt(String key, int value) {
        m_data.putInt(key, value);
    }

    public int getInt(String key, int defaultVal) {
        return m_data.getInt(key, defaultVal);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        m_data.putStringArrayList(key, value);
    }

    /**
     * No default is taken; an absent or differently typed key gives null.
     */
    public ArrayList<String> getStringArrayList(String key) {
        return m_data.getStringArrayList(key);
    }

    public void putLong(String key, long value) {
        m_data.putLong(key, value);
    }

    /**
     * Bundle does not widen between number types: after putInt("n", 5), getLong("n", -1) returns
     * -1, not 5.
     */
    public long getLong(String key, long defaultVal) {
        return m_data.getLong(key, defaultVal);
    }

    public void putLongArray(String key, long[] value) {
        m_data.putLongArray(key, value);
    }

    /**
     * This one-argument overload reads rather than writes: it returns the long[] stored by
     * putLongArray, or null.
     */
    public long[] putLongArray(String key) {
        return m_data.getLongArray(key);
    }

    public void putBoolean(String key, boolean value) {
        m_data.putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return m_data.getBoolean(key, defaultVal);
    }

    public void putBooleanArray(String key, boolean[] value) {
        m_data.putBooleanArray(key, value);
    }

    public boolean[] getBooleanArray(String key) {
        return m_data.getBooleanArray(key);
    }

    public void putByte(String key, byte value) {
        m_data.putByte(key, value);
    }

    /**
     * Bundle returns a boxed Byte here, unboxed on return; it is never null because a missing key
     * yields defaultVal.
     */
    public byte getByte(String key, byte defaultVal) {
        return m_data.getByte(key, defaultVal);
    }

    public void putByteArray(String key, byte[] value) {
        m_data.putByteArray(key, value);
    }

    public byte[] getByteArray(String key) {
        return m_data.getByteArray(key);
    }

    public void putChar(String key, char value) {
        m_data.putChar(key, value);
    }

    public char getChar(String key, char defaultVal) {
        return m_data.getChar(key, defaultVal);
    }

    public void putCharArray(String key, char[] value) {
        m_data.putCharArray(key, value);
    }

    public char[] getCharArray(String key) {
        return m_data.getCharArray(key);
    }

    public void putCharSequence(String key, CharSequence value) {
        m_data.putCharSequence(key, value);
    }

    /**
     * A String stored by putString can be read here too, since String is a CharSequence; the
     * reverse works only when the stored sequence is itself a String.
     */
    public CharSequence getCharSequence(String key, CharSequence defaultVal) {
        return m_data.getCharSequence(key, defaultVal);
    }

    public void putCharSequenceArray(String key, CharSequence[] value) {
        m_data.putCharSequenceArray(key, value);
    }

    public CharSequence[] getCharSequenceArray(String key) {
        return m_data.getCharSequenceArray(key);
    }

    public void putCharSequenceArrayList(String key, ArrayList<CharSequence> value) {
        m_data.putCharSequenceArrayList(key, value);
    }

    public ArrayList<CharSequence> getCharSequenceArrayList(String key) {
        return m_data.getCharSequenceArrayList(key);
    }

    public void putDouble(String key, double value) {
        m_data.putDouble(key, value);
    }

    /**
     * A value stored with putFloat is not seen here, since a Float is not a Double; defaultVal
     * comes back instead.
     */
    public double getDouble(String key, double defaultVal) {
        return m_data.getDouble(key, defaultVal);
    }

    public void putDoubleArray(String key, double[] value) {
        m_data.putDoubleArray(key, value);
    }

    public double[] getDoubleArray(String key) {
        return m_data.getDoubleArray(key);
    }

    public void putFloat(String key, float value) {
        m_data.putFloat(key, value);
    }

    public float getFloat(String key, float defaultVal) {
        return m_data.getFloat(key, defaultVal);
    }

    public void putFloatArray(String key, float[] value) {
        m_data.putFloatArray(key, value);
    }

    public float[] getFloatArray(String key) {
        return m_data.getFloatArray(key);
    }

    public void putParcelable(String name, Parcelable value){
        m_data.putParcelable(name, value);
    }

    /**
     * T is taken from the caller's assignment and not checked here, so reading a stored object
     * into the wrong Parcelable type fails with ClassCastException where the result is assigned.
     */
    public  <T extends Parcelable> T getParcelable(String name){
        return m_data.getParcelable(name);
    }

    public void putSerializable(String name, Serializable value){
        m_data.putSerializable(name, value);
    }

    /**
     * Returns the stored object as Serializable; the caller casts it to the concrete type.
     */
    public Serializable getSerializable(String name){
        return m_data.getSerializable(name);
    }

    /**
     * Despite the name, this stores an ArrayList with putParcelableArrayList, so
     * getParcelableArray below is its matching reader.
     */
    public <T extends Parcelable> void putParcelableArray(String name, ArrayList<T> value) {
        m_data.putParcelableArrayList(name, value);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArray(String name) {
        return m_data.getParcelableArrayList(name);
    }

    /**
     * 0 is also what getMessageId yields when EVENT_MSG_ID was overwritten by a non-int put, since
     * Bundle.getInt defaults to 0. Such an event cannot be told apart from one built with this id.
     */
    public static final int MSG_ID_ERROR = 0;
    /**
     * getMessageId hands back only the plain int, so each constant needs its own value for events
     * to stay apart; no two constants here share one.
     */
    public static final int MSG_ID_STEP_TARGET = 200;
    public static final int MSG_ID_DISTANCE_TARGET = 201;
    public static final int MSG_ID_CALORIES_TARGET = 202;
    public static final int MSG_ID_SLEEP_TARGET = 203;
    public static final int MSG_ID_ACTIVITY_TARGET = 204;
    /**
     * 300 to 307 form one contiguous block.
     */
    public static final int MSG_ID_DEV_SCAN = 300;
    public static final int MSG_ID_DEV_CONNECT = 301;
    public static final int MSG_ID_DEV_CONNECTED = 302;
    public static final int MSG_ID_DEV_CONNECT_FAIL = 303;
    public static final int MSG_ID_DEV_DISCONNECT = 304;
    public static final int MSG_ID_DEV_LOST_CONNECT = 305;
    public static final int MSG_ID_DEV_RECONNECT = 306;
    public static final int MSG_ID_DEV_LOST_CONNECT_SUCCESS = 307;
    /**
     * From 1001 the numbers have gaps, such as 1010 to 1012, 1020 to 1022 and 1108 to 1113, and
     * further down they are not declared in ascending order.
     */
    public static final int MSG_ID_SET_DATE_TIME = 1001;
    public static final int MSG_ID_GET_DATE_TIME = 1002;
    public static final int MSG_ID_SET_CITY_NAME = 1003;
    public static final int MSG_ID_GET_CITY_NAME = 1004;
    public static final int MSG_ID_SET_WEATHER_INFO = 1005;
    public static final int MSG_ID_GET_WEATHER_INFO = 1006;
    public static final int MSG_ID_GET_IMEI = 1007;
    public static final int MSG_ID_SET_ACCOUNT = 1008;
    public static final int MSG_ID_GET_ACCOUNT = 1009;
    public static final int MSG_ID_SET_SLEEP_AUTO_TIME = 1013;
    public static final int MSG_ID_GET_SLEEP_AUTO_TIME = 1014;
    public static final int MSG_ID_SET_SLEEP_MODE = 1015;
    public static final int MSG_ID_GET_SLEEP_MODE = 1016;
    public static final int MSG_ID_SET_HEIGHT_WEIGHT_MODE = 1017;
    public static final int MSG_ID_GET_HEIGHT_WEIGHT_MODE = 1018;
    public static final int MSG_ID_GET_CURRENT_PEDO_INFO = 1019;
    public static final int MSG_ID_GET_SUPPORT_LANGUAGE = 1023;
    public static final int MSG_ID_SET_REMINDER = 1026;
    public static final int MSG_ID_GET_BATTERY = 1027;
    public static final int MSG_ID_SET_WATCH_SUCCESS = 1029;
    public static final int MSG_ID_SET_WATCH_FAIL = 1030;
    public static final int MSG_ID_SET_RING_MODE = 1031;
    public static final int MSG_ID_GET_DATE_TIME_SUCCESS = 1032;
    public static final int MSG_ID_GET_DATE_TIME_FAIL = 1033;
    public static final int MSG_ID_MSG_ID_SET_CITY_NAME_SUCCESS = 1034;
    public static final int MSG_ID_MSG_ID_SET_CITY_NAME_FAIL = 1035;
    public static final int MSG_ID_MSG_ID_SET_WEATHER_SUCCESS = 1036;
    public static final int MSG_ID_MSG_ID_SET_WEATHER_FAIL = 1037;
    public static final int MSG_ID_SET_DATE_TIME_SUCCESS = 1038;
    public static final int MSG_ID_SET_DATE_TIME_FAIL = 1039;
    public static final int MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS = 1040;
    public static final int MSG_ID_GET_CURRENT_PEDO_INFO_FAIL = 1041;
    public static final int MSG_ID_GET_IMEI_SUCCESS = 1043;
    public static final int MSG_ID_GET_IMEI_FAIL = 1044;
    public static final int MSG_ID_GOAL = 1046;
    public static final int MSG_ID_GET_RING_MODE = 1047;
    public static final int MSG_ID_GET_RING_MODE_SUCCESS = 1048;
    public static final int MSG_ID_GET_RING_MODE_FAIL = 1049;
    public static final int MSG_ID_GET_ID_SUCCESS = 1050;
    public static final int MSG_ID_CLEAR_REMINDER = 1052;
    public static final int MSG_ID_CLEAR_REMINDER_SUCCESS = 1053;
    public static final int MSG_ID_MSG_ID_GET_UPDATE_FIRMWARE = 1056;
    public static final int MSG_ID_MSG_ID_NO_UPDATE_FIRMWARE = 1057;
    public static final int MSG_ID_DIALOG_SHOW = 1059;
    public static final int MSG_ID_SET_PEDO_GOAL = 1060;
    public static final int MSG_ID_SET_PEDO_GOAL_SUCCESS = 1061;
    public static final int MSG_ID_SET_PEDO_GOAL_FAIL = 1062;
    public static final int MSG_ID_GET_PEDO_GOAL = 1063;
    public static final int MSG_ID_SET_GENDER_BIRTH = 1066;
    public static final int MSG_ID_GET_GENDER_BIRTH = 1067;
    public static final int MSG_ID_SET_UNIT_TYPE = 1068;
    public static final int MSG_ID_GET_UNIT_TYPE = 1069;
    public static final int MSG_ID_MSG_ID_ERR_UPDATE_FIRMWARE = 1070;
    public static final int MSG_ID_GET_SLEEP_GOAL = 1071;
    public static final int MSG_ID_GET_SLEEP_GOAL_SUCCESS = 1072;
    public static final int MSG_ID_SET_SUPPORT_LANGUAGE = 1073;
    public static final int MSG_ID_SET_SUPPORT_LANGUAGE_SUCCESS = 1074;
    public static final int MSG_ID_SET_SUPPORT_LANGUAGE_FAIL = 1075;
    public static final int MSG_ID_GET_SUPPORT_LANGUAGE_SUCCESS = 1076;
    public static final int MSG_ID_GET_SUPPORT_LANGUAGE_FAIL = 1077;
    public static final int MSG_ID_GET_SUPPORT_FUNCTION = 1078;
    public static final int MSG_ID_GET_SUPPORT_FUNCTION_SUCCESS = 1079;
    public static final int MSG_ID_GET_SUPPORT_FUNCTION_FAIL = 1080;
    public static final int MSG_ID_GET_PEDO_GOAL_SUCCESS = 1081;
    public static final int MSG_ID_GET_WATCH_ID = 1082;
    public static final int MSG_ID_SET_WATCH_ID = 1083;
    public static final int MSG_ID_SET_WATCH_ID_SUCCESS = 1084;
    public static final int MSG_ID_SET_WATCH_ID_FAIL = 1085;
    public static final int MSG_ID_GET_WATCH_ID_SUCCESS = 1086;
    public static final int MSG_ID_GET_WATCH_ID_FAIL = 1087;
    public static final int MSG_ID_RESET_WATCH = 1088;
    public static final int MSG_ID_PEDO_GOAL_CHANGE = 1089;
    public static final int MSG_ID_DIS_GOAL_CHANGE = 1090;
    public static final int MSG_ID_CAL_GOAL_CHANGE = 1091;
    public static final int MSG_ID_ACTIVITY_TIME_GOAL_CHANGE = 1092;
    public static final int MSG_ID_SLEEP_GOAL_CHANGE = 1093;
    public static final int MSG_ID_ACTIVITY_TIME_CHANGE = 1094;
    public static final int MSG_ID_GET_HEART_RATE = 1095;
    public static final int MSG_ID_GET_HEART_RATE_SUCCESS = 1096;
    public static final int MSG_ID_GET_HEART_RATE_FAIL = 1097;
    public static final int MSG_ID_SET_SOUNG_RING = 1098;
    public static final int MSG_ID_GET_SOUNG_RING = 1099;
    public static final int MSG_ID_GET_SOUNG_RING_SUCCESS = 1100;
    public static final int MSG_ID_GET_SOUNG_RING_FAIL = 1101;
    public static final int MSG_ID_SET_SLEEP_GOAL = 1102;
    public static final int MSG_ID_SET_SOUNG_RING_PRE = 1103;
    public static final int MSG_ID_GET_SOUNG_RING_PRE = 1104;
    public static final int MSG_ID_GET_SOUNG_RING_PRE_SUCCESS = 1105;
    public static final int MSG_ID_GET_SOUNG_RING_PRE_FAIL = 1106;
    public static final int MSG_ID_RECORD = 1107;
    /**
     * 1028 sits numerically between GET_BATTERY and SET_WATCH_SUCCESS above; from here on the
     * declarations leave ascending order.
     */
    public static final int MSG_ID_GET_BATTERY_SUCCESS = 1028;
    public static final int MSG_ID_DIALOG_FINISH = 1119;
    public static final int MSG_ID_SET_REMINDER_SUCCESS = 1118;
    public static final int MSG_ID_START_NOTIFY = 1120;
    public static final int MSG_ID_STOP_NOTIFY = 1121;
    public static final int MSG_ID_UNIT_TYPE_CHANGE = 1123;
    /**
     * 1114 to 1123 are all assigned, split between this group and the four lines above.
     */
    public static final int MSG_ID_SUPPORT_FUNCTION_HEART = 1114;
    public static final int MSG_ID_GET_HEART_RATE_MAX_MIN = 1115;
    public static final int MSG_ID_GET_HEART_RATE_MAX_MIN_SUCCESS = 1116;
    public static final int MSG_ID_GET_HEART_RATE_MAX_MIN_FAIL = 1117;
    public static final int MSG_ID_HEART_RATE_MAX_MIN_CHANGE = 1122;


}

/*
 * Runs as an Android service that owns one Bluetooth LE connection to a watch, through a shared
 * BleAccess, plus many worker objects that each read, write or subscribe to one characteristic of
 * a service on that device. Requests arrive as MessageEvents in onEventBackgroundThread. That
 * handler either calls a worker directly or goes through a helper that first turns app data
 * (reminder JSON, the stored profile, the clock, weather) into worker arguments. BleAccess
 * connection callbacks drive each session: connecting starts notifications, starts a repeating
 * history sync and pushes the date, language and profile, while disconnecting stops the sync.
 * onCreate and onDestroy set and clear the static instance and active flag that other code reads.
 */
package com.teldalia.zeround2.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.PedoGoalInfo;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.Utility.WeatherInfo;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.client.json.ReminderInfoGroup;
import com.teldalia.zeround2.client.json.ReminderListGroup;
import com.teldalia.zeround2.client.json.ReminderWatchInfo;
import com.teldalia.zeround2.client.json.SoundRingInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleConnectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements IDeviceService so callers can reach it through getInstance, and BleConnectListener so
 * the BleAccess created below can report connection changes to it.
 */
public class DeviceService extends Service implements IDeviceService, BleConnectListener {
    /**
     * True from onCreate until onDestroy; read through isDeviceServiceActive.
     */
    private static boolean mIsDeviceServiceActive = false;
    /**
     * Holds IDeviceService.EMPTY before onCreate and after onDestroy, so getInstance hands out
     * that object instead of a stopped service.
     */
    private static IDeviceService sInstance = IDeviceService.EMPTY;
    private final String TAG = DeviceService.class.getSimpleName();
    /**
     * Set to true once the request in CheckChina finishes, whether it succeeds or fails; it is
     * never set back to false here.
     */
    public static boolean isCheckCity = false;

    /**
     * Declared before all the worker fields, so it is already assigned when their initializers,
     * which run in textual order, pass it in.
     */
    private BleAccess bleAccess = new BleAccess(this);

    public static IDeviceService getInstance() {
        return sInstance;
    }

    /**
     * Picks as the language index the last array entry that appears anywhere in the locale string.
     * If none matches, the index is 0. For example, with locale text "zh_CN", an entry "zh" at
     * index 3 gives 3, unless a later entry also matches, because later matches overwrite earlier
     * ones.
     */
    private void SetSupportLanguage() {
        String[] langagesList = getResources().getStringArray(R.array.languages_array);
        Locale locale = getResources().getConfiguration().locale;
        String lan = locale.toString();
        int language = 0;
        for (int i = 0; i < langagesList.length; i++) {
            if (lan.contains(langagesList[i])) {
                language = i;
            }
        }
        Log.d(TAG, "lan: " + lan + " language: " + language);
        wiSupportLanguageWorker.setSupportedLanguages(language);
    }

    /**
     * Parses the reminder JSON and rewrites each listed id on the watch with the current time,
     * repeat 0 and ring 0, keeping its reminder type. It then posts msg_upload_reminder carrying
     * the caller's mode unchanged.
     */
    private void ClearReminder(String strData, int mode) {
        ReminderListGroup listGroup = ReminderListGroup.parse(strData);
        for (ReminderInfoGroup infoGroup : listGroup.data) {
            for (ReminderWatchInfo watchInfo : infoGroup.infoData) {
                Log.d(TAG, "del reminder id = " + watchInfo.id);
                // The reminder type still passes through positionToReminder inside SetReminder, so
                // watchReminder must be a list position, not a watch code.
                SetReminder(watchInfo.id, new Date(), watchInfo.watchReminder, 0, 0);
            }
        }
        MessageEvent messageEvent = new MessageEvent(R.id.msg_upload_reminder);
        messageEvent.putInt("KEY_MODE", mode);
        EventBusManager.postMsgEvent(messageEvent);
    }

    /**
     * Sends every reminder of every group to the watch, then posts msg_get_reminders once, even
     * when nothing was sent.
     */
    private void SetReminderGroup(ReminderListGroup nReminderListGroup) {
        for (ReminderInfoGroup infoGroup : nReminderListGroup.data) {
            // Repeat types 1 and 2 send the first entry, with its date as given and the group's
            // reminder type and ring in place of the entry's, then the entries an edit freed, as
            // they are. infoData must then hold at least one entry, or get(0) throws. Types 0 and
            // 3 send every entry, each moved to its next weekday occurrence. Any other type sends
            // nothing.
            if (infoGroup.infoRepeat == 1
                    || infoGroup.infoRepeat == 2) {
                Log.d(TAG, "set reminder id = " + infoGroup.infoData.get(0).id
                        + " week:" + infoGroup.infoData.get(0).week
                        + " reminder: " + infoGroup.infoData.get(0).watchReminder
                        + " repeat:" + infoGroup.infoData.get(0).watchRepeat);
                SetReminder(infoGroup.infoData.get(0).id, infoGroup.infoData.get(0).watchDate, infoGroup.infoReminder, infoGroup.infoData.get(0).watchRepeat, infoGroup.infoRing);
                // subList(1, size) is empty when the group has a single entry, so only the first
                // entry is sent then.
                for (ReminderWatchInfo watchInfo : infoGroup.infoData.subList(1, infoGroup.infoData.size())) {
                    SetReminder(watchInfo.id, watchInfo.watchDate, watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                }
            } else if (infoGroup.infoRepeat == 3
                    || infoGroup.infoRepeat == 0) {
                for (ReminderWatchInfo watchInfo : infoGroup.infoData) {
                    Log.d(TAG, "set reminder id = " + watchInfo.id + " week:" + watchInfo.week
                            + " reminder: " + watchInfo.watchReminder
                            + " repeat:" + watchInfo.watchRepeat);
                    // week 0 to 5 become day offsets 0 to 5 from Monday, and week 6 becomes -1,
                    // the Sunday before Monday, which getWeekHourMin then always moves one week
                    // ahead. Any week value outside 0 to 6 sends nothing for that entry.
                    switch (watchInfo.week) {
                        case 0:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, 0), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                        case 1:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, 1), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                        case 2:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, 2), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                        case 3:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, 3), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                        case 4:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, 4), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                        case 5:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, 5), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                        case 6:
                            SetReminder(watchInfo.id, getWeekHourMin(watchInfo.watchDate, -1), watchInfo.watchReminder, watchInfo.watchRepeat, watchInfo.watchRing);
                            break;
                    }
                }
            }
        }
        MessageEvent messageEvent = new MessageEvent(R.id.msg_get_reminders);
        EventBusManager.postMsgEvent(messageEvent);
    }

    /**
     * Returns the next future moment at the given date's hour and minute, nWeek days after Monday
     * of the current week. The seconds and milliseconds are kept from the current time.
     */
    private Date getWeekHourMin(Date date, int nWeek) {

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        int nHour = calDate.get(Calendar.HOUR_OF_DAY);
        int nMin = calDate.get(Calendar.MINUTE);
        Calendar calendar = Calendar.getInstance();
        // Setting Monday as the first day before setting DAY_OF_WEEK makes the calendar resolve to
        // the Monday that starts the current week, not a Sunday-based week.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, nHour);
        calendar.set(Calendar.MINUTE, nMin);
        calendar.add(Calendar.DAY_OF_YEAR, nWeek);
        Date CurrentDate = new Date();

        Date ConvertDate = calendar.getTime();
        // A time equal to or earlier than now moves one week ahead. For example, on Wednesday at
        // 10:00, a 08:30 date with nWeek 1 first gives this Tuesday 08:30, which has passed, so
        // the result is next Tuesday 08:30.
        if ((ConvertDate.getTime() - CurrentDate.getTime()) <= 0) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            ConvertDate = calendar.getTime();
        }
        return ConvertDate;
    }

    /**
     * Created while the service object is constructed, so it posts runGetHistory to the looper of
     * the thread that constructs the service.
     */
    private Handler mHandlerCycle = new Handler();
    // Syncs all history data and reschedules itself every five minutes.
    private Runnable runGetHistory = new Runnable() {
        @Override
        public void run() {
            // Each processor is prepared by init in onCreate. onDestroy removes this runnable
            // before calling unInit, so no sync starts on a processor after it has been torn down.
            wiPedoHistoryProcessor.syncHistory();
            wiSleepHistoryProcessor.syncHistory();
            wiHeartRateHistoryProcessor.syncHistory();
            wiDyamicHeartRateHistoryProcessor.syncHistory();
            // Reposting from inside run keeps the cycle going until removeCallbacks stops it on
            // disconnect, reconnect or destroy.
            mHandlerCycle.postDelayed(this, 300000);
        }
    };

    /**
     * Returns null, so the service cannot be bound. Other code reaches it through getInstance or
     * by posting events.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The instance and bus registration are set up first, so events and getInstance callers reach
     * this object. The BLE listener is attached before any connection can be requested. The
     * history processors are initialized before the first sync, which only starts after a
     * connection.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        EventBusManager.register(this);
        bleAccess.setConnectListener(this);
        mIsDeviceServiceActive = true;
        CheckChina();
        wiPedoHistoryProcessor.init();
        wiSleepHistoryProcessor.init();
        wiHeartRateHistoryProcessor.init();
        wiDyamicHeartRateHistoryProcessor.init();
    }

    /**
     * The sync cycle is stopped before the processors are uninitialized. The instance is reset
     * only if it still points here, so a newer service that already replaced it keeps its slot.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        mHandlerCycle.removeCallbacks(runGetHistory);
        if (sInstance == this) {
            sInstance = IDeviceService.EMPTY;
        }
        mIsDeviceServiceActive = false;
        wiPedoHistoryProcessor.unInit();
        wiSleepHistoryProcessor.unInit();
        wiHeartRateHistoryProcessor.unInit();
        wiDyamicHeartRateHistoryProcessor.unInit();
    }

    /**
     * Syncs both heart-rate histories at once, outside the five-minute cycle and without changing
     * its timing.
     */
    @Override
    public void syncHeartRateHistory() {
        wiHeartRateHistoryProcessor.syncHistory();
        wiDyamicHeartRateHistoryProcessor.syncHistory();
    }

    @Override
    public void onBleConnecting(BluetoothGatt bluetoothGatt, int i) {
        Log.d(TAG, "onBleConnecting: " + bluetoothGatt + " i: " + i);
    }


    /**
     * Announces the connection, subscribes the three notifying workers, then restarts the history
     * cycle. It removes any queued run before posting, so only one cycle is ever pending and the
     * first sync runs right away. Finally it writes the clock, reads and then writes the language
     * index, and pushes the stored profile.
     */
    @Override
    public void onBleConnected(BluetoothGatt bluetoothGatt, int i) {
        EventBusManager.postMsgEvent(R.id.msg_ble_connected);
        Log.d(TAG, "onBleConnected: " + bluetoothGatt + " i: " + i);
        wiWatchChangeWorker.startNotify();
        wiPedoInfoWorker.startNotify();
        wiHeartRateWorker.startNotify();
        mHandlerCycle.removeCallbacks(runGetHistory);
        mHandlerCycle.post(runGetHistory);
        SetDate();
        wiSupportLanguageWorker.read();
        SetSupportLanguage();
        setProfile();
    }


    @Override
    public void onBlePrepared(BluetoothGatt bluetoothGatt, int i) {
    }

    /**
     * Only the history cycle is stopped here; notifications are not turned off, and onBleConnected
     * subscribes them again on the next connection.
     */
    @Override
    public void onBleDisconnected(BluetoothGatt bluetoothGatt, int i) {
        Log.d(TAG, "onBleDisconnected: " + bluetoothGatt + " i: " + i);
        MessageEvent messageEvent = new MessageEvent(R.id.msg_ble_disconnected);
        EventBusManager.postMsgEvent(messageEvent);
        mHandlerCycle.removeCallbacks(runGetHistory);
    }


    @Override
    public void onBleDisconnecting(BluetoothGatt bluetoothGatt, int i) {
        Log.d(TAG, "onBleDisconnecting: " + bluetoothGatt + " i: " + i);
    }


    /**
     * Handles each MessageEvent delivered by the bus this service registers with in onCreate,
     * dispatching on the message id. Ids not listed are ignored. Payloads are read by key, and
     * several cases cast or dereference them without checking.
     */
    public void onEventBackgroundThread(MessageEvent event) {
        Log.d(TAG, "getMessageId : " + event.getMessageId());
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_DEV_CONNECT: {
                // KEY_DATA must hold the BluetoothDevice to connect to. The same key is used for
                // reconnect.
                bleAccess.connect((BluetoothDevice) event.getParcelable("KEY_DATA"));
                break;
            }
            case MessageEvent.MSG_ID_DEV_RECONNECT: {
                Log.d(TAG, "Ble RECONNECT ");
                bleAccess.reconnect((BluetoothDevice) event.getParcelable("KEY_DATA"));
                break;
            }
            case MessageEvent.MSG_ID_DEV_DISCONNECT: {
                bleAccess.disconnect();
                break;
            }
            case R.id.msg_set_date: {
                SetDate();
                break;
            }
            case MessageEvent.MSG_ID_GET_DATE_TIME: {
                wiDateTimeWorker.getDateTime();
                break;
            }
            case MessageEvent.MSG_ID_SET_CITY_NAME: {
                // A missing KEY_DATA sends an empty city name.
                wiCityNameWorker.setCityName(event.getString("KEY_DATA", ""));
                break;
            }
            case R.id.msg_get_city: {
                wiCityNameWorker.getCityName();
                break;
            }
            case MessageEvent.MSG_ID_SET_WEATHER_INFO: {
                SetWeatherInfo((WeatherInfo) event.getSerializable("KEY_DATA"));
                break;
            }
            case R.id.msg_get_weatherinfo: {
                wiWeatherInfoWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_GET_IMEI: {
                wiIMEIWorker.read();
                break;
            }
            case R.id.msg_set_account: {
                wiAccountWorker.setAccount(event.getString("KEY_DATA", ""));
                break;
            }
            case R.id.msg_get_account: {
                wiAccountWorker.read();
                break;
            }
            case R.id.msg_set_sleepautotime: {
                // KEY_START and KEY_END must each hold a Date for the automatic sleep window.
                wiSleepAutoTimeWorker.setSleepAutoTime((Date) event.getSerializable("KEY_START"), (Date) event.getSerializable("KEY_END"));
                break;
            }
            case R.id.msg_get_sleepautotime: {
                wiSleepAutoTimeWorker.read();
                break;
            }
            case R.id.msg_set_sleepmode: {
                Date now = new Date();
                // KEY_DATA indexes SLEEPMODE.values(), so it must lie between 0 and the number of
                // constants minus 1, or the array access throws. A missing key selects the first
                // constant. The current time is sent with it.
                wiSleepModeWorker.setSleepMode(WiDATATYPE.SLEEPMODE.values()[event.getInt("KEY_DATA", 0)], now);
                break;
            }
            case R.id.msg_get_sleepmode: {
                wiSleepModeWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_HEIGHT_WEIGHT_MODE: {
                // These values reach the watch unscaled, unlike setProfile, which multiplies
                // height by 10 and weight by 1000 before the same call.
                int fHeight = event.getInt("KEY_HEIGHT", 0);
                int fWeight = event.getInt("KEY_WEIGHT", 0);
                wiHeightWeightWorker.setHeightWeight(fHeight, fWeight);
                break;
            }
            case R.id.msg_get_heightweight: {
                wiHeightWeightWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO: {
                wiPedoInfoWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE: {
                wiSupportLanguageWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_REMINDER: {
                // A missing KEY_DATA hands an empty string to ReminderListGroup.parse.
                ReminderListGroup list = ReminderListGroup.parse(event.getString("KEY_DATA", ""));
                SetReminderGroup(list);
                break;
            }
            case MessageEvent.MSG_ID_GET_BATTERY: {
                wiBatteryLifeWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_RING_MODE: {
                wiRingModeWorker.setRingMode(event.getInt("KEY_DATA", 0));
                break;
            }
            case MessageEvent.MSG_ID_GET_RING_MODE: {
                wiRingModeWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_CLEAR_REMINDER: {
                String strData = event.getString("KEY_DATA", "");
                // Without KEY_MODE the mode is 34, passed unchanged into the msg_upload_reminder
                // event.
                int mode = event.getInt("KEY_MODE", 34);
                ClearReminder(strData, mode);
                break;
            }
            case MessageEvent.MSG_ID_SET_PEDO_GOAL: {
                PedoGoalInfo pedoGoalInfo = (PedoGoalInfo) event.getSerializable("KEY_DATA");
                // KEY_DATA must hold a PedoGoalInfo; it is dereferenced without a check.
                wiPedoGoalWorker.setPedoGoal(pedoGoalInfo.pedoGaol, pedoGoalInfo.calGoal, pedoGoalInfo.disGoal, pedoGoalInfo.timeGoal);
                break;
            }
            case MessageEvent.MSG_ID_GET_PEDO_GOAL: {
                wiPedoGoalWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_GENDER_BIRTH: {
                int gender = event.getInt("KEY_GENDER", 0);
                String birth = event.getString("KEY_BIRTH", "");
                // KEY_BIRTH is parsed as yyyy-MM-dd in setGenderBirth; a missing key gives an
                // empty string.
                setGenderBirth(gender, birth);
                break;
            }
            case R.id.msg_get_gender_birth:
                wiGenderBirthWorker.read();
                break;
            case MessageEvent.MSG_ID_SET_UNIT_TYPE:
                // Without KEY_DATA, metric units are sent.
                boolean isMetric = event.getBoolean("KEY_DATA", true);
                wiUnitTypeWorker.setMetric(isMetric);
                break;
            case MessageEvent.MSG_ID_GET_UNIT_TYPE:
                wiUnitTypeWorker.read();
                break;
            case MessageEvent.MSG_ID_GET_SLEEP_GOAL: {
                wiSleepTargetWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_SUPPORT_LANGUAGE: {
                // Both this case and msg_settings_changes recompute the language index from the
                // current locale; the event carries no language value.
                SetSupportLanguage();
                break;
            }
            case R.id.msg_settings_changes: {
                SetSupportLanguage();
                break;
            }
            case MessageEvent.MSG_ID_GET_SUPPORT_FUNCTION: {
                wiFunctionWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_GET_WATCH_ID: {
                wiWatchBackWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_WATCH_ID: {
                Log.d(TAG, "setWatchId: " + event.getInt("KEY_DATA", 0));
                // The watch id comes from KEY_DATA, default 0.
                wiWatchBackWorker.setWatchBackId(event.getInt("KEY_DATA", 0));
                break;
            }
            case MessageEvent.MSG_ID_RESET_WATCH: {
                wiResetWatchWorker.resetWatch();
                break;
            }
            case MessageEvent.MSG_ID_GET_HEART_RATE: {
                wiHeartRateWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_SOUNG_RING: {
                // KEY_DATA (ringtone) and KEY_DATA2 (notification tone) must each carry a
                // SoundRingInfo, because they are dereferenced without a null check.
                SoundRingInfo soundRingInfo = (SoundRingInfo) event.getSerializable("KEY_DATA");
                wiSoundRingWorker.setSoundRing(soundRingInfo.ringType, soundRingInfo.ringId, soundRingInfo.vibrationId);
                SoundRingInfo soundRingInfo2 = (SoundRingInfo) event.getSerializable("KEY_DATA2");
                wiSoundRingWorker.setSoundRing(soundRingInfo2.ringType, soundRingInfo2.ringId, soundRingInfo2.vibrationId);
                break;
            }
            case MessageEvent.MSG_ID_GET_SOUNG_RING: {
                wiSoundRingWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_SET_SLEEP_GOAL: {
                int sleepPer = event.getInt("KEY_DATA", 0);
                // A missing KEY_DATA2 gives a sleep target of 8; a missing KEY_DATA gives 0.
                int sleepTarget = event.getInt("KEY_DATA2", 8);
                wiSleepTargetWorker.setSleepTarget(sleepPer, sleepTarget);
                break;
            }
            case MessageEvent.MSG_ID_SET_SOUNG_RING_PRE: {
                SoundRingInfo soundRingInfo = (SoundRingInfo) event.getSerializable("KEY_DATA");
                // KEY_DATA must hold a SoundRingInfo; only its ringType and ringId are sent.
                wiSoundRingPreWorker.setSoundRingPre(soundRingInfo.ringType, soundRingInfo.ringId);
                break;
            }
            case MessageEvent.MSG_ID_GET_SOUNG_RING_PRE: {
                wiSoundRingPreWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_GET_HEART_RATE_MAX_MIN: {
                wiHeartRateMaxMinWorker.read();
                break;
            }
            case MessageEvent.MSG_ID_START_NOTIFY: {
                // Subscribes the same three workers that onBleConnected starts.
                wiWatchChangeWorker.startNotify();
                wiPedoInfoWorker.startNotify();
                wiHeartRateWorker.startNotify();
                break;
            }
            case MessageEvent.MSG_ID_STOP_NOTIFY: {
                wiWatchChangeWorker.stopNotify();
                wiPedoInfoWorker.stopNotify();
                wiHeartRateWorker.stopNotify();
                break;
            }
        }
    }

    /**
     * Pushes the stored profile to the watch: height and weight, the unit flag, then gender and
     * birth date. If the profile does not parse, nothing is sent. Only heightUnit decides how both
     * height and weight are converted. The unit flag comes separately from
     * MySharedPreferences.isMetric.
     */
    private void setProfile() {
        ProfileInfo profileInfo = ProfileInfo.parse(MySharedPreferences.GetProfile());
        if (profileInfo != null) {
            int height = 0, weight = 0;
            if (profileInfo.heightUnit.equals("METRIC")) {
                // Metric values are scaled to integers, truncating any remainder. For example,
                // 175.5 and 70.25 become 1755 and 70250.
                height = (int) (profileInfo.height * 10);
                weight = (int) ((profileInfo.weight) * 1000);
            } else {
                // Non-metric values are converted to centimetres and kilograms by UnitChangeUtils
                // first, then scaled the same way.
                height = (int) (UnitChangeUtils.feetToCm(profileInfo.height) * 10);
                weight = (int) ((UnitChangeUtils.lbsToKg(profileInfo.weight)) * 1000);
            }
            wiHeightWeightWorker.setHeightWeight(height, weight);
            wiUnitTypeWorker.setMetric(MySharedPreferences.isMetric());
            int gender = MySharedPreferences.GetGender();
            // Gender comes from preferences, not from the profile; the birth date comes from the
            // profile.
            setGenderBirth(gender, profileInfo.dateOfBirth);
        }
    }

    /**
     * Maps list positions 0 to 9 onto the watch's reminder codes, using each code 0 to 9 exactly
     * once. For example, position 0 sends 4 and position 9 sends 0. Any other position sends 1,
     * the same code as position 6.
     */
    private int positionToReminder(int position) {
        int reminder = 0;
        switch (position) {
            case 0:
                reminder = 4;
                break;
            case 1:
                reminder = 7;
                break;
            case 2:
                reminder = 2;
                break;
            case 3:
                reminder = 3;
                break;
            case 4:
                reminder = 5;
                break;
            case 5:
                reminder = 6;
                break;
            case 6:
                reminder = 1;
                break;
            case 7:
                reminder = 8;
                break;
            case 8:
                reminder = 9;
                break;
            case 9:
                reminder = 0;
                break;
            default:
                reminder = 1;
                break;
        }
        return reminder;
    }

    /**
     * Every reminder write goes through positionToReminder, so callers always pass a position,
     * never a watch code.
     */
    private void SetReminder(int id, Date date, int reminder, int repeat, int ringMode) {
        Log.d(TAG, "set reminder : id: " + id + " date: " + date + " reminderType: " + reminder
                + " repeatType: " + repeat);
        wiReminderWorker.setReminder(id, date, positionToReminder(reminder), repeat, ringMode);
    }

    /**
     * Each worker is bound to a service UUID and a characteristic UUID on the watch, with the
     * operations enabled by the chained calls. The cast restores the worker's own type after
     * chaining.
     */
    WiPedoHistoryCountWorker wiPedoHistoryCountWorker = (WiPedoHistoryCountWorker) new WiPedoHistoryCountWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb22-0000-1000-8000-00805f9b34fb")
            .enableRead().enableWrite();
    WiPedoHistoryWorker wiPedoHistoryWorker = (WiPedoHistoryWorker) new WiPedoHistoryWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb21-0000-1000-8000-00805f9b34fb")
            .enableRead().enableWrite();
    /**
     * Each history kind pairs a count worker with a data worker on the same service. The processor
     * drives the pair when syncHistory runs.
     */
    WiPedoHistoryProcessor wiPedoHistoryProcessor = new WiPedoHistoryProcessor(this,
            wiPedoHistoryCountWorker, wiPedoHistoryWorker);


    WiSleepHistoryCountWorker wiSleepHistoryCountWorker = (WiSleepHistoryCountWorker) new WiSleepHistoryCountWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb43-0000-1000-8000-00805f9b34fb")
            .enableRead().enableWrite();
    WiSleepHistoryWorker wiSleepHistoryWorker = (WiSleepHistoryWorker) new WiSleepHistoryWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb44-0000-1000-8000-00805f9b34fb")
            .enableRead();
    WiSleepHistoryProcessor wiSleepHistoryProcessor = new WiSleepHistoryProcessor(this,
            wiSleepHistoryCountWorker, wiSleepHistoryWorker);


    WiHeartRateHistoryCountWorker wiHeartRateHistoryCountWorker = (WiHeartRateHistoryCountWorker) new WiHeartRateHistoryCountWorker(this,
            bleAccess, "0000bba6-0000-1000-8000-00805f9b34fb", "0000fb32-0000-1000-8000-00805f9b34fb")
            .enableRead().enableWrite();
    WiHeartRateHistoryWorker wiHeartRateHistoryWorker = (WiHeartRateHistoryWorker) new WiHeartRateHistoryWorker(this,
            bleAccess, "0000bba6-0000-1000-8000-00805f9b34fb", "0000fb31-0000-1000-8000-00805f9b34fb")
            .enableRead();
    WiHeartRateHistoryProcessor wiHeartRateHistoryProcessor = new WiHeartRateHistoryProcessor(this,
            wiHeartRateHistoryCountWorker, wiHeartRateHistoryWorker);


    WiDyamicRateHistoryCountWorker wiDyamicRateHistoryCountWorker = (WiDyamicRateHistoryCountWorker) new WiDyamicRateHistoryCountWorker(this,
            bleAccess, "0000bba6-0000-1000-8000-00805f9b34fb", "0000fb36-0000-1000-8000-00805f9b34fb")
            .enableRead().enableWrite();
    WiDyamicHeartRateHistoryWorker wiDyamicHeartRateHistoryWorker = (WiDyamicHeartRateHistoryWorker) new WiDyamicHeartRateHistoryWorker(this,
            bleAccess, "0000bba6-0000-1000-8000-00805f9b34fb", "0000fb35-0000-1000-8000-00805f9b34fb")
            .enableRead();
    WiDyamicHeartRateHistoryProcessor wiDyamicHeartRateHistoryProcessor = new WiDyamicHeartRateHistoryProcessor(this,
            wiDyamicRateHistoryCountWorker, wiDyamicHeartRateHistoryWorker);


    /**
     * Enabled for notifications only; it produces no data until startNotify is called on connect
     * or through MSG_ID_START_NOTIFY.
     */
    WiWatchChangeWorker wiWatchChangeWorker = (WiWatchChangeWorker) new WiWatchChangeWorker(this,
            bleAccess, "0000180f-0000-1000-8000-00805f9b34fb", "00002a59-0000-1000-8000-00805f9b34fb").enableNotify();

    WiAccountWorker wiAccountWorker = (WiAccountWorker) new WiAccountWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb03-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiDateTimeWorker wiDateTimeWorker = (WiDateTimeWorker) new WiDateTimeWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb00-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiCityNameWorker wiCityNameWorker = (WiCityNameWorker) new WiCityNameWorker(this,
            bleAccess, "0000bba2-0000-1000-8000-00805f9b34fb", "0000fb50-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiPedoInfoWorker wiPedoInfoWorker = (WiPedoInfoWorker) new WiPedoInfoWorker(this,
            bleAccess, "0000180f-0000-1000-8000-00805f9b34fb", "0000fb20-0000-1000-8000-00805f9b34fb").enableNotify().enableRead();

    WiSleepModeWorker wiSleepModeWorker = (WiSleepModeWorker) new WiSleepModeWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb41-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiWeatherInfoWorker wiWeatherInfoWorker = (WiWeatherInfoWorker) new WiWeatherInfoWorker(this,
            bleAccess, "0000bba2-0000-1000-8000-00805f9b34fb", "0000fb51-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiIMEIWorker wiIMEIWorker = (WiIMEIWorker) new WiIMEIWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb02-0000-1000-8000-00805f9b34fb").enableRead();

    WiSleepAutoTimeWorker wiSleepAutoTimeWorker = (WiSleepAutoTimeWorker) new WiSleepAutoTimeWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb40-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiHeightWeightWorker wiHeightWeightWorker = (WiHeightWeightWorker) new WiHeightWeightWorker(this,
            bleAccess, "0000bba3-0000-1000-8000-00805f9b34fb", "0000fb24-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiSupportLanguageWorker wiSupportLanguageWorker = (WiSupportLanguageWorker) new WiSupportLanguageWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb04-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiGetWatchBkWorker wiGetWatchBkWorker = (WiGetWatchBkWorker) new WiGetWatchBkWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb10-0000-1000-8000-00805f9b34fb").enableRead();

    WiSetWatchBkWorker wiSetWatchBkWorker = (WiSetWatchBkWorker) new WiSetWatchBkWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb09-0000-1000-8000-00805f9b34fb").enableWrite();

    /**
     * Write-only: reminders are sent to the watch, and this worker has no read.
     */
    WiReminderWorker wiReminderWorker = (WiReminderWorker) new WiReminderWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb01-0000-1000-8000-00805f9b34fb").enableWrite();

    /**
     * Uses the standard Bluetooth Battery Service and Battery Level characteristic UUIDs.
     */
    WiBatteryLifeWorker wiBatteryLifeWorker = (WiBatteryLifeWorker) new WiBatteryLifeWorker(this,
            bleAccess, "0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb").enableRead();

    WiRingModeWorker wiRingModeWorker = (WiRingModeWorker) new WiRingModeWorker(this,
            bleAccess, "0000bba0-0000-1000-8000-00805f9b34fb", "0000fb08-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiPedoGoalWorker wiPedoGoalWorker = (WiPedoGoalWorker) new WiPedoGoalWorker(this,
            bleAccess, "0000bba3-0000-1000-8000-00805f9b34fb", "0000fb0a-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiGenderBirthWorker wiGenderBirthWorker = (WiGenderBirthWorker) new WiGenderBirthWorker(this,
            bleAccess, "0000bba3-0000-1000-8000-00805f9b34fb", "0000fb0c-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiUnitTypeWorker wiUnitTypeWorker = (WiUnitTypeWorker) new WiUnitTypeWorker(this,
            bleAccess, "0000bba3-0000-1000-8000-00805f9b34fb", "0000fb0d-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiSleepTargetWorker wiSleepTargetWorker = (WiSleepTargetWorker) new WiSleepTargetWorker(this,
            bleAccess, "0000bba1-0000-1000-8000-00805f9b34fb", "0000fb45-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiFunctionWorker wiFunctionWorker = (WiFunctionWorker) new WiFunctionWorker(this,
            bleAccess, "0000bba4-0000-1000-8000-00805f9b34fb", "0000fc00-0000-1000-8000-00805f9b34fb").enableRead();

    WiWatchBackWorker wiWatchBackWorker = (WiWatchBackWorker) new WiWatchBackWorker(this,
            bleAccess, "0000bba5-0000-1000-8000-00805f9b34fb", "0000fd02-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiResetWatchWorker wiResetWatchWorker = (WiResetWatchWorker) new WiResetWatchWorker(this,
            bleAccess, "0000bba5-0000-1000-8000-00805f9b34fb", "0000fd05-0000-1000-8000-00805f9b34fb").enableWrite();

    /**
     * Both readable and notifying, so heart rate arrives on MSG_ID_GET_HEART_RATE requests and as
     * pushed updates after startNotify.
     */
    WiHeartRateWorker wiHeartRateWorker = (WiHeartRateWorker) new WiHeartRateWorker(this,
            bleAccess, "0000bba6-0000-1000-8000-00805f9b34fb", "0000fb30-0000-1000-8000-00805f9b34fb").enableRead().enableNotify();

    WiSoundRingWorker wiSoundRingWorker = (WiSoundRingWorker) new WiSoundRingWorker(this,
            bleAccess, "0000bba4-0000-1000-8000-00805f9b34fb", "0000fc16-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiSoundRingPreWorker wiSoundRingPreWorker = (WiSoundRingPreWorker) new WiSoundRingPreWorker(this,
            bleAccess, "0000bba4-0000-1000-8000-00805f9b34fb", "0000fc15-0000-1000-8000-00805f9b34fb").enableRead().enableWrite();

    WiHeartRateMaxMinWorker wiHeartRateMaxMinWorker = (WiHeartRateMaxMinWorker) new WiHeartRateMaxMinWorker(this,
            bleAccess, "0000bba3-0000-1000-8000-00805f9b34fb", "0000fb26-0000-1000-8000-00805f9b34fb").enableRead();


    /**
     * Sends the current time shifted back by the zone offset plus any daylight offset now in
     * effect, together with the whole-hour raw offset and a daylight flag. For example, in a UTC+1
     * zone during summer time, the offset totals 2 hours, the date is moved back 2 hours, zoneNum
     * is 1 and isSummer is 1.
     */
    private void SetDate() {
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET);
        // Integer division truncates partial hours, so a +5:30 zone sends 5 and -3:30 sends -3.
        int zoneNum = (TimeZone.getDefault().getRawOffset()) / (60 * 60 * 1000);
        int isSummer = 0;
        // The flag follows whether the zone observes daylight time at all, so it is 1 all year in
        // such zones. The DST_OFFSET read is 0 outside summer time, so the shift then covers only
        // the zone offset.
        if (TimeZone.getDefault().useDaylightTime()) {
            offset += cal.get(Calendar.DST_OFFSET);
            isSummer = 1;
        }
        cal.add(Calendar.MILLISECOND, -(offset));
        Date theDate = cal.getTime();
        wiDateTimeWorker.setDateTime(theDate, zoneNum, isSummer);
        Log.d(TAG, "theDate: " + theDate + " timeZone: " + zoneNum + " theSummer: " + isSummer);

    }

    private void SetWeatherInfo(WeatherInfo weatherInfo) {
        // weatherInfo must be non-null, because all five fields are read directly.
        wiWeatherInfoWorker.setWeatherInfo(weatherInfo.curTemp, weatherInfo.maxTemp,
                weatherInfo.minTemp, weatherInfo.unit, weatherInfo.weatherState);
    }

    /**
     * Parses birth as yyyy-MM-dd in the default time zone, so "1990-05-17" becomes local midnight
     * of that day. If parsing fails, the current time is sent as the birth date instead.
     */
    private void setGenderBirth(int gender, String birth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date birthDate = new Date();
        try {
            birthDate = sdf.parse(birth);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "gender : " + gender + "birthDate : " + birthDate);
        wiGenderBirthWorker.setGenderBirth(gender, birthDate);
    }

    /**
     * Lets other code check whether a service instance exists, without touching getInstance.
     */
    public static boolean isDeviceServiceActive() {
        return mIsDeviceServiceActive;
    }

    /**
     * Asks ZeHttpClient whether the device is in China. Any successful response stores false and
     * any error stores true; the response body is not examined. Both paths then set isCheckCity.
     */
    private void CheckChina() {
        ZeHttpClient.getInstance().checkInChina(new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onResponse(String strReponse) {
                MySharedPreferences.SetIsChina(false);
                isCheckCity = true;
            }

            @Override
            public void onError(int i, String strError) {
                MySharedPreferences.SetIsChina(true);
                isCheckCity = true;
            }
        });
    }

}

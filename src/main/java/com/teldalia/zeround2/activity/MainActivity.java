/*
 * Hosts the app's main screen. A four-tab bar swaps fragments into one content frame. A bottom
 * sheet of five number pickers lets fragments edit step, distance, calorie, activity-minute and
 * sleep goals, and each choice is broadcast as a MessageEvent. While started, it exchanges events
 * with other components through EventBusManager and opens goal or record notices one at a time
 * through a queue of RecordGoalActivity intents. A handler drives two timed loops: one announces
 * the remembered watch and then refreshes weather, the other retries a rating prompt until its
 * conditions hold. Once per calendar day it refreshes the login token and, if the account email is
 * unvalidated, leads the user through a chain of modal dialogs to resend or change it.
 */
package com.teldalia.zeround2.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.teldalia.zeround2.AppManager;
import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.DoubleClickExitHelper;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.NotificationUtils;
import com.teldalia.zeround2.Utility.WeatherInfo;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.AccountInfo;
import com.teldalia.zeround2.client.json.ReminderListGroup;
import com.teldalia.zeround2.client.json.ZeLoginResponse;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.fragment.ActivityFragment;
import com.teldalia.zeround2.fragment.FirmwareFragment;
import com.teldalia.zeround2.fragment.GoalFragment;
import com.teldalia.zeround2.fragment.MyReminderEditFragment;
import com.teldalia.zeround2.fragment.ReminderAddTypeFragment;
import com.teldalia.zeround2.fragment.SettingsFragment;
import com.teldalia.zeround2.service.DoPollingService;
import com.teldalia.zeround2.weather.WeatherService;
import com.mediatek.wearable.WearableManager;
import com.valvivia.gota.RockService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = MainActivity.class.getSimpleName();
	/**
	 * True while a RecordGoalActivity started from an event is on screen. Further goal or record
	 * events are queued in dialogOfQueue until a MSG_ID_DIALOG_FINISH event arrives.
	 */
	private boolean isShowDialog = false;
	/**
	 * Goal type of the open picker, set by ShowPicker and read by onClickOkButton. It stays -1
	 * until a picker is first shown, and -1 matches no case.
	 */
	private int type = -1;
	/**
	 * Last chosen picker index per goal: 0 steps, 1 distance, 2 calories, 3 activity, 4 sleep.
	 * ShowPicker restores these and onClickOkButton writes them back. An array given to
	 * setGoalPosition must hold at least five entries.
	 */
	private int[] nGoalPosition = new int[5];
	private NumberPicker mStepPicker, mDistancePicker, mCalPicker, mActivityPicker, mSleepPicker;
	private TextView text_type, text_unit;
	private RelativeLayout rl_picker;
	/**
	 * Created on the thread that builds the activity, so the connect and rating runnables it posts
	 * run on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Raised by a firmware-update event and exposed through isNeedUpdate. Nothing in this class
	 * clears it.
	 */
	private boolean isNeedUpdate = false;
	private AlertDialog mAlertDialog;
    private List<Map<String, Object>> mPersonalAppList = new ArrayList<Map<String, Object>>();
    /**
     * Phase flag for runConnectWGatt. False means the next run announces the watch; true means it
     * refreshes weather and stops.
     */
    private boolean isGatt = false;
    /**
     * Set while the daily token and email check is running. needEmailValidate skips a new check
     * while it is set, and checkShowRating postpones the rating prompt.
     */
    private boolean isCheckingEmail = false;
    /**
     * Set true by a MSG_ID_DIALOG_SHOW event and false just before the firmware screen is opened.
     */
    private AtomicBoolean dialogShow = new AtomicBoolean(true);
    /**
     * First-in, first-out list of RecordGoalActivity intents that arrived while one was already
     * showing. The head is started on each MSG_ID_DIALOG_FINISH.
     */
    private List<Intent> dialogOfQueue = new ArrayList<Intent>();

	private DoubleClickExitHelper mDoubleClickExit;
	/**
	 * Reports whether a firmware-update event has been received since this activity was created.
	 */
	public boolean isNeedUpdate(){
		return isNeedUpdate;
	}

	/**
	 * The layout must be set before init looks up views, and init must run before SetFragment(0),
	 * which recolors the tab views. The activity tab is shown first. The weather listener
	 * registered here is removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		RockService.start(ZeApplication.getInstance(), 1, true);
		mDoubleClickExit = new DoubleClickExitHelper(this);
		// On Lollipop and later the window draws its own system bar background, so the status bar
		// can be painted black.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}
		init();
		SetFragment(0);
        queryProfile(MySharedPreferences.GetToken());
        WeatherService.getInstance().registerListener(weatherUpdateListener);
    }

	/**
	 * Request code 0 returning result code 1 opens the firmware screen with the settings tab
	 * highlighted, clearing dialogShow first. Every other result only goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 1) {
			dialogShow.set(false);
			ResetColor(3);
			changeFragment(new FirmwareFragment());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		dismissProgress();
		// Stops the watch-connect loop so it does not keep reposting itself after the activity is
		// gone.
		mHandler.removeCallbacks(runConnectWGatt);

        WeatherService.getInstance().unregisterListener(weatherUpdateListener);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing any pending run and resetting isGatt restarts the connect loop at its announce
		// phase, 100 ms from now. Repeated resumes therefore never stack two loops.
		mHandler.removeCallbacks(runConnectWGatt);
		isGatt = false;
		mHandler.postDelayed(runConnectWGatt,100);

		// The polling service is started only while a watch connection is available.
		if(WearableManager.getInstance().isAvailable()) {
			Intent intentPolling = new Intent(this, DoPollingService.class);
			startService(intentPolling);
		}
        // Posts the start-notify request, paired with the stop-notify request in onPause, then
        // requests language support, language setting, IMEI and unit type. Whoever subscribes on
        // the bus handles them.
        MessageEvent messageEventStartNotify = new MessageEvent(MessageEvent.MSG_ID_START_NOTIFY);
        EventBusManager.postMsgEvent(messageEventStartNotify);

        MessageEvent messageGetLanguage = new MessageEvent(MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE);
		EventBusManager.postMsgEvent(messageGetLanguage);

		MessageEvent messageSetLanguage = new MessageEvent(MessageEvent.MSG_ID_SET_SUPPORT_LANGUAGE);
		EventBusManager.postMsgEvent(messageSetLanguage);

        MessageEvent messageIMEI = new MessageEvent(MessageEvent.MSG_ID_GET_IMEI);
        EventBusManager.postMsgEvent(messageIMEI);

		MessageEvent messageEventOK = new MessageEvent(MessageEvent.MSG_ID_GET_UNIT_TYPE);
		EventBusManager.postMsgEvent(messageEventOK);

        // checkEmail may start the token refresh. checkShowRatingDelay then schedules the first
        // rating check 5 s later, and that check waits while the refresh is running.
        checkEmail();

        checkShowRatingDelay();

        // When notification listener access is off, this prompt appears on every resume. OK opens
        // the system setting; Cancel only closes the prompt.
        if (!NotificationUtils.isServiceEnabled(this)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.notificationlistener_prompt_title);
            builder.setMessage(R.string.notificationlistener_prompt_content);
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NotificationUtils.openSetting(MainActivity.this);
                }
            });
            builder.create().show();
        }
	}

    @Override
	protected void onPause() {
		super.onPause();

        // The pending rating check is dropped here and rescheduled by onResume, so the prompt is
        // not raised while the activity is paused.
        cancelShowRating();

        MessageEvent messageEventStopNotify = new MessageEvent(MessageEvent.MSG_ID_STOP_NOTIFY);
        EventBusManager.postMsgEvent(messageEventStopNotify);
	}



    @Override
	public void onStart() {
		super.onStart();
		// The bus delivers MessageEvents to onEventMainThread only between this register and the
		// unregister in onStop.
		EventBusManager.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusManager.unregister(this);
	}

	@Override
	public void onClick(View v) {
		// OK and Cancel belong to the goal picker sheet. The four tab ids map to fragment indexes:
		// 0 activity, 1 (tab_notifications) GoalFragment, 2 reminders, 3 settings.
		switch (v.getId()) {
		case R.id.btn_cancel:
			onClickCancelButton();
			break;
		case R.id.btn_ok:
			onClickOkButton();
			break;
		case R.id.tab_activity:
			onClickActivityTab();
			break;
		case R.id.tab_notifications:
			onClickNotoficationTab();
			break;
		case R.id.tab_reminders:
			onClickRemindersTab();
			break;
		case R.id.tab_settings:
			onClickSettingTab();
			break;

		default:
			break;
		}
	}

    /**
     * Goal and record events start RecordGoalActivity unless one is already up, in which case the
     * intent is queued. Each finish event starts the oldest queued intent, and only a finish with
     * an empty queue lowers isShowDialog. Example: the sequence GOAL, RECORD, FINISH, FINISH
     * starts goal, queues record, starts record, then clears the flag.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.getMessageId()) {
            case MessageEvent.MSG_ID_GOAL:
                if(!isShowDialog) {
                    isShowDialog = true;
                    Intent intentGoal = new Intent(MainActivity.this, RecordGoalActivity.class);
                    intentGoal.putExtra("KEY_DATA", RecordGoalActivity.TYPE_GOAL);
                    startActivity(intentGoal);
                }else{
                    Intent intentGoal = new Intent(this, RecordGoalActivity.class);
                    intentGoal.putExtra("KEY_DATA", RecordGoalActivity.TYPE_GOAL);
                    dialogOfQueue.add(intentGoal);
                }
                break;
            case MessageEvent.MSG_ID_MSG_ID_GET_UPDATE_FIRMWARE:
                isNeedUpdate = true;
                break;
            case MessageEvent.MSG_ID_DIALOG_SHOW:
                dialogShow.set(true);
                break;
            case MessageEvent.MSG_ID_RECORD:
                if(!isShowDialog) {
                    isShowDialog = true;
                    Intent intentRecord = new Intent(MainActivity.this, RecordGoalActivity.class);
                    intentRecord.putExtra("KEY_DATA", RecordGoalActivity.TYPE_RECORD);
                    startActivity(intentRecord);
                }else{
                    Intent intentRecord = new Intent(this, RecordGoalActivity.class);
                    intentRecord.putExtra("KEY_DATA", RecordGoalActivity.TYPE_RECORD);
                    dialogOfQueue.add(intentRecord);
                }
                break;
            case MessageEvent.MSG_ID_DIALOG_FINISH:
                if(dialogOfQueue.size() > 0) {
                    Intent intent = dialogOfQueue.get(0);
                    startActivity(intent);
                    dialogOfQueue.remove(0);
                }else{
                    isShowDialog = false;
                }
                break;
            // An unauthorized HTTP result sends the user to the login screen and closes this
            // activity.
            case R.id.http_unauthorized:
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

    }

	/**
	 * Tab switches are ignored while the goal picker sheet is open, so it must be closed with OK
	 * or Cancel first.
	 */
	private void onClickActivityTab() {
		if (rl_picker.getVisibility() == View.GONE) {
			SetFragment(0);
		}
	}

	/**
	 * Same picker guard. Index 2 chooses between the reminder list and the add-reminder screen.
	 */
	private void onClickRemindersTab() {
		if (rl_picker.getVisibility() == View.GONE) {
			SetFragment(2);
		}
	}

	/**
	 * Same picker guard. Index 1 opens GoalFragment.
	 */
	private void onClickNotoficationTab() {
		if (rl_picker.getVisibility() == View.GONE) {
			SetFragment(1);
		}
	}

	private void onClickSettingTab() {
		if (rl_picker.getVisibility() == View.GONE) {
			SetFragment(3);
		}
	}

	/**
	 * Commits the visible picker's choice: stores its index in nGoalPosition, posts the matching
	 * target event with the value as a string, then hides the sheet. Steps, calories, activity and
	 * sleep send the displayed label, so step index 4 sends "5000". Distance has no labels and
	 * sends the raw value, so 12 sends "12". With type -1 nothing is posted, but the sheet still
	 * closes.
	 */
	private void onClickOkButton() {
		switch (type) {
		case GoalFragment.TYPE_STEP:
			nGoalPosition[0] = mStepPicker.getValue();
			MessageEvent messageStep = new MessageEvent(MessageEvent.MSG_ID_STEP_TARGET);
			messageStep.putString("KEY_DATA", mStepPicker.getDisplayedValues()[mStepPicker.getValue()]);
			EventBusManager.postMsgEvent(messageStep);
			break;
		case GoalFragment.TYPE_DISTANCE:
			nGoalPosition[1] = mDistancePicker.getValue();
			MessageEvent messageDis = new MessageEvent(MessageEvent.MSG_ID_DISTANCE_TARGET);
			messageDis.putString("KEY_DATA", String.valueOf(mDistancePicker.getValue()));
			EventBusManager.postMsgEvent(messageDis);
			break;
		case GoalFragment.TYPE_CALORIES:
			nGoalPosition[2] = mCalPicker.getValue();
			MessageEvent messageCal = new MessageEvent(MessageEvent.MSG_ID_CALORIES_TARGET);
			messageCal.putString("KEY_DATA", mCalPicker.getDisplayedValues()[mCalPicker.getValue()]);
			EventBusManager.postMsgEvent(messageCal);
			break;
		case GoalFragment.TYPE_ACTIVITY:
			nGoalPosition[3] = mActivityPicker.getValue();
			MessageEvent messageAct = new MessageEvent(MessageEvent.MSG_ID_ACTIVITY_TARGET);
			messageAct.putString("KEY_DATA", mActivityPicker.getDisplayedValues()[mActivityPicker.getValue()]);
			EventBusManager.postMsgEvent(messageAct);
			break;
		case GoalFragment.TYPE_SLEEP:
			nGoalPosition[4] = mSleepPicker.getValue();
			MessageEvent messageSle = new MessageEvent(MessageEvent.MSG_ID_SLEEP_TARGET);
			messageSle.putString("KEY_DATA", mSleepPicker.getDisplayedValues()[mSleepPicker.getValue()]);
			EventBusManager.postMsgEvent(messageSle);
			break;
		default:
			break;
		}
		rl_picker.setVisibility(View.GONE);
	}

	/**
	 * Replaces the remembered picker indexes with the caller's array by reference, so later OK
	 * presses write into that same array.
	 */
	public void setGoalPosition(int[] nGoal) {
		this.nGoalPosition = nGoal;
	}

	/**
	 * Hides the sheet without posting or storing anything.
	 */
	private void onClickCancelButton() {
		rl_picker.setVisibility(View.GONE);
	}

	/**
	 * Common styling for all five pickers: no wrap past the ends, no keyboard focus on the inner
	 * field, and a white divider and white text. It treats child 0 as the picker's EditText. Saved
	 * state is disabled so the framework does not restore the pickers; ShowPicker sets their value
	 * from nGoalPosition each time.
	 */
	private void setupPicker(NumberPicker picker) {
		picker.setClickable(false);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		picker.setOnValueChangedListener(mPickerListener);
		setDividerColor(picker, Color.WHITE);

		EditText et = (EditText) picker.getChildAt(0);
		et.setTextColor(Color.WHITE);
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);
		picker.setSaveFromParentEnabled(false);
		picker.setSaveEnabled(false);
	}

	/**
	 * Reapplies the EditText styling after every scroll, so the centered text keeps the white,
	 * cursorless look set in setupPicker.
	 */
	private NumberPicker.OnValueChangeListener mPickerListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			EditText et = (EditText) picker.getChildAt(0);
			et.setTextColor(Color.WHITE);
			et.setHighlightColor(Color.parseColor("#00000000"));
			et.setCursorVisible(false);
			et.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Wires tab and button clicks to onClick, sizes and hides the picker sheet, and configures
	 * each picker's range and labels. It also builds the firmware prompt without showing it.
	 */
	private void init() {
		LinearLayout tab_activity = (LinearLayout) findViewById(R.id.tab_activity);
		LinearLayout tab_reminders = (LinearLayout) findViewById(R.id.tab_reminders);
		LinearLayout tab_notifications = (LinearLayout) findViewById(R.id.tab_notifications);
		LinearLayout tab_settings = (LinearLayout) findViewById(R.id.tab_settings);
		tab_activity.setOnClickListener(this);
		tab_reminders.setOnClickListener(this);
		tab_notifications.setOnClickListener(this);
		tab_settings.setOnClickListener(this);

		text_type = (TextView) findViewById(R.id.text_type);
		text_unit = (TextView) findViewById(R.id.text_unit);

		rl_picker = (RelativeLayout) findViewById(R.id.rl_picker);
		// The sheet is pinned to the bottom and takes 55% of the stored device height, truncated
		// to int. A height of 1920 gives 1056 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (MySharedPreferences.GetDevHeight() * .55F));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_picker.setLayoutParams(layoutParams);

		rl_picker.setVisibility(View.GONE);

		mStepPicker = (NumberPicker) findViewById(R.id.step_picker);
		setupPicker(mStepPicker);
		setupStepPicker();
		mDistancePicker = (NumberPicker) findViewById(R.id.distance_picker);
		setupPicker(mDistancePicker);
		setupDistancePicker();
		mCalPicker = (NumberPicker) findViewById(R.id.cal_picker);
		setupPicker(mCalPicker);
		setupCalPicker();
		mActivityPicker = (NumberPicker) findViewById(R.id.activity_picker);
		setupPicker(mActivityPicker);
		setupActivityPicker();
		mSleepPicker = (NumberPicker) findViewById(R.id.sleep_picker);
		setupPicker(mSleepPicker);
		setupSleepPicker();

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// OK on the firmware prompt opens the firmware screen only while the watch is available.
		// Otherwise a toast reports that it is not connected and the current screen stays.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notifications));
        builder.setMessage(getResources().getString(R.string.get_new_fw_version));
		builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (WearableManager.getInstance().isAvailable()) {
                    dialogShow.set(false);
					changeFragment(new FirmwareFragment());
				} else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.dev_not_connect),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mAlertDialog = builder.create();

	}

	/**
	 * Recolors the picker's selection divider by finding the private mSelectionDivider field
	 * through reflection and setting a ColorDrawable. If the field is absent nothing changes.
	 * Access or argument errors are printed, and the loop stops at the first match.
	 */
	private void setDividerColor(NumberPicker picker, int color) {

		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable colorDrawable = new ColorDrawable(color);
					pf.set(picker, colorDrawable);
				} catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
					ThrowableExtension.printStackTrace(e);
				}
				break;
			}
		}
	}

	/**
	 * Index 0..99 is shown as 1000..100000 in steps of 1000, since label i is (i+1)*1000; index 9
	 * reads "10000". Displayed values are cleared first so an earlier array is not checked against
	 * the new range.
	 */
	private void setupStepPicker() {
		mStepPicker.setDisplayedValues(null);

		mStepPicker.setMaxValue(99);
		mStepPicker.setMinValue(0);
		String[] strings = new String[100];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf((i + 1) * 1000);
		}
		mStepPicker.setDisplayedValues(strings);
	}

	/**
	 * Distance has no labels: the value itself, 1 to 200, is shown and sent. The unit text set in
	 * ShowPicker decides whether it reads as km or miles.
	 */
	private void setupDistancePicker() {
		mDistancePicker.setDisplayedValues(null);

		mDistancePicker.setMaxValue(200);
		mDistancePicker.setMinValue(1);
	}

	/**
	 * Index 0..199 is shown as 100..20000 kcal, since label i is (i+1)*100; index 19 reads "2000".
	 */
	private void setupCalPicker() {
		mCalPicker.setDisplayedValues(null);

		mCalPicker.setMaxValue(199);
		mCalPicker.setMinValue(0);
		String[] strings = new String[200];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf((i + 1) * 100);
		}
		mCalPicker.setDisplayedValues(strings);
	}

	/**
	 * Index 0..119 is shown as 5..600 minutes in steps of 5; index 11 reads "60".
	 */
	private void setupActivityPicker() {
		mActivityPicker.setDisplayedValues(null);
		mActivityPicker.setMaxValue(119);
		mActivityPicker.setMinValue(0);
		String[] strings = new String[120];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf((i + 1) * 5);
		}
		mActivityPicker.setDisplayedValues(strings);
	}

	/**
	 * Index 0..47 is shown as half hours from 0.5 to 24.0. String.valueOf on a double gives labels
	 * such as "8.0" for index 15, and that label is what onClickOkButton sends.
	 */
	private void setupSleepPicker() {
		mSleepPicker.setDisplayedValues(null);
		mSleepPicker.setMaxValue(47);
		mSleepPicker.setMinValue(0);
		String[] strings = new String[48];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf((i + 1) * 0.5);
		}
		mSleepPicker.setDisplayedValues(strings);
	}

	/**
	 * Called by fragments to open the sheet for one goal type. It hides all pickers, records the
	 * type for onClickOkButton, sets the title and unit, restores the saved index and reveals the
	 * matching picker. An unknown type hides every picker and leaves the sheet's visibility as it
	 * was.
	 */
	public void ShowPicker(int nType) {
		mStepPicker.setVisibility(View.INVISIBLE);
		mDistancePicker.setVisibility(View.INVISIBLE);
		mCalPicker.setVisibility(View.INVISIBLE);
		mActivityPicker.setVisibility(View.INVISIBLE);
		mSleepPicker.setVisibility(View.INVISIBLE);

		type = nType;
		switch (nType) {
		case GoalFragment.TYPE_STEP:
			text_type.setText(getResources().getString(R.string.steps));
			text_unit.setText("");
			mStepPicker.setValue(nGoalPosition[0]);
			mStepPicker.setVisibility(View.VISIBLE);
			rl_picker.setVisibility(View.VISIBLE);
			break;
		case GoalFragment.TYPE_DISTANCE:
			text_type.setText(getResources().getString(R.string.distance));
			// The unit text follows the stored unit preference; any value other than METRIC reads
			// as miles.
			if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC) {
				text_unit.setText(getResources().getString(R.string.km));
			} else {
				text_unit.setText(getResources().getString(R.string.mile));
			}
			mDistancePicker.setValue(nGoalPosition[1]);
			mDistancePicker.setVisibility(View.VISIBLE);
			rl_picker.setVisibility(View.VISIBLE);
			break;
		case GoalFragment.TYPE_CALORIES:
			text_type.setText(getResources().getString(R.string.calories));
			text_unit.setText(getResources().getString(R.string.kcal));
			mCalPicker.setValue(nGoalPosition[2]);
			mCalPicker.setVisibility(View.VISIBLE);
			rl_picker.setVisibility(View.VISIBLE);
			break;
		case GoalFragment.TYPE_ACTIVITY:
			text_type.setText(getResources().getString(R.string.activity));
			text_unit.setText(getResources().getString(R.string.min));
			mActivityPicker.setVisibility(View.VISIBLE);
			mActivityPicker.setValue(nGoalPosition[3]);
			rl_picker.setVisibility(View.VISIBLE);
			break;
		case GoalFragment.TYPE_SLEEP:
			text_type.setText(getResources().getString(R.string.sleep));
			text_unit.setText(getResources().getString(R.string.hour));
			mSleepPicker.setValue(nGoalPosition[4]);
			mSleepPicker.setVisibility(View.VISIBLE);
			rl_picker.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Null-checked so it does nothing if called before init has looked up the sheet.
	 */
	public void ClosePicker() {
		if (rl_picker != null) {
			rl_picker.setVisibility(View.GONE);
		}
	}


	public void setPersonalAppList(List<Map<String, Object>> mPersonalAppList) {
		this.mPersonalAppList = mPersonalAppList;
	}

	/**
	 * Highlights the tab for index and swaps in its fragment. For reminders, the stored reminder
	 * group JSON decides: an empty string means none, otherwise the parsed group's data size
	 * chooses. A size above zero opens the edit list, and zero opens the add-type screen. Indexes
	 * outside 0..3 recolor every tab to normal and leave the content as is.
	 */
	private void SetFragment(int index) {
		ResetColor(index);
		switch (index) {
		case 0:
			changeFragment(new ActivityFragment());
			break;
		case 1:
			changeFragment(new GoalFragment());
			break;
		case 2:
			int count = 0;
			if (!MySharedPreferences.GetReminderListGroup().equals("")) {
				ReminderListGroup listGroup = ReminderListGroup.parse(MySharedPreferences.GetReminderListGroup());
				count = listGroup.data.size();
			}
			if (count > 0) {
				changeFragment(new MyReminderEditFragment());
			} else {
				changeFragment(new ReminderAddTypeFragment());
			}
			break;
		case 3:
			changeFragment(new SettingsFragment());
			break;
		default:
			break;
		}
	}

	/**
	 * Sets all four tabs to their normal icon and light gray text, then gives the chosen index its
	 * highlighted icon and darker text. Any other index leaves every tab normal. Views are looked
	 * up again on every call.
	 */
	public void ResetColor(int index) {
		ImageView img_activity = (ImageView) findViewById(R.id.img_activity);
		TextView text_activity = (TextView) findViewById(R.id.text_activity);
		ImageView img_reminders = (ImageView) findViewById(R.id.img_reminders);
		TextView tab_reminders = (TextView) findViewById(R.id.text_reminders);
		ImageView img_notifications = (ImageView) findViewById(R.id.img_notifications);
		TextView text_notifications = (TextView) findViewById(R.id.text_notifications);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		TextView text_settings = (TextView) findViewById(R.id.text_settings);

		img_activity.setImageResource(R.drawable.icon_dashboard_normal);
		text_activity.setTextColor(Color.parseColor("#c9c9ca"));
		img_notifications.setImageResource(R.drawable.goals_normal);
		text_notifications.setTextColor(Color.parseColor("#c9c9ca"));
		img_reminders.setImageResource(R.drawable.icon_reminders_normal);
		tab_reminders.setTextColor(Color.parseColor("#c9c9ca"));
		img_settings.setImageResource(R.drawable.icon_settings_normal);
		text_settings.setTextColor(Color.parseColor("#c9c9ca"));
		switch (index) {
		case 0:
			img_activity.setImageResource(R.drawable.icon_dashboard_light);
			text_activity.setTextColor(Color.parseColor("#727171"));
			break;
		case 1:
			img_notifications.setImageResource(R.drawable.goals_light);
			text_notifications.setTextColor(Color.parseColor("#727171"));
			break;
		case 2:
			img_reminders.setImageResource(R.drawable.icon_reminders_light);
			tab_reminders.setTextColor(Color.parseColor("#727171"));
			break;
		case 3:
			img_settings.setImageResource(R.drawable.icon_settings_light);
			text_settings.setTextColor(Color.parseColor("#727171"));
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the content frame with no animation and records the step on the back stack.
	 * commitAllowingStateLoss lets calls that arrive after state is saved proceed instead of
	 * throwing, such as calls from onActivityResult or a dialog button.
	 */
	protected void changeFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(0, 0, 0, 0);
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Back presses go to DoubleClickExitHelper, whose result is returned directly, so the
	 * superclass never sees the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mDoubleClickExit.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * check play store rating
	 */
	public void showRating() {
		// Start of the rating chain: Yes leads to the store prompt, No to the feedback prompt.
		// Every dialog in the chain is non-cancelable, so the user must pick a button.
		new AlertDialog.Builder(this).setMessage(R.string.enjoying_zeround2).setNegativeButton(R.string.enjoying_no, (dialog, which) -> showRatingFeedback()).setPositiveButton(R.string.enjoying_yes, (dialog, which) -> showRatingOnPlayStore()).setCancelable(false).create().show();
	}

	/**
	 * Both this and the feedback prompt end the same way. Yes opens the store listing; No records
	 * the rejection time so the prompt waits another day.
	 */
	private void showRatingOnPlayStore() {
		new AlertDialog.Builder(this).setMessage(R.string.rating_google_play).setNegativeButton(R.string.rating_no, (dialog, which) -> rejectRating()).setPositiveButton(R.string.rating_yes, (dialog, which) -> jumpToPlayStore()).setCancelable(false).create().show();
	}

	private void showRatingFeedback() {
		new AlertDialog.Builder(this).setMessage(R.string.rating_feedback).setNegativeButton(R.string.rating_no, (dialog, which) -> rejectRating()).setPositiveButton(R.string.rating_yes, (dialog, which) -> jumpToPlayStore()).setCancelable(false).create().show();
	}

	/**
	 * Opens the store app's listing for this package, falling back to the web listing when no
	 * activity handles the market URI. It then marks the app as rated, so needShowRating stays
	 * false from then on.
	 */
	private void jumpToPlayStore() {
		String appPackageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		MySharedPreferences.setIsRating(true);
	}

	/**
	 * Stores the rejection time. needShowRating stays false until 24 hours after it.
	 */
	private void rejectRating() {
		MySharedPreferences.updateRatingRejectTime();
	}

	/**
	 * Removing first keeps a single pending check; the next one runs 5000 ms later.
	 */
	private void checkShowRatingDelay() {
		mHandler.removeCallbacks(checkRatingRunnable);
		mHandler.postDelayed(checkRatingRunnable, 1000 * 5);
	}

	private void cancelShowRating() {
		mHandler.removeCallbacks(checkRatingRunnable);
	}

	/**
	 * Kept in a field so removeCallbacks can match the same instance that was posted earlier.
	 */
	Runnable checkRatingRunnable = () -> checkShowRating();

	/**
	 * Retries every 5 s while the watch is not available, there is no network, the app started
	 * under 60 s ago, or the email check is running. When needShowRating is false it stops without
	 * rescheduling. Only when every test passes does the prompt show, ending that scheduled chain.
	 */
	private void checkShowRating() {
		if (!needShowRating()) {
			Log.i(TAG, "not show rating");
		} else if (!WearableManager.getInstance().isAvailable()) {
			Log.i(TAG, "Watch not connect");
			checkShowRatingDelay();
		} else if (!ZeApplication.getInstance().isNetworkConnected()) {
			Log.i(TAG, "no network");
			checkShowRatingDelay();
		} else if (System.currentTimeMillis() - ZeApplication.getInstance().getAppStartTime() < 60 * 1000) {
			Log.i(TAG, "Open App less than 60s");
			checkShowRatingDelay();
		} else if (isCheckingEmail) {
			checkShowRatingDelay();
		} else {
			showRating();
		}
	}

	/**
	 * True only when the app is not yet rated, at least 24 hours have passed since first open, and
	 * at least 24 hours have passed since the last rejection. 24*3600*1000 is 86,400,000 ms,
	 * within int range. The logged figure converts elapsed ms to minutes, so 5,400,000 ms logs
	 * 90min.
	 */
	private boolean needShowRating() {
		boolean show = false;
		if (MySharedPreferences.isRating()) {
			Log.i(TAG, "Is already Rating");
		} else if (System.currentTimeMillis() - MySharedPreferences.getFirstOpenTime() < 24 * 3600 * 1000) {
			Log.i(TAG, "Not Enough Time: " + (System.currentTimeMillis() - MySharedPreferences.getFirstOpenTime()) / 1000 / 60 + "min");
		} else if (System.currentTimeMillis() - MySharedPreferences.getRatingRejectTime() < 24 * 3600 * 1000) {
			Log.i(TAG, "Reject Time: " + (System.currentTimeMillis() - MySharedPreferences.getRatingRejectTime()) / 1000 / 60 + "min");
		} else {
			show = true;
		}

		return show;
	}

	/**
	 * check account email status
	 */
	private void checkEmail() {
		// needEmailValidate allows this check once per calendar day. The last-launch date is
		// written either way, so a second resume on the same day skips it.
		if (needEmailValidate()) {
			// isCheckingEmail is cleared from the refreshToken and emailInfoRequest callbacks. The rating
			// prompt waits while it is set.
			isCheckingEmail = true;
			refreshToken();
		} else {
			isCheckingEmail = false;
		}
		MySharedPreferences.SetLastLaunchDate(DateToStringDay(Calendar.getInstance().getTime()));
	}

	/**
	 * Formats as yyyy-MM-dd in the default locale and time zone. This same string form is stored
	 * and later compared.
	 */
	private String DateToStringDay(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * Requires a logged-in user and no check already running. A missing last-launch date counts as
	 * due. Otherwise the stored date and today's date both go through the yyyy-MM-dd form before
	 * parsing, so the time of day drops out. The check is then due only once the stored day is
	 * earlier than today.
	 */
	private boolean needEmailValidate() {
		boolean needValidate = false;
		if (!MySharedPreferences.isUserLogin()) {
			// user not login
		} else if (isCheckingEmail) {
			// checking
		} else {
			String last_launch_date_str = MySharedPreferences.getLastLaunchDate();
			if (last_launch_date_str == null) {
				needValidate = true;
			} else {
				Date last_launch_date = DateUtil.DateStrToDate(last_launch_date_str);
				Date today = DateUtil.DateStrToDate(DateToStringDay(Calendar.getInstance().getTime()));
				if (last_launch_date.before(today)) {
					needValidate = true;
				}
			}
		}

		return needValidate;
	}

	/**
	 * Queries account info with the current token. A response that cannot be parsed, lacks
	 * context, or shows a validated email ends the check; an unvalidated email opens the email
	 * dialog chain. Errors also end the check. UI changes are posted to the main thread.
	 */
	private void emailInfoRequest() {
		showProgress();
		ZeHttpClient.getInstance().queryAccountInfo(MySharedPreferences.GetToken(), new ZeHttpClient.IZeHttpClientListener() {
			@Override
			public void onResponse(String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						AccountInfo accountInfo = AccountInfo.parse(response);
						if (accountInfo == null || accountInfo.context == null || accountInfo.context.email_validated) {
							isCheckingEmail = false;
						} else {
							showReceiveEmailDialog();
						}
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isCheckingEmail = false;
						dismissProgress();
					}
				});
			}
		});
	}

	/**
	 * Asks whether the user received the validation mail for the stored account. Yes resends it;
	 * No asks whether to change the address.
	 */
	private void showReceiveEmailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.email_validation_title));
		builder.setMessage(String.format(getResources().getString(R.string.email_validation_content), MySharedPreferences.GetAccount()));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				resendEmailRequest();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showChangeEmailAskDialog();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Asks the server to resend the validation mail. Success shows the address it went to; failure
	 * shows an error dialog.
	 */
	private void resendEmailRequest() {
		showProgress();
		ZeHttpClient.getInstance().resendEmail(MySharedPreferences.GetToken(), new ZeHttpClient.IZeHttpClientListener() {
			@Override
			public void onResponse(String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showResendEmailDialog(MySharedPreferences.GetAccount());
					}
				});
			}

			@Override
			public void onError(int code, String msg) {
				dismissProgress();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResendEmailErrorDialog();
					}
				});
			}
		});
	}

	/**
	 * Confirms the resent mail, formatting the stored address into the email_sent string.
	 */
	private void showResendEmailDialog(String email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getResources().getString(R.string.email_sent), email));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Only reports the resend failure and closes.
	 */
	private void showResendEmailErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.resend_email_error));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * No leads to the validation prompt, which offers resend or change again, so the user can
	 * cycle between these dialogs.
	 */
	private void showChangeEmailAskDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.email_validation_title));
		builder.setMessage(getResources().getString(R.string.email_change_ask));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showChangeEmailDialog();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showEmailValidationDialog();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Asks for a new address in an inline EditText with the email input type and 20 px margins.
	 */
	private void showChangeEmailDialog() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20, 20, 20, 20);
		input.setLayoutParams(lp);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.change_email));
		builder.setMessage(getResources().getString(R.string.enter_new_email));
		// The positive button gets a null listener here and a real one after show(), because the
		// buttons exist only once the dialog is shown. A listener set that way does not dismiss
		// the dialog, so an invalid address leaves it open and shows a toast.
		builder.setPositiveButton(getResources().getString(R.string.ok), null);
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showEmailValidationDialog();
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setView(input);
		dialog.show();
		// Only a valid address closes the dialog and sends the change request.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = input.getText().toString();
				if (isEmailValid(email)) {
					dialog.dismiss();
					changeEmailRequest(email);
				} else {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.eamil_check), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static boolean isEmailValid(String address) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = address.trim();
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * On success the new address becomes both the current and the last account, and the validation
	 * mail is resent to it. Failure shows an error dialog.
	 */
	private void changeEmailRequest(final String email) {
		showProgress();
		ZeHttpClient.getInstance().changeEmail(MySharedPreferences.GetToken(), email, new ZeHttpClient.IZeHttpClientListener() {
			@Override
			public void onResponse(String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						MySharedPreferences.SetAccount(email);
						MySharedPreferences.SetLastAccount(email);
						resendEmailRequest();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						showChangeEmailErrorDialog();
					}
				});
			}
		});
	}

	/**
	 * Only reports the change failure and closes.
	 */
	private void showChangeEmailErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.change_email_error));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Validate resends the mail to the stored address; Change reopens the address entry dialog.
	 */
	private void showEmailValidationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.email_validation_title));
		builder.setMessage(getResources().getString(R.string.validate_email_continue));
		builder.setPositiveButton(getResources().getString(R.string.validate_email), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				resendEmailRequest();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.change_email), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showChangeEmailDialog();
			}
		});
		builder.setCancelable(false);
		builder.create().show();

	}

	/**
	 * First step of the daily email check. A response with a non-empty token replaces the stored
	 * token and its time, then account info is queried. An unparsable or empty response, or an
	 * error, ends the check on the main thread.
	 */
	private void refreshToken() {
		ZeHttpClient.getInstance().refreshToken(MySharedPreferences.GetToken(), new ZeHttpClient.IZeHttpClientListener() {
			@Override
			public void onResponse(String response) {
				ZeLoginResponse zeLoginResponse = ZeLoginResponse.parse(response);
				if (zeLoginResponse != null && !TextUtils.isEmpty(zeLoginResponse.token)) {
					MySharedPreferences.SetToken(zeLoginResponse.token);
					MySharedPreferences.SetTokenTime(System.currentTimeMillis());
					emailInfoRequest();
				} else {
					runOnUiThread(() -> isCheckingEmail = false);
				}
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(() -> isCheckingEmail = false);
			}
		});
	}

	// Weather
	private WeatherService.WeatherUpdateListener weatherUpdateListener = new WeatherService.WeatherUpdateListener() {
		// Forwards each weather update on the main thread as two bus events under KEY_DATA, city
		// name first and weather info second. The listener is registered in onCreate and removed
		// in onDestroy.
		@Override
		public void onWeatherUpdate(String city, final WeatherInfo info) {
			runOnUiThread(() -> {
				MessageEvent messageCity = new MessageEvent(MessageEvent.MSG_ID_SET_CITY_NAME);
				messageCity.putString("KEY_DATA", city);
				EventBusManager.postMsgEvent(messageCity);
				MessageEvent messageWeather = new MessageEvent(MessageEvent.MSG_ID_SET_WEATHER_INFO);
				messageWeather.putSerializable("KEY_DATA", info);
				EventBusManager.postMsgEvent(messageWeather);

			});
		}

		// Refresh failures post nothing.
		@Override
		public void onRefreshWeatherFail() {
		}
	};

	// Reconnects the remembered watch every 5s; once connected, refreshes the weather
	private Runnable runConnectWGatt = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Reconnect W " + WearableManager.getInstance().getLERemoteDevice());
			// With a remembered device, runs alternate between two phases. The announce phase
			// posts MSG_ID_DEV_CONNECT with the device and reschedules in 5000 ms. The next run
			// refreshes weather if the watch is now available, resets isGatt and does not
			// reschedule, so the loop ends. Without a device it keeps polling every 5000 ms.
			// Example: resume at t=0, announce at 100 ms, weather refresh at 5100 ms.
			if(WearableManager.getInstance().getLERemoteDevice() != null) {
				if(isGatt) {
					if (WearableManager.getInstance().isAvailable()) {
						WeatherService.getInstance().refreshWeather();
					}
					isGatt = false;
				} else {
					isGatt = true;
					MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DEV_CONNECT);
					messageEvent.putParcelable("KEY_DATA", WearableManager.getInstance().getLERemoteDevice());
					EventBusManager.postMsgEvent(messageEvent);
					mHandler.postDelayed(runConnectWGatt, 5000);
				}
			} else {
				isGatt = false;
				mHandler.postDelayed(runConnectWGatt, 5000);
			}
		}
	};
}

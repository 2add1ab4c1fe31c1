/*
 * Lets the user choose a birth date on three NumberPicker wheels (day, month, year), either during
 * a step-by-step profile flow or from settings. init reads the ProfileInfo and the settings flag
 * from the arguments, sets up the wheels, and loads the stored date or a default. The month and
 * year listeners call fixDayRange so the day wheel always matches the chosen month and year. On
 * leaving, the date is written into ProfileInfo as "year-month-day", which is passed to the next
 * fragment. That fragment replaces this one in R.id.content_frame.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.client.json.ProfileInfo;

import java.util.Calendar;

/**
 * The Class BirthdayFragment.
 */
public class BirthdayFragment extends BaseFragment implements
		View.OnClickListener {

	/** The profile info. */
	private ProfileInfo profileInfo = null;
	
	/** The picker left. */
	private NumberPicker mPickerLeft = null;
	
	/** The picker. */
	private NumberPicker mPicker = null;
	
	/** The picker right. */
	private NumberPicker mPickerRight = null;
	/**
	 * Subscript 0: date subscript 1: month subscript 2: year
	 */
	private int[] nBirthday = { 0, 0, 0 };
	/** The str month. */
	private String[] strMonth = null;

	/** The isFromsetting. */
	private boolean isFromsetting = false;

	/** The picker listener left. */
	private NumberPicker.OnValueChangeListener mPickerListenerLeft = new NumberPicker.OnValueChangeListener() {

		// Only restyles the day wheel's text field after a change; the day itself does not affect
		// the other wheels.
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// This cast assumes the NumberPicker's first child is its input EditText; the
			// transparent highlight and hidden cursor keep it looking like plain text.
			EditText et = (EditText) mPickerLeft.getChildAt(0);
			et.setHighlightColor(Color.parseColor("#00000000"));
			et.setCursorVisible(false);
			et.setVisibility(View.VISIBLE);
			et.setTextSize(18);
			mPickerLeft.invalidate();
		}
	};

	/** The picker listener. */
	private NumberPicker.OnValueChangeListener mPickerListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			EditText et = (EditText) mPicker.getChildAt(0);
			et.setHighlightColor(Color.parseColor("#00000000"));
			et.setCursorVisible(false);
			et.setVisibility(View.VISIBLE);
			et.setTextSize(18);
			mPicker.invalidate();
			// The month wheel's value is a Calendar month constant (0 to 11), so newVal goes
			// straight into fixDayRange as the month, and the year is read from the right wheel.
			fixDayRange(mPickerRight.getValue(), newVal);
		}
	};

	/** The picker listener right. */
	private NumberPicker.OnValueChangeListener mPickerListenerRight = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			EditText et = (EditText) mPickerRight.getChildAt(0);
			et.setHighlightColor(Color.parseColor("#00000000"));
			et.setCursorVisible(false);
			et.setVisibility(View.VISIBLE);
			et.setTextSize(18);
			mPickerRight.invalidate();
			// Here newVal is the year, paired with the current month, so changing the year can
			// switch February between 28 and 29 days.
			fixDayRange(newVal, mPicker.getValue());
		}
	};

	/**
	 * Fix day range.
	 *
	 * @param year the year
	 * @param month the month
	 */
	private void fixDayRange(int year, int month) {
		// Sets the day wheel's range to the number of days in the month; NumberPicker clamps its
		// current value into the new range, so 31 becomes 30 when April is chosen.
		switch (month) {
		case Calendar.JANUARY:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		case Calendar.FEBRUARY:
			mPickerLeft.setMinValue(1);
			// Gregorian leap-year rule: 2000 gives 29 (divisible by 400), 1900 gives 28 (divisible
			// by 100 but not 400), and 2024 gives 29.
			if (((year % 400 == 0) || (year % 4 == 0) && ((year % 100 != 0)))) {
				mPickerLeft.setMaxValue(29);
			} else {
				mPickerLeft.setMaxValue(28);
			}
			break;
		case Calendar.MARCH:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		case Calendar.APRIL:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(30);
			break;
		case Calendar.MAY:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		case Calendar.JUNE:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(30);
			break;
		case Calendar.JULY:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		case Calendar.AUGUST:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		case Calendar.SEPTEMBER:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(30);
			break;
		case Calendar.OCTOBER:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		case Calendar.NOVEMBER:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(30);
			break;
		case Calendar.DECEMBER:
			mPickerLeft.setMinValue(1);
			mPickerLeft.setMaxValue(31);
			break;
		// Values outside 0 to 11 leave the day range unchanged.
		default:
			break;
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newLayout = inflater.inflate(R.layout.fragment_birthday,
				container, false);

		init(newLayout);
		return newLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and hold focus, or it would not receive the Back key
		// events handled below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bRet = true;
				// Handles only the key release, so one Back press triggers onClickBackButton once
				// rather than on both down and up; returning false passes every other key on.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						onClickBackButton();
						break;

					default:
						bRet = false;
						break;
					}
				} else {
					bRet = false;
				}
				return bRet;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onClickBackButton();
			break;
		case R.id.btn_next:
			// From settings, the next button is labelled Save, and saving goes through
			// onClickBackButton, which stores the date and returns to the profile screen.
			if (isFromsetting) {
				onClickBackButton();
			} else {
				onClickNextButton();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On click back button.
	 */
	private void onClickBackButton() {
		// In settings mode, Back saves the wheel values; in the profile flow, Back clears the date
		// and returns to the gender step.
		if (isFromsetting) {
			nBirthday[0] = mPickerLeft.getValue();
			nBirthday[1] = mPicker.getValue();
			nBirthday[2] = mPickerRight.getValue();
			// The month wheel is zero-based, so 1 is added: 30 November 1980 is stored as
			// "1980-11-30". Parts are not zero-padded, so 5 March 1990 becomes "1990-3-5".
			profileInfo.dateOfBirth = nBirthday[2] + "-" + (nBirthday[1] + 1)
					+ "-" + nBirthday[0];
			Bundle bundle = new Bundle();
			bundle.putSerializable("profileInfo", profileInfo);
			ProfileFragment profileFragment = new ProfileFragment();
			profileFragment.setArguments(bundle);
			changeFragment(profileFragment);
		} else {
			profileInfo.dateOfBirth = "";
			Bundle bundle = new Bundle();
			bundle.putSerializable("profileInfo", profileInfo);
			GenderFragment genderFragment = new GenderFragment();
			genderFragment.setArguments(bundle);
			changeFragment(genderFragment);
		}

	}

	/**
	 * On click next button.
	 */
	private void onClickNextButton() {
		// The wheel values are copied into nBirthday, then formatted the same way as in
		// onClickBackButton before moving on to the weight step.
		nBirthday[0] = mPickerLeft.getValue();
		nBirthday[1] = mPicker.getValue();
		nBirthday[2] = mPickerRight.getValue();
		profileInfo.dateOfBirth = nBirthday[2] + "-" + (nBirthday[1] + 1) + "-"
				+ nBirthday[0];
		Bundle bundle = new Bundle();
		bundle.putSerializable("profileInfo", profileInfo);
		WeightFragment weightFragment = new WeightFragment();
		weightFragment.setArguments(bundle);
		changeFragment(weightFragment);
	}

	/**
	 * Inits the.
	 *
	 * @param newLayout the new layout
	 */
	private void init(View newLayout) {
		// The arguments must carry a ProfileInfo under "profileInfo"; later steps read its
		// dateOfBirth and write back to it.
		profileInfo = (ProfileInfo) getArguments().getSerializable(
				"profileInfo");
		if (getArguments().getBoolean("KEY_DATA")) {
			isFromsetting = true;
		}

		// The order must match the month wheel's values 0 to 11, because these strings replace the
		// numbers shown on that wheel.
		strMonth = new String[] { getResources().getString(R.string.january),
				getResources().getString(R.string.february),
				getResources().getString(R.string.march),
				getResources().getString(R.string.april),
				getResources().getString(R.string.may),
				getResources().getString(R.string.june),
				getResources().getString(R.string.july),
				getResources().getString(R.string.august),
				getResources().getString(R.string.september),
				getResources().getString(R.string.october),
				getResources().getString(R.string.november),
				getResources().getString(R.string.december) };

		ImageButton btn_back = (ImageButton) newLayout
				.findViewById(R.id.btn_back);
		TextView btn_next = (TextView) newLayout.findViewById(R.id.btn_next);
		if (isFromsetting) {
			btn_next.setText(getString(R.string.save));
		}
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		// initPick must run first so the three picker fields are set before initPickData gives
		// them ranges and values.
		initPick(newLayout);
		initPickData(profileInfo.dateOfBirth);
	}

	/**
	 * Inits the pick.
	 *
	 * @param newLayout the new layout
	 */
	private void initPick(View newLayout) {
		mPickerLeft = (NumberPicker) newLayout.findViewById(R.id.picker_left);
		// Blocking descendant focus stops the wheels' text fields from taking keyboard input, so
		// values change only by scrolling.
		mPickerLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPickerLeft.setWrapSelectorWheel(false);
		mPickerLeft.setOnValueChangedListener(mPickerListenerLeft);

		EditText et = (EditText) mPickerLeft.getChildAt(0);
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);

		mPicker = (NumberPicker) newLayout.findViewById(R.id.picker);
		// The month wheel gets the same text-field styling as the day wheel; the year wheel is
		// left at its defaults.
		mPicker.setClickable(false);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setWrapSelectorWheel(false);
		mPicker.setOnValueChangedListener(mPickerListener);
		EditText mEt = (EditText) mPicker.getChildAt(0);
		mEt.setHighlightColor(Color.parseColor("#00000000"));
		mEt.setCursorVisible(false);
		mEt.setVisibility(View.VISIBLE);

		mPickerRight = (NumberPicker) newLayout
				.findViewById(R.id.picker_right);
		mPickerRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPickerRight.setWrapSelectorWheel(false);
		mPickerRight.setOnValueChangedListener(mPickerListenerRight);
	}

	/**
	 * Inits the pick data.
	 *
	 * @param birth the birth
	 */
	private void initPickData(String birth) {
		// Used when no date is stored yet: the wheels open on 30 November 1980.
		int nDate = 30;
		int nMonth = Calendar.NOVEMBER;
		int nYear = 1980;

		// A stored date is parsed by DateUtil, and Calendar turns it into a day, a zero-based
		// month and a year.
		if (!TextUtils.isEmpty(birth)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateUtil.DateStrToDate(birth));
			nDate = calendar.get(Calendar.DATE);
			nMonth = calendar.get(Calendar.MONTH);
			nYear = calendar.get(Calendar.YEAR);
		}

		// Ranges are set before values; the day wheel starts at 1 to 31 and is narrowed at the
		// end.
		mPickerLeft.setMinValue(1);
		mPickerLeft.setMaxValue(31);
		mPickerLeft.setValue(nBirthday[0]);
		mPickerLeft.setValue(nDate);

		mPicker.setMinValue(Calendar.JANUARY);
		mPicker.setMaxValue(Calendar.DECEMBER);
		mPicker.setValue(nBirthday[1]);
		// setDisplayedValues needs one label for each value in the range; 0 to 11 gives exactly
		// the twelve month names.
		mPicker.setDisplayedValues(strMonth);
		mPicker.setValue(nMonth);

		EditText et = (EditText) mPicker.getChildAt(0);
		et.setHighlightColor(Color.parseColor("#00000000"));
		et.setCursorVisible(false);
		et.setVisibility(View.VISIBLE);
		et.setTextSize(18);

		Calendar calendar = Calendar.getInstance();

		// Years run from 1900 through the current year, so a future year cannot be picked.
		mPickerRight.setMinValue(1900);
		mPickerRight.setMaxValue(calendar.get(Calendar.YEAR));
		mPickerRight.setValue(nBirthday[2]);
		mPickerRight.setValue(nYear);

		// Narrows the day range to the starting month; for example, a stored February date in 1999
		// caps the day wheel at 28.
		fixDayRange(mPickerRight.getValue(), mPicker.getValue());
	}

	@Override
	protected void changeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
		// No back stack entry is added, so the Back key is handled by the onResume key listener
		// rather than by the FragmentManager.
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();
	}
}

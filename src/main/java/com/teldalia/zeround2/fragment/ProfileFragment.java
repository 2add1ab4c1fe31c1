/*
 * Shows and edits the signed-in user's profile, holding it in one ProfileInfo that comes from the
 * fragment arguments, from stored JSON, or from unit-based defaults. Tapping gender, birthday,
 * weight, height or country replaces this fragment with a chooser fragment that gets the same
 * ProfileInfo in its arguments. Save copies the nickname in, stores the profile locally and posts
 * unit, height/weight and gender/birth events. It then starts three uploads whose callbacks count
 * down saveCount on the UI thread; the page returns to settings only after all three report and
 * none failed. Unit-change events convert weight and height in place, and changing the email first
 * needs the password to be entered again.
 */
package com.teldalia.zeround2.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ClientInfo;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.client.json.SelfDetailInfo;
import com.teldalia.zeround2.client.json.ZeLoginResponse;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Description: 个人资料界面
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener
{
    private final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Avatar image file: read as a display fallback when the application holds no bitmap, and
     * uploaded on save if it exists.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/" +
                                  "photo.jpg";

    private View                email_item      = null;
    private ImageView           img_head        = null;
    private EditText            edit_name       = null;
    private EditText            edit_first_name = null;
    private EditText            edit_last_name  = null;
    private TextView            edit_email      = null;
    private TextView            text_password   = null;
    private TextView            text_gender     = null;
    private TextView            text_birthday   = null;
    private TextView            text_weight     = null;
    private TextView            text_height     = null;
    private TextView            text_country    = null;
    /**
     * strCountry and strCountryKey are parallel arrays: the label at index i belongs to the server
     * key at index i.
     */
    private String[]            strCountry      = null;
    private String[]            strCountryKey   = null;
    /**
     * strGender has two display labels while strGenderKey has four server keys, so ProfileData can
     * only show the male or the female label.
     */
    private String[]            strGender       = null;
    private String[]            strGenderKey    = null;
    /**
     * BTProtocolConst.Gender value chosen in ProfileData from the gender key; save() stores it and
     * posts it.
     */
    private int                 gender          = 0;
    /**
     * Index into strCountry for the shown country; it keeps its old value (initially 0) when the
     * stored key matches no entry.
     */
    private int                 country         = 0;
    /**
     * Day, zero-based month and year, filled by ProfileData when dateOfBirth parses as yyyy-MM-dd.
     */
    private int[]               nBirthday       = new int[] { 0, 0, 0 };
    /**
     * Model shared by display, unit switching, chooser bundles, local save and upload.
     */
    private ProfileInfo         mProfileInfo;

    /**
     * saveCount is the number of uploads still to report, and hasSaveError records whether any of
     * them failed; both are reset by startNetSave and changed only inside finishSave's UI-thread
     * block.
     */
    int                         saveCount       = 0;
    boolean                     hasSaveError    = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View newLayout = inflater.inflate(R.layout.fragment_profile, container, false);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        init(newLayout);

        return newLayout;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration lasts from onStart to onStop, so unit-change events reach onEventMainThread
        // only while the fragment is started.
        EventBusManager.register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The back-key listener and focus are set again on every resume, because a view that has
        // lost focus gets no key events.
        getFocus();
    }

    @Override
    public void onClick(View v)
    {
        // Each listed view id leads to one action; navigation replaces this fragment through
        // changeFragment and adds nothing to the back stack.
        switch (v.getId())
        {
            case R.id.btn_back:
                changeFragment(new SettingsFragment());
                break;
            case R.id.btn_save:
                onClickSaveButton();
                break;
            case R.id.email_item:
                onClickEmailItem();
                break;
            case R.id.img_head: // 更换用户头像
                changeFragment(new AvatarFragment());
                break;
            case R.id.text_password: // 更改密码
                changeFragment(new ResetPasswordFragment());
                break;
            case R.id.text_gender: // 更改性别
                onClickGenderText();
                break;
            case R.id.text_birthday: // 修改生日
                onClickBirthdayText();
                break;
            case R.id.text_weight:// 更改体重
                onClickWeightText();
                break;
            case R.id.text_height:
                onClickHeightText();
                break;
            case R.id.text_country:
                onClickCountryText();
                break;
        }
    }

    private void onClickEmailItem()
    {
        showAuthDialog();

    }

    //Show Country Choose Fragment
    private void onClickCountryText()
    {
        // Every chooser gets the same two arguments; init reads "profileInfo" back whenever this
        // fragment is created with arguments. The nickname typed into edit_name goes into
        // mProfileInfo only on save, so it is not part of this bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_DATA", true);
        bundle.putSerializable("profileInfo", mProfileInfo);
        CountryFragment countryFragment = new CountryFragment();
        countryFragment.setArguments(bundle);
        changeFragment(countryFragment);
    }

    //Show Height Choose Fragment
    private void onClickHeightText()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_DATA", true);
        bundle.putSerializable("profileInfo", mProfileInfo);
        HeightFragment heightFragment = new HeightFragment();
        heightFragment.setArguments(bundle);
        changeFragment(heightFragment);
    }

    //Show Weight Choose Fragment
    private void onClickWeightText()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_DATA", true);
        bundle.putSerializable("profileInfo", mProfileInfo);
        WeightFragment weightFragment = new WeightFragment();
        weightFragment.setArguments(bundle);
        changeFragment(weightFragment);
    }

    //Show Birthday Choose Fragment
    private void onClickBirthdayText()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_DATA", true);
        bundle.putSerializable("profileInfo", mProfileInfo);
        BirthdayFragment birthdayFragment = new BirthdayFragment();
        birthdayFragment.setArguments(bundle);
        changeFragment(birthdayFragment);
    }

    //Show Gender Choose Fragment
    private void onClickGenderText()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_DATA", true);
        bundle.putSerializable("profileInfo", mProfileInfo);
        GenderFragment genderFragment = new GenderFragment();
        genderFragment.setArguments(bundle);
        changeFragment(genderFragment);
    }

    //Save all changes locally and online
    private void onClickSaveButton()
    {
        // The nickname is required; if it is empty, a toast is shown and nothing is stored or
        // uploaded.
        if (TextUtils.isEmpty(edit_name.getText().toString()))
        {
            Toast.makeText(getActivity(), getString(R.string.Necessary_info), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The nickname must be copied before save() and startNetSave(), so both the stored
            // JSON and the upload carry it.
            mProfileInfo.nickname = edit_name.getText().toString();
            save();
            startNetSave();
        }
    }

    public void onEventMainThread(MessageEvent eventMessage)
    {
        // Only MSG_ID_UNIT_TYPE_CHANGE is handled; KEY_DATA is read with true as the second
        // argument.
        switch (eventMessage.getMessageId())
        {
            case MessageEvent.MSG_ID_UNIT_TYPE_CHANGE:
            {
                boolean isMetric = eventMessage.getBoolean("KEY_DATA", true);
                switchUnit(isMetric);
                break;
            }
        }
    }

    private boolean isMetric()
    {
        // The unit system is judged by heightUnit alone; switchUnit and the default branch of init
        // always set both units together.
        return mProfileInfo.heightUnit.equals("METRIC");
    }

    /**
     * Converts only when the requested system differs from the current one, so a repeated event
     * for the same system does not convert twice; both labels are refreshed in every case.
     */
    private void switchUnit(boolean isMetric)
    {
        // imperial -> metric
        if (isMetric && !isMetric())
        {
            mProfileInfo.weight = UnitChangeUtils.lbsToKg(mProfileInfo.weight);
            mProfileInfo.height = UnitChangeUtils.feetToCm(mProfileInfo.height);
            mProfileInfo.weightUnit = "METRIC";
            mProfileInfo.heightUnit = "METRIC";
        }
        // metric -> imperial
        else if (!isMetric && isMetric())
        {
            mProfileInfo.weight = UnitChangeUtils.kgToLbs(mProfileInfo.weight);
            mProfileInfo.height = UnitChangeUtils.cmToFeet(mProfileInfo.height);
            mProfileInfo.weightUnit = "IMPERIAL";
            mProfileInfo.heightUnit = "IMPERIAL";

        }
        updateWeightUI();
        updateHeightUI();
    }

    private void init(View newLayout)
    {
        // A gender key is not found by index lookup: ProfileData shows the male label for "MALE"
        // and the female label for any other key.
        strGender = new String[] { getResources().getString(R.string.male),
                getResources().getString(R.string.female) };
        // 性别列表，对应服务器key，0代表男，1代表女，2代表其它
        strGenderKey = new String[] { "MALE", "FEMALE", "OTHER", "NOTTOSAY" };

        strCountry = getResources().getStringArray(R.array.countries_array);
        strCountryKey = getResources().getStringArray(R.array.countries_key_array);

        // Source order: fragment arguments, then the stored profile JSON, then defaults. In the
        // imperial default, height is 67/12 = 5.583 feet, which updateHeightUI shows as 5'7''.
        String strProfileInJsonString = MySharedPreferences.GetProfile();
        if (getArguments() != null)
        {
            mProfileInfo = (ProfileInfo) getArguments().getSerializable("profileInfo");
        }
        else if (!TextUtils.isEmpty(strProfileInJsonString))
        {
            mProfileInfo = ProfileInfo.parse(strProfileInJsonString);
        }
        else
        {
            mProfileInfo = new ProfileInfo();
            mProfileInfo.aboutMe = "";
            mProfileInfo.city = "";
            mProfileInfo.state = "";
            mProfileInfo.gender = strGenderKey[0];
            if (MySharedPreferences.GetUnitType() == BTProtocolConst.Unit.METRIC)
            {
                mProfileInfo.weightUnit = "METRIC";
                mProfileInfo.heightUnit = "METRIC";
                mProfileInfo.height = 170.0f;
                mProfileInfo.weight = 60.0f;
            }
            else
            {
                mProfileInfo.weightUnit = "IMPERIAL";
                mProfileInfo.heightUnit = "IMPERIAL";
                mProfileInfo.height = 67.f / 12.f;
                mProfileInfo.weight = 120.f;

            }
        }

        // Metric values are rounded to whole numbers by formatting with "%.0f" and parsing again;
        // Locale.US keeps a '.' that Float.valueOf accepts. For example, 170.6 becomes "171" and
        // then 171.0. Imperial height keeps its fraction of a foot.
        if (mProfileInfo.heightUnit.equals("METRIC"))
        {
            mProfileInfo.height = Float.valueOf(String.format(Locale.US, "%.0f", mProfileInfo.height));
            mProfileInfo.weight = Float.valueOf(String.format(Locale.US, "%.0f", mProfileInfo.weight));
        }

        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        Button btn_save = (Button) newLayout.findViewById(R.id.btn_save);

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((float)
                MySharedPreferences.GetDevHeight() * 0.55f));
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        img_head = (ImageView) newLayout.findViewById(R.id.img_head);
        edit_name = (EditText) newLayout.findViewById(R.id.edit_name);
        edit_first_name = (EditText) newLayout.findViewById(R.id.first_name);
        edit_last_name = (EditText) newLayout.findViewById(R.id.last_name);
        edit_email = (TextView) newLayout.findViewById(R.id.edit_email);
        text_password = (TextView) newLayout.findViewById(R.id.text_password);
        text_gender = (TextView) newLayout.findViewById(R.id.text_gender);
        text_birthday = (TextView) newLayout.findViewById(R.id.text_birthday);
        text_weight = (TextView) newLayout.findViewById(R.id.text_weight);
        text_height = (TextView) newLayout.findViewById(R.id.text_height);
        text_country = (TextView) newLayout.findViewById(R.id.text_country);
        email_item = (View) newLayout.findViewById(R.id.email_item);
        // ProfileData writes into the views, so it must run after every findViewById above.
        ProfileData();

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        img_head.setOnClickListener(this);
        text_password.setOnClickListener(this);
        // 性别选择对话框
        text_gender.setOnClickListener(this);
        // 选择生日对话框
        text_birthday.setOnClickListener(this);
        // 选择体重
        text_weight.setOnClickListener(this);
        // 选择身高
        text_height.setOnClickListener(this);
        // 选择国家
        text_country.setOnClickListener(this);

        email_item.setOnClickListener(this);
        // Fetches the account details asynchronously; on success its callback overwrites the names
        // and email that ProfileData filled from the cache.
        getDetailSelf(MySharedPreferences.GetToken());
    }

    private void updateWeightUI()
    {
        // Weight is shown as a whole number with its unit label, for example 60.4 becomes "60 kg"
        // and 132.7 becomes "133 lbs".
        if (mProfileInfo.weightUnit.equals("METRIC"))
        {
            String userWeight = String.format(Locale.US, "%.0f", mProfileInfo.weight)
                    + " "
                    + getResources().getString(R.string.kg);
            text_weight.setText(userWeight);
        }
        else
        {
            String userWeight = String.format(Locale.US, "%.0f", mProfileInfo.weight)
                    + " "
                    + getResources().getString(R.string.lbs);
            text_weight.setText(userWeight);
        }
    }

    private void updateHeightUI()
    {
        // Metric height is shown as whole centimetres, for example 171.0 becomes "171 cm".
        if (mProfileInfo.heightUnit.equals("METRIC"))
        {

            String userHeight = String.format(Locale.US, "%.0f", mProfileInfo.height)
                    + " "
                    + getResources().getString(R.string.cm);
            text_height.setText(userHeight);
        }
        else
        {
            // Imperial height is held as feet with a fraction. It is rounded to whole inches and
            // shown as feet and inches, for example 5.5 gives 5'6'' and 5.97 gives 6'0''.
            int totalInches = Math.round(mProfileInfo.height * 12.0f);
            int intHeght = totalInches / 12;
            String userHeight = intHeght
                    + "'"
                    + (totalInches % 12)
                    + "'' "
                    + getResources().getString(R.string.ft);
            text_height.setText(userHeight);
        }
    }

    // 设置个人资料
    private void ProfileData()
    {
        // Fills every field from mProfileInfo, from the cached SelfDetailInfo, which may be
        // absent, and from the last stored account name used as the email.
        edit_name.setText(mProfileInfo.nickname);

        SelfDetailInfo selfDetailInfo = MySharedPreferences.GetSelfDetailInfo();
        if (selfDetailInfo != null)
        {
            edit_first_name.setText(selfDetailInfo.first_name);
            edit_last_name.setText(selfDetailInfo.last_name);

        }
        edit_email.setText(MySharedPreferences.GetLastAccount());

        // 性别key如 "MALE", "FEMALE", "OTHER"
        if (mProfileInfo.gender.equals(strGenderKey[0]))
        {
            text_gender.setText(strGender[0]);
            gender = BTProtocolConst.Gender.MALE;
        }
        else
        {
            text_gender.setText(strGender[1]);
            gender = BTProtocolConst.Gender.FEMALE;
        }
        // ------------------------------
        // 日期

        String birthday = "";
        // The outer catch logs any exception, for example from a null dateOfBirth, and the
        // birthday label is then left empty.
        try
        {
            // A '-' after the first character means the date is read as yyyy-MM-dd; otherwise the
            // raw string is shown. For example, "1990-05-20" gives nBirthday {20, 4, 1990},
            // because Calendar.MONTH counts from 0, and the default pattern shows "20 May 1990" in
            // an English locale.
            if (mProfileInfo.dateOfBirth.indexOf("-") > 0)
            {
                final Calendar c = Calendar.getInstance();

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                Date curDate = null;
                try
                {
                    curDate = formatter.parse(mProfileInfo.dateOfBirth);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }

                c.setTime(curDate);

                nBirthday[0] = c.get(Calendar.DAY_OF_MONTH);// 日
                nBirthday[1] = c.get(Calendar.MONTH);// 月
                nBirthday[2] = c.get(Calendar.YEAR);// 年

                SimpleDateFormat mSimpleDateFormat = null;
                // The display pattern depends on getDateFormatType; MMM uses the default locale's
                // short month names.
                switch (getDateFormatType())
                {
                    case DATE_FORMAT_ASIA:
                        mSimpleDateFormat = new SimpleDateFormat("yyyy年 MMM dd日");
                        break;
                    case DATE_FORMAT_EUROPE:
                        mSimpleDateFormat = new SimpleDateFormat("MMM dd yyyy");
                        break;
                    default:
                        mSimpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                        break;

                }
                birthday = mSimpleDateFormat.format(c.getTime());
            }
            else
            {
                birthday = mProfileInfo.dateOfBirth;
            }
        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        text_birthday.setText(birthday);
        updateWeightUI();
        updateHeightUI();

        // An empty country key shows the generic "country" label. Otherwise the linear search
        // picks the matching index, and the last match wins if keys repeat.
        if (TextUtils.isEmpty(mProfileInfo.country))
        {
            text_country.setText(getResources().getString(R.string.country));
        }
        else
        {
            for (int i = 0; i < strCountryKey.length; i++)
            {
                if (mProfileInfo.country.equals(strCountryKey[i]))
                    country = i;
            }
            text_country.setText(strCountry[country]);
        }

        // The avatar comes from the bitmap held by the application if present, else from
        // PHOTO_PATH; either image is clipped to a circle before display. With neither, the
        // layout's own image stays.
        if (ZeApplication.getInstance().getBitmapPhoto() != null)
        {
            img_head.setImageBitmap(getRoundedShape(ZeApplication.getInstance().getBitmapPhoto()));
        }
        else
        {
            final File file = FileChooser.createFileObjFromPath(PHOTO_PATH);
            if (file.exists())
            {
                Drawable cropImage = Drawable.createFromPath(file.getAbsolutePath());
                if (cropImage != null && ((BitmapDrawable) cropImage).getBitmap() != null)
                {
                    Bitmap cropImage1 = ((BitmapDrawable) cropImage).getBitmap();
                    img_head.setImageBitmap(getRoundedShape(cropImage1));
                }
            }
        }
    }

    @Override
    protected void changeFragment(Fragment targetFragment)
    {
        // Replaces whatever is in content_frame, with no animations and no back-stack entry.
        // commitAllowingStateLoss lets network callbacks navigate even after the activity has
        // saved its state.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, targetFragment);
        transaction.commitAllowingStateLoss();
    }

    // Show ProfileInfo Photo to Round
    @Override
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage)
    {
        // Draws the source into a bitmap of the same size, clipped to a circle centred on the
        // image with radius half the shorter side minus 3 px. A 200x100 image gives centre (99.5,
        // 49.5) and radius 47. A new bitmap starts transparent, so pixels outside the circle stay
        // clear; ARGB_4444 keeps alpha at 4 bits per channel.
        int targetHeight = scaleBitmapImage.getHeight();
        int targetWidth = scaleBitmapImage.getWidth();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                                                  targetHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                       ((float) targetHeight - 1) / 2,
                       (Math.min(((float) targetWidth), ((float) targetHeight)) / 2) - 3,
                       Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                          new Rect(0, 0, sourceBitmap.getWidth(),
                                   sourceBitmap.getHeight()),
                          new Rect(0, 0, targetWidth,
                                   targetHeight), null);
        return targetBitmap;
    }

    private void getDetailSelf(String access_token)
    {
        // uploadDetailSelf is called with null details, and the response is read as the account's
        // current details. Views are updated and the cache stored on the UI thread. On error the
        // cached values stay shown.
        ZeHttpClient.getInstance().uploadDetailSelf(access_token, null, new ZeHttpClient.IZeHttpClientListener()
        {
            @Override
            public void onResponse(final String response)
            {
                final SelfDetailInfo selfDetailInfo = SelfDetailInfo.parse(response);
                runOnUiThread(() -> {
                    edit_first_name.setText(selfDetailInfo.first_name);
                    edit_last_name.setText(selfDetailInfo.last_name);
                    edit_email.setText(selfDetailInfo.email);
                    MySharedPreferences.SetSelfDetailInfo(selfDetailInfo);
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {

            }
        });
    }

    private void uploadDetailSelf(String access_token)
    {
        // The body is built from the current locale, the default time-zone ID, the two name fields
        // and the USER role. Each outcome reports once through finishSave, as one of the three
        // uploads counted by startNetSave.
        SelfDetailInfo selfDetailInfo = new SelfDetailInfo();
        selfDetailInfo.locale = getResources().getConfiguration().locale.toString();
        selfDetailInfo.tz = TimeZone.getDefault().getID();
        selfDetailInfo.first_name = edit_first_name.getText().toString();
        selfDetailInfo.last_name = edit_last_name.getText().toString();
        selfDetailInfo.role = ZeHttpClient.ROLE_TYPE.USER.toString();
        ZeHttpClient.getInstance().uploadDetailSelf(access_token, selfDetailInfo, new ZeHttpClient.IZeHttpClientListener()
        {
            @Override
            public void onResponse(String response)
            {
                finishSave(false, null);

            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                Log.d(TAG, "onError : " + errorMessage);
                finishSave(true, errorMessage);
            }
        });
    }

    private void uploadUserThumbnail()
    {
        // When no avatar file exists, success is reported at once, so saveCount still reaches
        // zero.
        final File file = new File(PHOTO_PATH);
        if (!file.exists())
        {
            finishSave(false, null);
        }
        else
        {
            ZeHttpClient.getInstance().uploadUserThumbnail(MySharedPreferences.GetToken(), PHOTO_PATH,
                                                           new ZeHttpClient.IZeHttpClientListener()
                                                           {
                                                               @Override
                                                               public void onError(int errorCode, String errorMessage)
                                                               {
                                                                   Log.w(TAG, "onFailure: " + "Call " +
                                                                         errorMessage);
                                                                   finishSave(true, errorMessage);

                                                               }

                                                               @Override
                                                               public void onResponse(String response)
                                                               {
                                                                   finishSave(false, null);
                                                               }

                                                           });
        }

    }

    private void uploadProfile(String access_token, ProfileInfo profileInfo, ClientInfo clientInfo)
    {
        // Sends the whole mProfileInfo together with the application's ClientInfo; success and
        // failure each report once to finishSave.
        ZeHttpClient.getInstance().uploadProfleInfo(access_token, profileInfo, clientInfo, new ZeHttpClient.IZeHttpClientListener()
        {

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                Log.w(TAG, "onError : " + errorMessage);
                finishSave(true, errorMessage);
            }

            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "onResponse : " + response);
                finishSave(false, null);
            }


        });
    }

    @UiThread
    private void startNetSave()
    {
        // The flags are reset before any request starts. This matters because uploadUserThumbnail
        // can call finishSave straight away, although the decrement itself is posted to the UI
        // thread.
        hasSaveError = false;
        // 3 matches the three uploads started below.
        saveCount = 3;

        showProgress(getActivity());

        uploadDetailSelf(MySharedPreferences.GetToken());
        uploadUserThumbnail();
        uploadProfile(MySharedPreferences.GetToken(), mProfileInfo,
                      ZeApplication.getInstance().getClientInfo());
    }

    private void finishSave(boolean isError, String message)
    {
        // Runs on the UI thread so the counter and error flag are never touched by the network
        // callbacks directly. Each failure shows its own message. For example, if the thumbnail
        // fails and the other two succeed, the count goes 3, 2, 1, 0, one error toast appears, the
        // page stays open, and the progress is dismissed.
        runOnUiThread(() -> {
            saveCount--;
            if (isError)
            {
                hasSaveError = true;
                showToast(message);
            }
            if (saveCount == 0)
            {
                if (!hasSaveError)
                {
                    showToast(getResources().getString(R.string.profile_save));
                    changeFragment(new SettingsFragment());
                }
                dismissProgress();
            }
        });

    }

    /**
     * Local save: stores the profile as its toString() form and the gender, sets metric unless
     * heightUnit is exactly "IMPERIAL", then posts three events for other listeners.
     */
    private void save()
    {
        // 保存到本地
        MySharedPreferences.SetProfile(mProfileInfo.toString());

        MySharedPreferences.SetGender(gender);
        MySharedPreferences.setMetric(!(mProfileInfo.heightUnit.equals("IMPERIAL")));

        MessageEvent event = new MessageEvent(MessageEvent.MSG_ID_SET_UNIT_TYPE);
        event.putBoolean("KEY_DATA", MySharedPreferences.isMetric());
        EventBusManager.postMsgEvent(event);

        // 身高以0.1厘米、体重以克为单位发送
        MessageEvent eventMainProfile = new MessageEvent(MessageEvent.MSG_ID_SET_HEIGHT_WEIGHT_MODE);

        if (mProfileInfo.heightUnit.equals("METRIC"))
        {
            // For example, 171 cm and 60 kg are sent as 1710 and 60000. The int casts drop any
            // fraction.
            eventMainProfile.putInt("KEY_HEIGHT", (int) (mProfileInfo.height * 10));
            eventMainProfile.putInt("KEY_WEIGHT", (int) (mProfileInfo.weight * 1000));
        }
        else
        {
            // Imperial values are converted to centimetres and kilograms first, so the event
            // always carries metric units.
            eventMainProfile.putInt("KEY_HEIGHT", (int) (UnitChangeUtils
                    .feetToCm(mProfileInfo.height) * 10));
            eventMainProfile.putInt("KEY_WEIGHT", (int) (UnitChangeUtils
                    .lbsToKg(mProfileInfo.weight) * 1000));

        }
        EventBusManager.postMsgEvent(eventMainProfile);

        MessageEvent eventMainSetting = new MessageEvent(MessageEvent.MSG_ID_SET_GENDER_BIRTH);
        // 0男1女
        eventMainSetting.putInt("KEY_GENDER", gender);
        // The raw dateOfBirth string is sent, not the reformatted display text.
        eventMainSetting.putString("KEY_BIRTH", mProfileInfo.dateOfBirth);
        EventBusManager.postMsgEvent(eventMainSetting);
    }

    private void getFocus()
    {
        // The root view must be focusable in touch mode and hold focus, or its key listener gets
        // no events. Back on key release goes to settings; every other key is left unconsumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
            {
                changeFragment(new SettingsFragment());
                return true;
            }
            return false;
        });
    }

    private void showAuthDialog()
    {
        // Email changes first need the password: the shown email and the typed password are sent
        // to userLogin, and on success the new token is stored and ChangeEmailFragment opens.
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20, 20, 20, 20);
        input.setLayoutParams(lp);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.change_email));
        builder.setMessage(getResources().getString(R.string.enter_password));
        // The positive button gets no listener here. Its real listener is set after show(),
        // because getButton works only once the dialog is shown, and because a dialog button set
        // this way does not close the dialog on its own. That keeps the dialog open when
        // validation fails.
        builder.setPositiveButton(getResources().getString(R.string.ok), null);
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());

        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setView(input);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String password = input.getText().toString();
            // The password must be non-empty and 6 to 32 characters long; each failure shows its
            // own toast and keeps the dialog open.
            if (password.equals(""))
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.password_no_valu), Toast.LENGTH_LONG)
                        .show();
                return;

            }
            else if (password.length() < 6 || password.length() > 32)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.pass_format), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            showProgress(getActivity());
            ZeHttpClient.getInstance().userLogin(edit_email.getText().toString(), password, new ZeHttpClient.IZeHttpClientListener()
            {
                @Override
                public void onResponse(String response)
                {
                    dismissProgress();
                    dialog.dismiss();
                    // A non-empty token is stored with the current time; a response that parses to
                    // null closes the dialog without navigating.
                    ZeLoginResponse zeLoginResponse = ZeLoginResponse.parse(response);
                    if (zeLoginResponse != null)
                    {
                        if (!TextUtils.isEmpty(zeLoginResponse.token))
                        {
                            MySharedPreferences.SetToken(zeLoginResponse.token);
                            MySharedPreferences.SetTokenTime(System.currentTimeMillis());
                        }
                        runOnUiThread(() -> changeFragment(new ChangeEmailFragment()));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage)
                {
                    // Any login error closes both the progress indicator and the dialog, then
                    // shows the incorrect-password dialog.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgress();
                            dialog.dismiss();
                            showAuthErrorDialog();
                        }
                    });
                }
            });
        });
    }

    private void showAuthErrorDialog()
    {
        // Cannot be cancelled, so the user must close it with OK.
        AlertDialog.Builder authErrorDialog = new AlertDialog.Builder(getActivity());
        authErrorDialog.setMessage(getResources().getString(R.string.password_incorrect));
        authErrorDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        authErrorDialog.setCancelable(false);
        authErrorDialog.create().show();
    }

}

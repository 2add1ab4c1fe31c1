/*
 * Runs one step of a profile setup flow: it collects a nickname, first and last name, shows an
 * avatar image, and passes a ProfileInfo object from fragment to fragment through Bundle
 * arguments. init fills the fields from any incoming ProfileInfo and sets country and unit
 * defaults. The Next button checks the nickname, copies the text fields into profileInfo, then
 * sends a detail update and, only if that succeeds, an avatar upload, before replacing this
 * fragment with GenderFragment. Image results arrive in onActivityResult, go through a
 * rotate-and-crop step, and the cropped bitmap is kept both in the header view and on the
 * ZeApplication instance. Back, by button or key, restarts SignUpActivity and finishes the current
 * activity.
 */
package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.activity.ProfileInfoActivity;
import com.teldalia.zeround2.activity.SignUpActivity;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.client.json.SelfDetailInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

/**
 * Acts as the single click listener for every view wired in init; onClick dispatches by view id.
 */
public class NickNameFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = NickNameFragment.class.getSimpleName();

    private EditText user_name = null; // nickname
    private EditText first_name = null;
    private EditText last_name = null;

    private ProfileInfo profileInfo;
    private View avatar_view;

    private ProfileInfoActivity profileInfoActivity;

    /**
     * Location of the cropped avatar: imageResult crops into it, initImgHead reads it back,
     * uploadAvatar sends it, and deleteAvatarLocal removes it after a failed upload.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";

    private ImageView img_head = null;
    /**
     * Set only when the arguments carry a ProfileInfo, that is when this screen is rebuilt from an
     * existing profile; only then does init restore the header image.
     */
    private boolean photoBack = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_nick_name, container, false);

        init(newLayout);

        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacting only on ACTION_UP makes one back press run onClickBackButton once
                // rather than on both down and up; returning true consumes the event so the
                // default back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onClickBackButton();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        imageResult(requestCode, resultCode, data);
    }

    /**
     * Acts only when resultCode is RESULT_OK, and only on three request codes: 111 rotates and
     * crops the file at TEMP_PATH, 112 shows the cropped file and deletes the picked one, 114
     * first copies the image behind the returned Uri into TEMP_PATH. Any other code or result is
     * ignored.
     */
    private void imageResult(int requestCode, int resultCode, Intent data) {
        File pickFile, cropFile;

        // TEMP_PATH is an absolute path: from API 24 the pick file is opened as is; older versions
        // resolve TEMP_PATH through FileChooser.
        if (Build.VERSION.SDK_INT >= 24) {
            pickFile = new File(TEMP_PATH);
        } else {
            pickFile = FileChooser.createFileObjFromPath(TEMP_PATH);
        }

        // Built before the branch because 111 and 114 crop into this file and 112 reads from it.
        cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                RotateFile(pickFile);
                doCropImage(pickFile, cropFile);
            } else if (requestCode == 112) {
                Drawable d = Drawable.createFromPath(cropFile.getAbsolutePath());
                // createFromPath returns null when the file cannot be decoded; the method then
                // stops, leaving the header and the picked file unchanged.
                if (d == null)
                    return;
                Bitmap cropImage = (((BitmapDrawable) d).getBitmap());
                img_head.setImageBitmap(getRoundedShape(cropImage));
                // Caching the rounded bitmap on the application object lets initImgHead restore it
                // later without decoding the file again.
                ZeApplication.getInstance().setBitmapPhoto(getRoundedShape(cropImage));

                // Only the picked source is removed here; the crop file stays at PHOTO_PATH for
                // uploadAvatar.
                if (pickFile.exists())
                    pickFile.delete();
            } else if (requestCode == 114) {
                Uri selectedimg = data.getData();
                FileOutputStream out = null;
                try {
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedimg);
                    // Writing the image as JPEG at quality 80 into TEMP_PATH lets this branch
                    // reuse the same file-based rotate and crop steps as code 111.
                    out = new FileOutputStream(TEMP_PATH);
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any read or write failure the finally block still closes the stream, and
                    // returning here means no crop is started.
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Here the File is built through FileChooser whatever the API level, unlike the
                // branch at the top of the method.
                pickFile = FileChooser.createFileObjFromPath(TEMP_PATH);
                RotateFile(pickFile);
                doCropImage(pickFile, cropFile);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three text fields are also registered with this listener but have no case, so their
        // clicks fall to default and do nothing.
        switch (v.getId()) {
            case R.id.avatar_view:
                onclickAvatarView();
                break;

            case R.id.btn_back:
                onClickBackButton();
                break;

            case R.id.btn_next:
                onClickNextButton();
                break;

            case R.id.text_country:
                onClickCountry();
                break;

            default:
                break;
        }
    }

    /**
     * Hands AvatarFragment the current profileInfo with KEY_DATA set to true; unlike
     * onClickCountry, the text fields are not copied into profileInfo first.
     */
    private void onclickAvatarView() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);
        bundle.putBoolean("KEY_DATA", true);

        AvatarFragment avatarFragment = new AvatarFragment();
        avatarFragment.setArguments(bundle);
        changeFragment(avatarFragment);
    }

    private void onClickCountry() {
        hideSoftInput();

        // Copying the typed values before leaving is what lets CountryFragment receive them and
        // hand them back later.
        profileInfo.nickname = user_name.getText().toString();
        profileInfo.firstName = first_name.getText().toString();
        profileInfo.lastName = last_name.getText().toString();

        if (getArguments() != null) {
            if (getArguments().getBoolean("isWithEmail"))
                profileInfo.email = getArguments().getString("email");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);
        CountryFragment countryFragment = new CountryFragment();
        countryFragment.setArguments(bundle);
        changeFragment(countryFragment);
    }

    private void onClickBackButton() {
        Intent mainActivity = new Intent(getActivity(), SignUpActivity.class);
        startActivity(mainActivity);
        getActivity().finish();
    }

    private void onClickNextButton() {
        // Only the nickname is required; empty first or last names are stored as empty strings.
        if (TextUtils.isEmpty(user_name.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.Necessary_info), Toast.LENGTH_SHORT).show();
        } else {
            profileInfo.nickname = user_name.getText().toString();
            profileInfo.firstName = first_name.getText().toString();
            profileInfo.lastName = last_name.getText().toString();
            updateProfile();
        }
    }

    /**
     * The progress indicator shown here is dismissed by whichever callback ends the upload chain,
     * in uploadDetailSelf or uploadAvatar.
     */
    private void updateProfile() {
        // Set detail profile.
        SelfDetailInfo selfDetailInfo = new SelfDetailInfo();

        // Locale.toString gives forms such as en_US, and the time zone id forms such as
        // Europe/Paris.
        selfDetailInfo.locale = getResources().getConfiguration().locale.toString();
        selfDetailInfo.tz = TimeZone.getDefault().getID();

        // The email comes from profileInfo.email only when isWithEmail is true; otherwise
        // firstName is sent in that field.
        if (profileInfo.isWithEmail)
            selfDetailInfo.email = profileInfo.email;
        else
            selfDetailInfo.email = profileInfo.firstName;
        selfDetailInfo.first_name = profileInfo.firstName;
        selfDetailInfo.last_name = profileInfo.lastName;
        selfDetailInfo.role = ZeHttpClient.ROLE_TYPE.USER.toString();

        profileInfoActivity.showProgress();
        uploadDetailSelf(MySharedPreferences.GetToken(), selfDetailInfo);
    }

    /**
     * The avatar upload starts only from onResponse here; on error the chain stops, progress is
     * dismissed and the server message is shown as a toast.
     */
    private void uploadDetailSelf(String token, SelfDetailInfo selfDetailInfo) {
        ZeHttpClient.getInstance( ).uploadDetailSelf(token, selfDetailInfo, new ZeHttpClient.IZeHttpClientListener( ) {
            @Override
            public void onResponse(String response) {
                uploadAvatar( );
            }

            @Override
            public void onError(int code, String message) {
                profileInfoActivity.dismissProgress();

                profileInfoActivity.showToast(message);
                Log.w(TAG, "onError : " + message);
            }
        });
    }

    private void uploadAvatar() {
        // Both outcomes lead to GenderFragment. A failed upload also deletes the local crop file
        // and clears the cached bitmap, so initImgHead finds nothing to restore later. isAdded
        // guards the getActivity call, and runOnUiThread posts the fragment change to the main
        // thread.
        ZeHttpClient.getInstance( ).uploadUserThumbnail( MySharedPreferences.GetToken(), PHOTO_PATH, new ZeHttpClient.IZeHttpClientListener( ) {
            @Override
            public void onError(int code, String message) {
                profileInfoActivity.dismissProgress();

                Log.e(TAG, "onFailure: Call " + message);
                deleteAvatarLocal( );
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toGenderFragment( );
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                profileInfoActivity.dismissProgress();

                Log.d(TAG, response);
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toGenderFragment( );
                        }
                    });
                }
            }
        });
    }

    private void toGenderFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo);

        GenderFragment genderFragment = new GenderFragment();
        genderFragment.setArguments(bundle);
        changeFragment(genderFragment);
    }

    /**
     * Reads the arguments in three cases: a serialized ProfileInfo restores the text fields and
     * header image; otherwise an isWithEmail flag copies the email and the flag; otherwise email
     * is set from nickname. With no arguments profileInfo stays a fresh object.
     */
    private void init(View newLayout) {
        profileInfoActivity = (ProfileInfoActivity) getActivity();

        user_name = newLayout.findViewById(R.id.user_name);
        first_name = newLayout.findViewById(R.id.first_name);
        last_name = newLayout.findViewById(R.id.last_name);

        avatar_view = newLayout.findViewById(R.id.avatar_view);
        ImageButton btn_back = newLayout.findViewById(R.id.btn_back);
        TextView btn_next = newLayout.findViewById(R.id.btn_next);
        img_head = newLayout.findViewById(R.id.img_head);
        TextView text_country = newLayout.findViewById(R.id.text_country);

        avatar_view.setOnClickListener(this);
        user_name.setOnClickListener(this);
        first_name.setOnClickListener(this);
        last_name.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        text_country.setOnClickListener(this);

        profileInfo = new ProfileInfo( );

        if (getArguments( ) != null) {
            ProfileInfo mProfileInfo = (ProfileInfo) getArguments().getSerializable("profileInfo");
            if (mProfileInfo != null){
                profileInfo = mProfileInfo;
                user_name.setText(profileInfo.nickname);
                first_name.setText(profileInfo.firstName);
                last_name.setText(profileInfo.lastName);
                photoBack = true;
            } else if (getArguments().getBoolean("isWithEmail")) {
                profileInfo.email = getArguments().getString("email");
                profileInfo.isWithEmail = getArguments().getBoolean("isWithEmail");
            } else {
                profileInfo.email = profileInfo.nickname;
            }
        }

        if (photoBack)
            initImgHead();

        // These three fields are cleared on every init, even for a restored profile.
        profileInfo.aboutMe = "";
        profileInfo.state = "";
        profileInfo.city = "";

        // For example, a profile whose country is null or empty becomes FR; setCountry then picks
        // its label and units.
        if (TextUtils.isEmpty(profileInfo.country))
            profileInfo.country = "FR";

        setCountry(text_country);
    }

    /**
     * Prefers the bitmap cached on ZeApplication; otherwise it decodes the file at PHOTO_PATH, and
     * shows nothing if the file is missing or cannot be decoded.
     */
    private void initImgHead() {
        if (ZeApplication.getInstance().getBitmapPhoto() != null) {
            img_head.setImageBitmap(getRoundedShape(ZeApplication.getInstance().getBitmapPhoto()));
        } else {
            File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
            if (cropFile.exists()) {
                Drawable d = Drawable.createFromPath(cropFile.getAbsolutePath());
                if (d != null) {
                    if ((((BitmapDrawable) d).getBitmap()) != null) {
                        Bitmap cropImage = (((BitmapDrawable) d).getBitmap());
                        img_head.setImageBitmap(getRoundedShape(cropImage));
                    }
                }
            }
        }
    }

    /**
     * Relies on countries_array and countries_key_array being index-aligned: the key matched at
     * index i selects the label at i. If no key matches, the text view keeps whatever text the
     * layout gave it.
     */
    private void setCountry(TextView text_country) {
        String[] strCountry = getResources().getStringArray(R.array.countries_array);
        String[] strCountryKey = getResources().getStringArray(R.array.countries_key_array);
        String[] imperialCountry = getResources().getStringArray(R.array.imperial_country_key_array);

        int i;
        for (i = 0; i < strCountryKey.length; i++) {
            if (profileInfo.country.equals(strCountryKey[i])) {
                text_country.setText(strCountry[i]);
                break;
            }
        }

        // Units default to METRIC, and both switch to IMPERIAL together when the country appears
        // in the imperial key list.
        profileInfo.heightUnit = "METRIC";
        profileInfo.weightUnit = "METRIC";
        for (i = 0 ; i < imperialCountry.length; i++) {
            if (profileInfo.country.equals(imperialCountry[i])) {
                profileInfo.weightUnit = "IMPERIAL";
                profileInfo.heightUnit = "IMPERIAL";
                break;
            }
        }
    }

    /**
     * Removes both copies of the avatar, the file and the cached bitmap, so neither initImgHead
     * branch can show it again.
     */
    private void deleteAvatarLocal() {
        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
        if (cropFile.exists())
            cropFile.delete();
        ZeApplication.getInstance().setBitmapPhoto(null);
    }

    @Override
    protected void changeFragment(Fragment targetFragment) {
        // Replaces whatever sits in content_frame with no animations; the transaction is not added
        // to the back stack.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,0,0,0);
        transaction.replace(R.id.content_frame, targetFragment);
        transaction.commit();
    }
}

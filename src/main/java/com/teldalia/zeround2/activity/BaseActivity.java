/*
 * Shared activity base that runs UI-thread helpers for toasts, one reusable progress dialog and
 * the soft keyboard, plus the profile chain that follows a login. queryProfile fetches the profile
 * and stores it, or fixed defaults, in preferences through saveProfile. On either outcome of that
 * request it continues with GetImage. GetImage downloads the avatar thumbnail, keeps it as a
 * bitmap on the application and as a JPEG at PHOTO_PATH, then calls the loadEnd hook and dismisses
 * the progress dialog. Subclasses override loadEnd to decide what happens once the chain ends.
 */
package com.teldalia.zeround2.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.AvatarResponse;
import com.teldalia.zeround2.client.json.ProfileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;

public class BaseActivity extends AppCompatActivity {
    private static long token_failure_time = (60 * 60 * 1000);
    /**
     * The one progress dialog used by showProgress, showSaveProgress and dismissProgress; it is
     * only read and replaced inside runOnUiThread blocks.
     */
    private ProgressDialog dialog = null;
    /**
     * Location of the cached avatar JPEG on external storage; GetImage deletes it and rewrites it
     * when a thumbnail arrives.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Display info message in Toast
     *
     * @param  strDescription  a description of message
     */
    public void showToast(final String strDescription) {
        // Posts to the UI thread so network callbacks can call this directly.
        BaseActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), strDescription, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Display progress dialog  */
    public void showProgress() {
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already on screen is dismissed first, so at most one is visible and the
                // old reference is not lost.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new ProgressDialog(BaseActivity.this);
                dialog.setTitle("");
                dialog.setMessage(getResources().getString(R.string.loading));
                dialog.setIndeterminate(true);
                // Not cancelable, so it stays until dismissProgress runs.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Dismisses without clearing the field; the next show call replaces the reference anyway.
     */
    public void dismissProgress() {
        BaseActivity.this.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    public void showSaveProgress() {
        BaseActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new ProgressDialog(BaseActivity.this);
                dialog.setTitle("");
                dialog.setMessage(getResources().getString(R.string.saving));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Hook that GetImage runs on the UI thread once the avatar step ends, whether it succeeded or
     * failed; empty here so subclasses can override it.
     */
    public void loadEnd(){}

    /** Hide soft keyboard  */
    public void hideSoftKeyboard() {
        // Nothing happens when no view has focus, since there is then no window token to hide the
        // keyboard from.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Show soft keyboard  */
    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the keyboard opens for this view.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Maps the configured locale's country to a date format code: 1 for CN and TW, 2 for the
     * listed English-speaking countries, 3 otherwise; for example country GB gives 2 and FR gives
     * 3.
     */
    public int getDateFormatType() {
        int dateFormatType = 1;
        String strLocal = this.getResources().getConfiguration().locale.getCountry();
        if (strLocal.equals("CN") || strLocal.equals("TW")) {
            dateFormatType = 1;
        } else if (strLocal.equals("US") || strLocal.equals("GB") || strLocal.equals("AU") || strLocal.equals("CA") || strLocal.equals("IE") || strLocal.equals("IN") || strLocal.equals("NZ") || strLocal.equals("SG") || strLocal.equals("ZA")) {
            dateFormatType = 2;
        } else {
            dateFormatType = 3;
        }
        return dateFormatType;
    }

    /**
     * Starts the profile chain; both request outcomes store a profile and go on to GetImage, while
     * a thrown exception only dismisses the progress dialog and never reaches loadEnd.
     */
    public void queryProfile(final String token) {
        try {
            ZeHttpClient.getInstance().queryProfileInfo(token, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onError(int notifyld, String strDescription) {
                    showToast(strDescription);
                    showToast(strDescription);
                    dismissProgress();
                    // A failed request still saves the default profile, so gender and unit values
                    // are written to preferences.
                    saveProfile(null);
                    GetImage(token);

                }

                @Override
                public void onResponse(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        ProfileInfo item = ProfileInfo.parse(result);
                        saveProfile(item);
                    } else {
                        saveProfile(null);
                    }
                    GetImage(token);
                }
            });
        } catch (Exception exc) {
            dismissProgress();
        }
    }

    /**
     * Stores the profile JSON text and derives the gender and unit codes kept in preferences; a
     * null item is replaced by fixed defaults, so those defaults are saved when the server gives
     * nothing.
     */
    private void saveProfile(ProfileInfo item) {
        if (item == null) {
            item = new ProfileInfo();
            item.gender = "MALE";
            item.dateOfBirth = "1980-11-30";
            item.heightUnit = "METRIC";
            item.height = 175.0f;
            item.weightUnit = "METRIC";
            item.weight = 75.0f;
            item.country = "FR";
        }
        MySharedPreferences.SetProfile(item.toString());
        int gender = 0;
        // The comparison is case-sensitive, so any value other than exactly FEMALE, lowercase
        // female included, maps to MALE.
        if (item.gender.equals("FEMALE")) {
            gender = BTProtocolConst.Gender.FEMALE;
        } else {
            gender = BTProtocolConst.Gender.MALE;
        }


        int unit = 0;
        // The unit type comes from heightUnit alone, and any value other than IMPERIAL counts as
        // metric.
        if (item.heightUnit.equals("IMPERIAL")) {
            unit = BTProtocolConst.Unit.IMPERIAL;
        } else {
            unit = BTProtocolConst.Unit.METRIC;
        }
        MySharedPreferences.SetUnitType(unit);
        MySharedPreferences.SetGender(gender);
    }

    /**
     * Downloads the user's thumbnail and finishes the chain; each branch ends with loadEnd on the
     * UI thread and a dismissProgress call.
     */
    private void GetImage(final String token) {
        ZeHttpClient.getInstance().downloadUserThumbnail(token, new ZeHttpClient.IZeHttpClientListener() {
            @Override
            public void onError(int notifyld, String strDescription) {
                Log.e("onError", "message: " + strDescription);
                dismissProgress();
                ((ZeApplication) getApplication()).setBitmapPhoto(null);
                runOnUiThread(() -> loadEnd());

            }

            @Override
            public void onResponse(String result) {
                // A body without the text path is treated as no avatar: the cached file is removed
                // and the application bitmap is left as it was.
                if (result.contains("path")) {
                    AvatarResponse item = AvatarResponse.parse(result);
                    Bitmap temp = null;
                    try {
                        RequestOptions myOptions = new RequestOptions().centerCrop();
                        // Glide's get() blocks this callback's thread until a 500 by 500
                        // center-cropped bitmap is ready; if interrupted or the load fails, temp
                        // stays null.
                        temp = Glide.with(getApplicationContext()).
                                asBitmap().
                                load(item.path).
                                apply(myOptions).
                                submit(500, 500).
                                get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // Copied into an effectively final local so the lambda can capture it.
                    Bitmap finalTemp = temp;
                    runOnUiThread(() -> {
                        // The old file is removed first, so a failed load leaves no earlier photo
                        // on disk, and a new file is written only when a bitmap was loaded.
                        File cropped = FileChooser.createFileObjFromPath(PHOTO_PATH);
                        if (cropped.exists())
                            cropped.delete();
                        ((ZeApplication) getApplication()).setBitmapPhoto(finalTemp);
                        if (finalTemp != null)
                            BitmapToFile(cropped, finalTemp);
                        loadEnd();
                        dismissProgress();
                    });
                } else {
                    runOnUiThread(() -> {
                        File cropped = FileChooser.createFileObjFromPath(PHOTO_PATH);
                        if (cropped.exists())
                            cropped.delete();
                        loadEnd();
                        dismissProgress();
                    });
                }
                dismissProgress();

            }
        });
    }

    /**
     * Writes the bitmap as full-quality JPEG; on any failure the partly written file is deleted so
     * no truncated image stays at that path.
     */
    private void BitmapToFile(File file, Bitmap Photo) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }


}

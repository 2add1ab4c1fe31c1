package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.base.MyBaseFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the app's own screens. Each subclass inflates its layout in onCreateView and overrides
 * changeFragment for its container.
 */
public class BaseFragment extends MyBaseFragment {
    private static final int REQUEST_CODE_CAMERA = 111;
    private static final int REQUEST_CODE_CROP_IMAGE = 112;
    private static final int REQUEST_CODE_PHOTO = 114;

    /** Camera and gallery picture before it is rotated and cropped. */
    protected String TEMP_PATH = Environment.getExternalStorageDirectory() + "/Download/temp.jpg";
    /** Snapshot handed to the share chooser. */
    private String SHARE_PATH = Environment.getExternalStorageDirectory() + "/Download/share.jpg";

    private ProgressDialog dialog = null;

    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /** Display info message in Toast; callable from network callbacks too. */
    @Override
    public void showToast(final String msg) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /** Hide soft keyboard */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Display progress dialog */
    public void showProgress(final Activity activity) {
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new ProgressDialog(activity);
            dialog.setTitle("");
            dialog.setMessage(activity.getResources().getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    public void dismissProgress() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Offers the camera (result 111, picture written to TEMP_PATH) or the gallery (result 114,
     * picture returned as a content Uri).
     */
    public void onClickThumnailImageView() {
        String[] items = {getString(R.string.ui_take_photo), getString(R.string.ui_choose_photo)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File tempFile = FileChooser.createFileObjFromPath(TEMP_PATH);
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(tempFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO);
                }
            }
        });
        builder.show();
    }

    /** Square crop of src written to dst; the result comes back as 112. */
    public void doCropImage(File src, File dst) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(src), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(dst));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /** A file's address for another app: from API 24 on a content Uri, as file:// ones are refused. */
    private Uri uriOf(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Turns the picture upright in place, following its EXIF orientation. */
    public void RotateFile(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
            if (degree == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            BitmapToFile(file, rotated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void BitmapToFile(File file, Bitmap Photo) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    // Show ProfileInfo Photo to Round
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetHeight = scaleBitmapImage.getHeight();
        int targetWidth = scaleBitmapImage.getWidth();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2) - 3, Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Renders the view into a JPEG at SHARE_PATH and opens the share chooser. The view must already
     * be laid out, because a zero width or height makes createBitmap throw.
     */
    public void shareView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File file = FileChooser.createFileObjFromPath(SHARE_PATH);
        BitmapToFile(file, bitmap);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uriOf(file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.select)));
    }

    /**
     * The whole-hour offset goes into the hour only; the minutes come from the original value. 605
     * with timeZone 8 gives "18:05:00", and 960 with 8 wraps through % 24 to "00:00:00".
     */
    protected String getTimeStr(int minute, int timeZone) {
        int minutes = minute;

        int hour = Math.floorDiv(minutes, 60);
        hour = hour + timeZone;
        hour = Math.floorMod(hour, 24);
        int min = Math.floorMod(minutes, 60);
        String hourStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else
            hourStr = "" + hour;
        String minStr;
        if (min < 10) {
            minStr = "0" + min;
        } else
            minStr = "" + min;

        String timeStr = hourStr + ":" + minStr + ":00";
        return timeStr;
    }

    /**
     * Same as above but in 12-hour form. Hours 12 and above get a "PM" suffix, and 13–23 drop by
     * 12, so hour 18 gives "06:05:00PM". Hours below 12 get no suffix. b is not read.
     */
    protected String getTimeStr(int minute,  int timeZone, boolean b) {
        int minutes = minute;

        int hour = Math.floorDiv(minutes, 60);
        hour = hour + timeZone;
        hour = Math.floorMod(hour, 24);
        int min = Math.floorMod(minutes, 60);
        String hourStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else
            hourStr = "" + hour;
        String minStr;
        if (min < 10) {
            minStr = "0" + min;
        } else
            minStr = "" + min;

        String timeStr;

        if (hour < 12) {
            timeStr = hourStr + ":" + minStr + ":00";
        } else{
                if(hour == 12){
                    timeStr = hourStr + ":" + minStr + ":00";
                }else{
                    hour -= 12;
                    if (hour < 10) {
                        hourStr = "0" + hour;
                    } else{
                        hourStr = "" + hour;
                    }
                    timeStr = hourStr + ":" + minStr + ":00";
                }
                timeStr += "PM";
        }

        return timeStr;
    }
}

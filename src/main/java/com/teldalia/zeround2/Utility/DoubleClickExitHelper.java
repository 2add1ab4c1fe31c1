package com.teldalia.zeround2.Utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.ZeApplication;

/**
 * Back twice within 2 s leaves the app: the first press only shows a hint.
 */
public class DoubleClickExitHelper {
    private static final long EXIT_INTERVAL = 2000;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isOnKeyBacking = false;
    private Toast mBackToast;

    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
            if (mBackToast != null) {
                mBackToast.cancel();
            }
        }
    };

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (isOnKeyBacking) {
            mHandler.removeCallbacks(onBackTimeRunnable);
            if (mBackToast != null) {
                mBackToast.cancel();
            }
            // Stops the services, finishes every activity and ends the process.
            ZeApplication.getInstance().stop();
            return true;
        }
        isOnKeyBacking = true;
        if (mBackToast == null) {
            mBackToast = Toast.makeText(mActivity, R.string.ui_press_again_exit, Toast.LENGTH_SHORT);
        }
        mBackToast.show();
        mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL);
        return true;
    }
}

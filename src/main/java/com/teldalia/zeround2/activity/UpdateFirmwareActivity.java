/*
 * Sends a firmware file to the connected wearable through FotaOperator and shows the transfer
 * state on screen. onCreate reads the firmware way from the intent and registers a callback with
 * the operator. If the device is available and no send has run, it starts a background task that
 * passes the file path to the operator. Operator events become Handler messages whose what is the
 * device status code, with 100 used for progress, and the Handler updates the views. A 60-second
 * timeout message is re-armed on each progress report and removed on any status.
 */
package com.teldalia.zeround2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FotaUtils;
import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import com.mediatek.wearable.WearableManager;
import com.valvivia.gota.RockService;

/**
 * Activity to send binary file to Device.
 */
public class UpdateFirmwareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "[FOTA_UPDATE]";
    /**
     * Bundle key under which hasSend survives activity recreation.
     */
    private static final String SEND_OVER = "sendOver";
    /**
     * 60,000 ms without progress or status after the send starts (or since the last progress)
     * delivers UPLOAD_FAILED and shows the ud_er error screen.
     */
    private static final int MSG_SEND_DP_TIMEOUT = 60 * 1000;

    // Handler message codes used besides the status codes reported by the device
    private static final int UPLOAD_FAILED = -100;
    private static final int BT_DISCONNECT = -101;

    /**
     * Read from the "firmware_way" extra with default -1; only 0 or 4 get past onCreate, and the
     * value is handed unchanged to sendFotaFirmwareData.
     */
    private int mFirmwareMethod;
    private ImageButton btnBack;
    private TextView btnNext;

    private ImageView imgView;
    private ImageView resultImg;
    private ProgressBar progressView;
    private ProgressBar circleView;
    private TextView text;
    /**
     * Set when status 2 arrives; it stops a recreated activity from sending again and stops later
     * connection changes from showing the disconnect error.
     */
    private boolean hasSend = false;
    /**
     * Static so that a recreated activity sees a transfer already running and does not start a
     * second one. It is cleared on any status, any connection change and in onDestroy, or when a
     * send still running at onDestroy ends.
     */
    public static boolean sIsSending = false;

    /**
     * Sends the firmware file to the device.
     */
    private AsyncTask<Void, Void, Void> mTransferTask = new AsyncTask<Void, Void, Void>() {
        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(Void... parameters) {
            sIsSending = true;
            
            Log.d(TAG, "[doInBackground] begin FIRMWARE_REDBEND_FOTA");
            // Armed before the send so that a transfer producing no callback at all still ends on
            // the error screen.
            mHandler.sendEmptyMessageDelayed(UPLOAD_FAILED, MSG_SEND_DP_TIMEOUT);

            fo.sendFotaFirmwareData(mFirmwareMethod, FotaUtils.getDpFile(UpdateFirmwareActivity.this)
                    .getAbsolutePath());


            return null;
        };

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "[mTransferTaks] onPostExecute called");
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Reached after onDestroy's cancel(false) once doInBackground returns, which lets the
            // next activity instance start a transfer.
            sIsSending = false;
            Log.d(TAG, "[mTransferTaks] onCancelled is called, update UX");
        }
    };

    /**
     * Turns each operator event into a Handler message; only status and progress are handled, and
     * the other events are ignored.
     */
    private IFotaOperatorCallback callback = new IFotaOperatorCallback() {

        @SuppressLint("LongLogTag")
        @Override
        public void onStatusReceived(int status) {
            sIsSending = false;
            // Status 2 means the data was delivered; the callback stays registered so the final
            // status still arrives. The timeout is not re-armed, so waiting for that status has no
            // time limit.
            if (2 == status) {
                Log.d(TAG, "[doFinishAction] BT donwload finished");
                hasSend = true;
                mHandler.removeMessages(UPLOAD_FAILED);
            } else {
                // Reports success only for status 3; every other non-2 status is reported as a
                // failure.
                RockService.reportUpdateResult(status == 3, false);
                mHandler.removeMessages(UPLOAD_FAILED);
                // Any status other than 2 is taken as final, so no further events reach this
                // activity.
                fo.unregisterFotaCallback(callback);
            }
            // The raw status becomes the message code; for example, 3 selects the success screen
            // and -3 the storage error.
            mHandler.sendEmptyMessage(status);
        }

        @Override
        public void onProgress(int progress) {

            Message m = mHandler.obtainMessage();
            // Progress uses code 100, with the percentage carried in arg1.
            m.what = 100;
            m.arg1 = progress;
            mHandler.sendMessage(m);
            // Remove and then re-send, so the timeout counts 60 s from the latest progress and not
            // from the start.
            mHandler.removeMessages(UPLOAD_FAILED);
            mHandler.sendEmptyMessageDelayed(UPLOAD_FAILED, MSG_SEND_DP_TIMEOUT);
        }

        @Override
        public void onFotaTypeReceived(int arg0) {
            
        }

        @Override
        public void onCustomerInfoReceived(String arg0) {
            
        }

        @Override
        public void onFotaVersionReceived(FotaVersion arg0) {
            
        }

        @Override
        public void onConnectionStateChange(int arg0) {
            // arg0 is not checked, so any connection change before delivery shows the disconnect
            // error; after status 2 it only clears the flag.
            sIsSending = false;
            if(!hasSend) {
                mHandler.sendEmptyMessage(BT_DISCONNECT);
            }
        }
    };

    private Handler mHandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Log.d(TAG, "[handleMessage] msg.what = " + msg.what);
            switch (msg.what) {
            case BT_DISCONNECT: {
                text.setText(getString(R.string.bt_disconnected_while_transfer));
                circleView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_download2);
                resultImg.setImageResource(R.drawable.icon_worng);
                btnBack.setVisibility(View.VISIBLE);
                break;
            }
            // The local timeout and device status -6 share the same error text.
            case UPLOAD_FAILED:
            case -6:
                text.setText(getString(R.string.ud_er));
                circleView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_download2);
                resultImg.setImageResource(R.drawable.icon_worng);
                btnBack.setVisibility(View.VISIBLE);
                break;
            case -5:
            case -4:
                text.setText(getString(R.string.download_failed_text));
                circleView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_download2);
                resultImg.setImageResource(R.drawable.icon_worng);
                btnBack.setVisibility(View.VISIBLE);
                break;
            case -3:
                text.setText(getString(R.string.dl_er_storage));
                circleView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_download2);
                resultImg.setImageResource(R.drawable.icon_worng);
                btnBack.setVisibility(View.VISIBLE);
                break;
            case -2:
            case -1:
                text.setText(getString(R.string.ud_er_send));
                circleView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_download2);
                resultImg.setImageResource(R.drawable.icon_worng);
                btnBack.setVisibility(View.VISIBLE);
                break;
            // Delivery done: swaps the progress bar for the spinner while the device applies the
            // update and waits for status 3.
            case 2:
                text.setText(R.string.fota_upgrading);
                circleView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                imgView.setImageResource(R.drawable.icon_download1);
                resultImg.setImageResource(R.drawable.icon_correct);
                break;
            case 3:
                text.setText(getString(R.string.updated_firmware));
                circleView.setVisibility(View.GONE);
                imgView.setImageResource(R.drawable.icon_download1);
                resultImg.setImageResource(R.drawable.icon_correct);
                btnNext.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                // The only place RESULT_OK is set; every other outcome keeps the RESULT_CANCELED
                // set in onCreate.
                setResult(RESULT_OK);
                break;
            case 100:
                // Only positive values move the bar, so a report of 0 leaves it as it is.
                if (msg.arg1 > 0) {
                    progressView.setProgress(msg.arg1);
                }
                break;
            default:
                break;
            }
        }
    };

    FotaOperator fo;
    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_download);
        if (savedInstanceState != null) {
            // Restored before the start decision below, so a recreated activity that already
            // delivered does not resend.
            hasSend = savedInstanceState.getBoolean(SEND_OVER, false);
        }
        setResult(RESULT_CANCELED);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#FF000000"));
        }

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        imgView = (ImageView) findViewById(R.id.img_view);
        resultImg = (ImageView) findViewById(R.id.result_img);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        circleView = (ProgressBar) findViewById(R.id.upgrading_circle);
        text = (TextView) findViewById(R.id.text);
        btnNext = (TextView) findViewById(R.id.btn_next);

        btnBack.setOnClickListener(this);
        text.setText(R.string.fota_upgrading);
        btnNext.setText(R.string.ok);
        btnNext.setOnClickListener(this);

        Intent intent = getIntent();
        mFirmwareMethod = intent.getIntExtra("firmware_way", -1);

        Log.d(TAG, "[onCreate] mFirmwareMethod : " + mFirmwareMethod);

        // Only firmware ways 0 and 4 are supported
        if (mFirmwareMethod != 0 && mFirmwareMethod != 4) {
            Log.d(TAG, "[onCreate] unrecognized id");
            finish();
            return;
        }

        // The callback is registered before the task runs, so a status from the send is not
        // missed.
        fo = FotaOperator.getInstance(this);
        fo.registerFotaCallback(callback);

        if (!WearableManager.getInstance().isAvailable()) {
            // With no device available, only a toast is shown and no transfer starts.
            showToast(getString(R.string.bt_disconnected_before_transfer));
        } else {
            showToast(getString(R.string.updating_firmware));
            // Skips sending if this activity already delivered or another instance's transfer is
            // still running.
            if (!hasSend && !sIsSending) {
                btnBack.setVisibility(View.INVISIBLE);
                // Each activity instance has its own task object, which AsyncTask allows to
                // execute only once.
                mTransferTask.execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SEND_OVER, hasSend);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hasSend = savedInstanceState.getBoolean(SEND_OVER, false);
        
        fo = FotaOperator.getInstance(this);
        fo.registerFotaCallback(callback);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy] enter");
        if (fo != null) {
            fo.unregisterFotaCallback(callback);
        }
        // cancel(false) does not interrupt doInBackground; onCancelled runs once it returns.
        mTransferTask.cancel(false);
        // Drops pending messages, including the timeout, so no view updates arrive after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Cleared here only when this instance's own send has ended, so that the next instance of
        // this activity can start a transfer. A send still running clears it in onCancelled, and
        // an instance that never sent leaves it to the one that did.
        if (mTransferTask.getStatus() == AsyncTask.Status.FINISHED) {
            sIsSending = false;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            refreshMainActivity();
            break;
        case R.id.btn_next:
            refreshMainActivity();
            break;
        default:
            break;
        }
    }

    /**
     * Both buttons come here: start MainActivity and close this screen.
     */
    private void refreshMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

}

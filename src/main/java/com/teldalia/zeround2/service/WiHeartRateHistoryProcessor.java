package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.ActivityInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.util.List;

/**
 * Chains four steps: count read, history read, server upload, count reset. isSyncing blocks a
 * second sync until the chain ends in one of the terminal events.
 */
public class WiHeartRateHistoryProcessor {
    private static final String TAG = WiHeartRateHistoryProcessor.class.getSimpleName();
    private WiHeartRateHistoryCountWorker countWorker;
    private WiHeartRateHistoryWorker historyWorker;
    private Context context;
    private boolean isSyncing = false;

    public WiHeartRateHistoryProcessor(Context context, WiHeartRateHistoryCountWorker countWorker, WiHeartRateHistoryWorker historyWorker) {
        this.context = context;
        this.countWorker = countWorker;
        this.historyWorker = historyWorker;
    }

    public void init() {
        EventBusManager.register(this);
    }

    public void unInit() {
        EventBusManager.unregister(this);
    }

    public void onEventBackgroundThread(MessageEvent messageEvent) {
        switch (messageEvent.getMessageId()) {
            case R.id.msg_get_heart_rate_history_count_fail:
            case R.id.msg_get_heart_rate_history_fail:
            case R.id.msg_reset_heart_rate_history_count_success:
            case R.id.msg_reset_heart_rate_history_count_fail:
                isSyncing = false;
                break;
            case R.id.msg_get_heart_rate_history_count_success:
                int count = messageEvent.getInt("KEY_DATA", 0);
                if (count == 0) {
                    isSyncing = false;
                } else {
                    historyWorker.getHeartRateHistory(count);
                }
                break;
            case R.id.msg_get_heart_rate_history_success:
                uploadHeartRateToServer();
                break;
        }
    }

    public void syncHistory() {
        if (!isSyncing) {
            isSyncing = true;
            countWorker.read();
        }
    }

    private void uploadHeartRateToServer() {
        List<ActivityInfo> rateInfos = historyWorker.getHeartRateValues();
        if (rateInfos.size() == 0) {
            isSyncing = false;
        } else {
            ZeHttpClient.getInstance().uploadHeartRateInfo(MySharedPreferences.GetToken(), ZeApplication.getInstance().getClientInfo(), rateInfos, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    countWorker.reset();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d("DeviceService", "[uploadHeartRateToServer] onError: " + errorMsg);
                    isSyncing = false;
                }
            });
        }
    }
}

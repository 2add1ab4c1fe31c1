/*
 * Coordinates one heart-rate history sync as a chain driven by message events: read the record
 * count, read that many records, upload them to the server, then reset the device count. isSyncing
 * guards the chain, so syncHistory starts at most one sync at a time, and each end point clears
 * the flag. init must be called to register for the events, and unInit stops them.
 */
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

public class WiDyamicHeartRateHistoryProcessor {
    private static final String TAG = WiDyamicHeartRateHistoryProcessor.class.getSimpleName();
    private WiDyamicRateHistoryCountWorker countWorker;
    private WiDyamicHeartRateHistoryWorker historyWorker;
    private Context context;
    private boolean isSyncing = false;

    public WiDyamicHeartRateHistoryProcessor(Context context, WiDyamicRateHistoryCountWorker countWorker, WiDyamicHeartRateHistoryWorker historyWorker) {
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

    /**
     * Any fail message or either reset result ends the sync. A count success with zero records
     * also ends it; otherwise the history read begins with that count.
     */
    public void onEventBackgroundThread(MessageEvent messageEvent) {
        switch (messageEvent.getMessageId()) {
            case R.id.msg_get_d_heart_rate_history_count_fail:
            case R.id.msg_get_d_heart_rate_history_fail:
            case R.id.msg_reset_d_heart_rate_history_count_success:
            case R.id.msg_reset_d_heart_rate_history_count_fail:
                isSyncing = false;
                break;
            case R.id.msg_get_d_heart_rate_history_count_success:
                // Defaults to 0 if the event has no KEY_DATA, which is treated as nothing to sync.
                int count = messageEvent.getInt("KEY_DATA", 0);
                if (count == 0) {
                    isSyncing = false;
                } else {
                    historyWorker.getDyamicRateHistory(count);
                }
                break;
            case R.id.msg_get_d_heart_rate_history_success:
                uploadDyamicRateToServer();
                break;
        }
    }

    public void syncHistory() {
        if (!isSyncing) {
            isSyncing = true;
            countWorker.read();
        }
    }


    /**
     * An empty list ends the sync. After a successful upload the device count is reset, and
     * isSyncing stays true until a reset result message arrives. An upload error ends the sync at
     * once.
     */
    private void uploadDyamicRateToServer() {
        List<ActivityInfo> rateInfos = historyWorker.getDyamicRateValues();
        if (rateInfos.size() == 0) {
            isSyncing = false;
        } else {
            ZeHttpClient.getInstance().uploadDyamicRateInfo(MySharedPreferences.GetToken(), ZeApplication.getInstance().getClientInfo(), rateInfos, new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    countWorker.reset();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d("DeviceService", "[uploadDyamicRateToServer] onError: " + errorMsg);
                    isSyncing = false;
                }
            });
        }
    }
}

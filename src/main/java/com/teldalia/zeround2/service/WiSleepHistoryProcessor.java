/*
 * Runs one sleep-history sync as a chain of event-bus messages. syncHistory asks countWorker for
 * the record count, a non-zero count makes historyWorker download that many records, the details
 * are uploaded to the server, and a successful upload makes countWorker write a zero count. The
 * chain ends on a zero count, any fail event, an empty detail list, an upload error, or either
 * outcome of the reset write. init must be called first, or the replies never reach this handler.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.ZeHttpClient;
import com.teldalia.zeround2.client.json.SleepDetailsData;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.util.List;

public class WiSleepHistoryProcessor {
    private WiSleepHistoryCountWorker countWorker;
    private WiSleepHistoryWorker historyWorker;

    private Context context;
    /**
     * Set by syncHistory and cleared by each path that ends the chain; if a step never answers, it
     * stays true and later syncHistory calls do nothing.
     */
    private boolean isSyncing = false;
    public WiSleepHistoryProcessor(Context context, WiSleepHistoryCountWorker countWorker, WiSleepHistoryWorker historyWorker){
        this.context = context;
        this.countWorker = countWorker;
        this.historyWorker = historyWorker;
    }

    public void init(){
        EventBusManager.register(this);
    }

    public void unInit(){
        EventBusManager.unregister(this);
    }


    public void onEventBackgroundThread(MessageEvent event) {
        switch (event.getMessageId()){
            case R.id.msg_get_sleep_history_count_fail:
            case R.id.msg_get_sleep_history_fail:
            case R.id.msg_reset_sleep_history_count_fail:
            case R.id.msg_reset_sleep_history_count_success:
                isSyncing = false;
                break;
            case R.id.msg_get_sleep_history_count_success: {
                // A missing KEY_DATA reads as 0, which ends the sync with nothing downloaded.
                int count = event.getInt("KEY_DATA", 0);
                if (count == 0) {
                    isSyncing = false;
                } else {
                    this.historyWorker.getSleepHistory(count);
                }
            }
            break;
            case R.id.msg_get_sleep_history_success:
                uploadSleepInfoToServer();
                break;
            default:
                break;

        }
    }

    public void syncHistory(){
        if(!isSyncing){
            isSyncing = true;
            countWorker.read();
        }
    }

    private void uploadSleepInfoToServer(){
        List<SleepDetailsData> SleepDetails = historyWorker.getSleepDetails();
        if(SleepDetails.size() == 0){
            isSyncing = false;
        }else{
            // The begin and end times come from the first and last details, in the order
            // historyWorker added them.
            String sleepBeginTime = SleepDetails.get(0).getTime();
            String sleepEndTime = SleepDetails.get(SleepDetails.size()-1).getTime();
            ZeHttpClient.getInstance().uploadSleepInfo(MySharedPreferences.GetToken(), sleepBeginTime, sleepEndTime, SleepDetails, ZeApplication.getInstance().getClientInfo(), new ZeHttpClient.IZeHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    Log.d("DeviceService", "[uploadSleepInfo] onResponse: " + response);
                    countWorker.resetSleepHistory();

                }

                @Override
                public void onError(int errCode, String errMessage) {
                    Log.d("DeviceService", "[uploadSleepInfo] onError: " + errMessage);
                    isSyncing = false;
                }
            });
        }


    }
}

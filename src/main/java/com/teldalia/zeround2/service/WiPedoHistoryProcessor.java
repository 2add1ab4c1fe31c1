/*
 * Runs one history sync at a time as a chain of bus messages: syncHistory reads the record count,
 * a nonzero count asks WiPedoHistoryWorker for that many records, the collected records are
 * deduplicated and uploaded, and a successful upload resets the device count. The isSyncing flag
 * is set at the start and cleared at each end point: a failure, a zero count, an empty list, an
 * upload error or the reset outcome. init registers this object for those messages and must come
 * before syncHistory.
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

// Process count receive event and trigger either count or history getting.
public class WiPedoHistoryProcessor {
    private Context context;
    private WiPedoHistoryCountWorker countWorker;
    private WiPedoHistoryWorker historyWorker;
    /**
     * True from syncHistory until the chain reaches an end point; while it is set, further
     * syncHistory calls are ignored.
     */
    private boolean isSyncing = false;

    public WiPedoHistoryProcessor(Context context, WiPedoHistoryCountWorker countWorker, WiPedoHistoryWorker historyWorker) {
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

    public void onEventBackgroundThread(MessageEvent messageEvent) {
        switch (messageEvent.getMessageId()){
            case R.id.msg_get_pedo_history_count_fail:
            case R.id.msg_reset_pedo_history_count_fail:
            case R.id.msg_reset_pedo_history_count_success:
            case R.id.msg_get_pedo_history_fail:
                isSyncing = false;
                break;
            case R.id.msg_get_pedo_history_count_success:
                // A missing KEY_DATA reads as 0, which ends the sync without fetching.
                int historyCount = messageEvent.getInt("KEY_DATA", 0);
                if(historyCount == 0){
                    isSyncing = false;
                    return;
                }
                historyWorker.getPedoHistory(historyCount);
                break;
            case R.id.msg_get_pedo_history_success:
                uploadActivityToServer();
                break;
        }
    }

    public void syncHistory(){
        if(isSyncing) return;
        isSyncing = true;
        countWorker.read();
    }

    /**
     * Keeps one record per beginTime, ordered by beginTime's compareTo. When two records share a
     * time, the first in the list wins, because a TreeSet does not replace an equal element; e.g.
     * begin times A, B, A give [A, B].
     */
    private List<ActivityInfo> removeDuplicteInfos(List<ActivityInfo> activityValues){
        Set<ActivityInfo> s = new TreeSet<>(new Comparator<ActivityInfo>() {
            @Override
            public int compare(ActivityInfo obj1, ActivityInfo obj2) {
                return obj1.beginTime.compareTo(obj2.beginTime);
            }
        });
        s.addAll(activityValues);
        return new ArrayList<>(s);
    }

    private void uploadActivityToServer() {
        List<ActivityInfo> activityValues = historyWorker.getActivityValues();

        activityValues = removeDuplicteInfos(activityValues);

        if(activityValues.size() == 0){
            isSyncing = false;
            return;
        }

        ZeHttpClient.getInstance().uploadActivityInfo(MySharedPreferences.GetToken(), ZeApplication.getInstance().getClientInfo(),
                activityValues, new ZeHttpClient.IZeHttpClientListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DeviceService", " [upsertStepInfoOfTime] onResponse: " + response);
                        // The device count is reset only after the server accepts the data, so an
                        // upload error leaves the records on the device for the next sync.
                        countWorker.resetPedoHistory();
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        Log.d("DeviceService", "[upsertStepInfoOfTime] onError: " + errorMessage);
                        isSyncing = false;
                    }
                });
    }
}

package com.teldalia.zeround2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teldalia.zeround2.service.DoPollingService;

/**
 * Target of the repeating firmware-check alarm. Each alarm starts DoPollingService, which runs
 * one check per start command.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive, start DoPollingService");
        context.startService(new Intent(context, DoPollingService.class));
    }
}

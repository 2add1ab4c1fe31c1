/*
 * Reads the languages a device supports as a bitmask from a BLE characteristic and writes a chosen
 * language back, through AbsBleWorker callbacks. A successful read decodes the mask into language
 * ids, replaces the languages list, and posts MSG_ID_GET_SUPPORT_LANGUAGE_SUCCESS with no payload.
 * setSupportedLanguages then checks its argument against that list. Because the setter returns
 * without writing while the list is empty, a read must complete before any write can happen.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * languages is package-private and the success event carries no data, so the supported ids are
 * available only by reading that field.
 */
public class WiSupportLanguageWorker extends AbsBleWorker {
    private static final String TAG = WiSupportLanguageWorker.class.getSimpleName();

    /**
     * This list is filled only by doBleReadData. Each successful read replaces the list with the ids
     * it reports.
     */
    List<Integer> languages = new ArrayList<Integer>();

    public WiSupportLanguageWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
        // A successful write is posted as an event with no payload, while a failed write is only
        // logged.
        Log.d(TAG, "onSetSupportedLanguages");
        MessageEvent msgSupportedLanguage = new MessageEvent(MessageEvent.MSG_ID_SET_SUPPORT_LANGUAGE_SUCCESS);
        EventBusManager.postMsgEvent(msgSupportedLanguage);
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {
        Log.d(TAG, "onSetSupportedLanguagesFail code: " + status);
    }

    /* set language  */
    public void setSupportedLanguages(int language) {
        byte[] byteLanguage;
        byte[] byteBuf;
        Boolean hasThisLanguage = false;
        // With no ids from an earlier read, nothing is written.
        if (languages.size() == 0) {
            return;
        } else {
            for (int i = 0; i < languages.size(); i++) {
                // languages.get(i) is unboxed here, so ids are compared by value rather than by
                // Integer identity.
                if (language == languages.get(i)) {
                    hasThisLanguage = true;
                    break;
                }
            }
            if (!hasThisLanguage) {
                // A language missing from the device list is sent as 0 instead; for example, if
                // the list holds only the English id, asking for any other id writes
                // IntToBytes(0).
                byteLanguage = WiChangeData.IntToBytes(0);
            } else {
                byteLanguage = WiChangeData.IntToBytes(language);
            }
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteLanguage, 0, byteLanguage.length);
            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        write(byteBuf);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        // The mask must be exactly four bytes; other lengths are logged, leave languages unchanged
        // and post no event.
        if (byteBuf.length != 4) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        // 每一位表示设备是否支持对应的语言
        int nSL = WiChangeData.ByteToInt(byteBuf);
        Map<Integer, String> supportLangeauges_Src = new HashMap<Integer, String>();
        if (supportLangeauges_Src != null) {
            // Bits 0 to 14 map in order to English, French, Spanish, Portuguese, Italian, German,
            // Dutch, Russian, Polish, Arabic, Thai, Chinese Traditional, Chinese Simplified,
            // Japanese and Korean, and higher bits are ignored. For example, nSL = 0x5 sets bits 0
            // and 2, giving English and Spanish.
            if ((nSL & 0x1) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_ENGLISH, "English");
            }

            if ((nSL & 0x2) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_FRENCH, "French");
            }

            if ((nSL & 0x4) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_SPANISH, "Spanish");
            }

            if ((nSL & 0x8) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_PORTUGUESE, "Portuguese");
            }

            if ((nSL & 0x10) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_ITALIAN, "Italian");
            }

            if ((nSL & 0x20) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_GERMAN, "German");
            }

            if ((nSL & 0x40) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_DUTCH, "Dutch");
            }

            if ((nSL & 0x80) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_RUSSIAN, "Russian");
            }

            if ((nSL & 0x100) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_POLISH, "Polish");
            }

            if ((nSL & 0x200) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_ARABIC, "Arabic");
            }

            if ((nSL & 0x400) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_THAI, "Thai");
            }

            if ((nSL & 0x800) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_CHINESETRADITIONAL, "Chinese Traditional");
            }

            if ((nSL & 0x1000) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_CHINESESIMPLIFIED, "Chinese Simplified");
            }

            if ((nSL & 0x2000) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_JAPANESE, "Japanese");
            }

            if ((nSL & 0x4000) != 0) {
                supportLangeauges_Src.put(WiDATATYPE.WILAN_ID_KOREAN, "Korean");
            }
        }
        // The list is cleared and refilled from the map keys, so it holds each id once; because
        // HashMap iteration order is not defined, the list need not follow bit order.
        languages.clear();
        for (int key : supportLangeauges_Src.keySet()) {
            languages.add(key);
        }

        MessageEvent msgSupportedLanguage = new MessageEvent(MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE_SUCCESS);
        EventBusManager.postMsgEvent(msgSupportedLanguage);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        Log.d(TAG, "onGetSupportedLanguagesFail code: " + status);
        // After a failed read the list keeps its previous contents, and a failure event is posted.
        MessageEvent msgSupportedLanguage = new MessageEvent(MessageEvent.MSG_ID_GET_SUPPORT_LANGUAGE_FAIL);
        EventBusManager.postMsgEvent(msgSupportedLanguage);
    }

}

package com.teldalia.zeround2.Utility;

import android.content.Context;

import java.io.File;

/**
 * The firmware package ("DP file"): RockService downloads into it and FotaOperator sends it to the
 * watch.
 */
public class FotaUtils {
    private static final String DP_FILE_NAME = "fota_dp.bin";

    public static File getDpFile(Context context) {
        return new File(context.getFilesDir(), DP_FILE_NAME);
    }
}

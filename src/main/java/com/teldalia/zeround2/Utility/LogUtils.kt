/*
 * Sends log messages to Android Logcat and, separately, to a dated text file on external storage.
 * Each level method prints to Logcat only when the configured threshold is at least that level's
 * constant, then passes the message to addLogTxt whatever the level. addLogTxt writes only while
 * the debug flag is on. Both settings live in this singleton, are shared by every caller and start
 * disabled.
 */
package com.teldalia.zeround2.Utility

import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUtils {
    /**
     * Gates file writing only; Logcat output depends on LEVEL_SHOW alone.
     */
    private var openDebu: Boolean=false
    const val LEVEL_NOSHOW = -1
    const val LEVEL_V = 0
    const val LEVEL_D = 1
    const val LEVEL_I = 2
    const val LEVEL_W = 3
    const val LEVEL_E = 4
    /**
     * Threshold each level method compares against; the default -1 is below every level constant,
     * so nothing reaches Logcat until it is set. For example, at 2, v, d and i print while w and e
     * do not.
     */
    private var LEVEL_SHOW = -1
    const val DEFAULT_TAG = "TEST"

    @JvmStatic
    fun setOpenDebu(_openDebu: Boolean) {
        openDebu = _openDebu
    }
    @JvmStatic
    fun getOpenDebu(): Boolean = openDebu
    @JvmStatic
    fun getLEVEL_SHOW()= LEVEL_SHOW
    @JvmStatic
    fun setLEVEL_SHOW(level:Int) {LEVEL_SHOW=level}

    @JvmStatic
    fun v(tag: String, msg: String) {
        if (LEVEL_SHOW >= LEVEL_V) {
            Log.v(tag, msg)
        }
        // The file copy ignores the threshold and the tag; only the message text is written.
        addLogTxt(msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (LEVEL_SHOW >= LEVEL_D) {
            Log.d(tag, msg)
        }
        addLogTxt(msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (LEVEL_SHOW >= LEVEL_I) {
            Log.i(tag, msg)
        }
        addLogTxt(msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (LEVEL_SHOW >= LEVEL_W) {
            Log.w(tag, msg)
        }
        addLogTxt(msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (LEVEL_SHOW >= LEVEL_E) {
            Log.e(tag, msg)
        }
        addLogTxt(msg)
    }

    // Appends the message to a per-day log file on external storage while debugging is on.
    @JvmStatic
    fun addLogTxt(msg: String) {
        if (openDebu) {
            // This pattern forms the file name, giving one file per calendar day, while each line
            // is prefixed with Date().toString().
            var formate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            var txtname = formate.format(Date())
            var txtFile: File =
                File("${Environment.getExternalStorageDirectory()}/ZeRound2_Log_${txtname}.txt")
            try {
                // Append mode keeps earlier lines written to the same day's file.
                var fileWriter = FileWriter(txtFile, true)
                var date: String = Date().toString()
                fileWriter.write(date + ":" + msg + System.lineSeparator())
                fileWriter.close()
            } catch (ex: IOException) {
                Log.w(DEFAULT_TAG, "Unable to write log file", ex)
            }
        }

    }

    /**
     * These overloads use the literal "TEST", the same value as DEFAULT_TAG.
     */
    @JvmStatic
    fun d(msg: String) { d("TEST", msg) }
    @JvmStatic
    fun e(msg: String) { e("TEST", msg) }
    @JvmStatic
    fun i(msg: String) { i("TEST", msg) }
    @JvmStatic
    fun v(msg: String) { v("TEST", msg) }
    @JvmStatic
    fun w(msg: String) { w("TEST", msg) }
}

package com.teldalia.zeround2.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.teldalia.zeround2.Utility.LogUtils;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.provider.DbUtility;
import com.teldalia.zeround2.testsupport.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs 72 and 73: the local store behind its content provider, and the debug log file. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private static final String BASE = "content://com.teldalia.zeround2.authorities/";

    @Rule
    public AppRule app = new AppRule();

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(String table) {
        try (Cursor c = resolver.query(Uri.parse(BASE + table), null, null, null, null)) {
            return c.getCount();
        }
    }

    private String value(String table, String column) {
        try (Cursor c = resolver.query(Uri.parse(BASE + table), new String[]{column}, null, null, null)) {
            return c.getString(0);
        }
    }

    @Test
    public void eachTableRoundTripsThroughTheProvider() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        DbUtility.savePedo(context, 120, 60, "2026-12-17 10:00:00", 0, "imei");
        DbUtility.savePedo(context, 150, 90, "2026-12-17 10:00:00", 0, "imei");
        DbUtility.saveSleep(context, 2, "2026-12-17T01:00:00", 0);
        DbUtility.saveLink(context, "http://127.0.0.1/a");
        DbUtility.saveDyamicRate(context, 1, "2026-12-17", 600, 72, "imei");
        DbUtility.saveDyamicRate(context, 1, "2026-12-17", 600, 80, "imei");

        assertEquals(1, count("pedo"));
        assertEquals("150", value("pedo", "count"));
        assertEquals("2", value("sleep", "mode"));
        assertEquals("http://127.0.0.1/a", DbUtility.getLinnks(context).get(0));
        assertEquals(1, count("dyamic_rate"));
        assertEquals("80", value("dyamic_rate", "rate"));

        ContentValues values = new ContentValues();
        values.put("mode", 3);
        assertEquals(1, resolver.update(Uri.parse(BASE + "sleep"), values, "mode=?", new String[]{"2"}));
        assertEquals("3", value("sleep", "mode"));

        ContentValues[] rows = {new ContentValues(), new ContentValues()};
        rows[0].put("link", "x");
        rows[1].put("link", "y");
        assertEquals(2, resolver.bulkInsert(Uri.parse(BASE + "link"), rows));
        for (String table : new String[]{"pedo", "sleep", "link", "dyamic_rate"}) {
            resolver.delete(Uri.parse(BASE + table), null, null);
            assertEquals(table, 0, count(table));
        }
    }

    @Test
    public void loggingInWithAnotherAccountEmptiesTheHistoryButKeepsLinks() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        MySharedPreferences.SetAccount("first@example.com");
        DbUtility.savePedo(context, 120, 60, "2026-12-17 10:00:00", 0, "imei");
        DbUtility.saveSleep(context, 2, "2026-12-17T01:00:00", 0);
        DbUtility.saveDyamicRate(context, 1, "2026-12-17", 600, 72, "imei");
        DbUtility.saveLink(context, "http://127.0.0.1/a");

        app.logIn("first@example.com", "secret1");
        assertEquals(1, count("pedo"));

        app.logIn("second@example.com", "secret2");
        assertEquals(0, count("pedo"));
        assertEquals(0, count("sleep"));
        assertEquals(0, count("dyamic_rate"));
        assertEquals(1, count("link"));
    }

    @Test
    public void anUnknownPathIsRejected() {
        Uri unknown = Uri.parse(BASE + "foo");
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(unknown, new ContentValues());
            fail("insert");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(unknown, null, null);
            fail("delete");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theDebugLogIsWrittenOnlyWhileDebuggingIsOn() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(),
                "ZeRound2_Log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt");
        LogUtils.d("before debugging");
        assertFalse(log.exists());

        LogUtils.setOpenDebu(true);
        try {
            LogUtils.d("weather refreshed");
        } finally {
            LogUtils.setOpenDebu(false);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("weather refreshed"));
    }
}

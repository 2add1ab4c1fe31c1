package com.teldalia.zeround2.dashboard;

import static org.junit.Assert.assertEquals;

import com.teldalia.zeround2.Utility.MySharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.WebServer;

/** Stores records in the web stand-in through its own calls, under the signed-in user's token. */
final class Records {
    private Records() {
    }

    /** One hour's activity record: steps, distance (m), calories, duration (s). */
    static void activity(String beginTime, int steps, int metres, int kcal, int seconds) {
        post("api/activity", "{\"activities\":[{\"beginTime\":\"" + beginTime + "\",\"steps\":" + steps
                + ",\"distance\":" + metres + ",\"calories\":" + kcal + ",\"duration\":" + seconds + "}]}");
    }

    /** A night: details as time/type pairs, e.g. "2026-01-01T23:00:00", "BEGIN", ... */
    static void sleep(String... details) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < details.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"time\":\"").append(details[i]).append("\",\"type\":\"")
                    .append(details[i + 1]).append("\"}");
        }
        post("api/sleep", "{\"beginTime\":\"" + details[0] + "\",\"endTime\":\"" + details[details.length - 2]
                + "\",\"details\":[" + list + "]}");
    }

    /** A heart-rate reading; dynamic ones are the watch's automatic measurements. */
    static void heartRate(String beginTime, int bpm, boolean dynamic) {
        post(dynamic ? "api/heartrate/dynamic" : "api/heartrate", "{\"activities\":[{\"beginTime\":\"" + beginTime
                + "\",\"" + (dynamic ? "autoRate" : "avgRate") + "\":" + bpm + "}]}");
    }

    private static void post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + WebServer.PORT + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "Bearer " + MySharedPreferences.GetToken());
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

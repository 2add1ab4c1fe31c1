/*
 * Fetches city suggestions from the Google Places autocomplete web service. Each prediction
 * becomes a ManualWeather carrying its description and place id. getSuggestion runs the blocking
 * HTTP request with the language, input and session token given at construction, so it needs a
 * background thread on Android.
 */
package com.teldalia.zeround2.Utility;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.weather.ManualWeather;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceSuggestion implements IPlaceSuggestion {
    private String current,input,sessiontoken;

    public GooglePlaceSuggestion(String current, String input,String sessiontoken) {
        this.current = current;
        this.input = input;
        this.sessiontoken=sessiontoken;
    }

    @Override
    public List<ManualWeather> getSuggestion() {
        return autocomplete(current,input,sessiontoken);

    }

    /**
     * Read from string resources when the class loads, so ZeApplication.getInstance() must already
     * return the application before first use.
     */
    private static final String PLACES_API_BASE = ZeApplication.getInstance().getString(R.string.places_api_base);
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private static final String API_KEY="YOUR_API_KEY";
    /**
     * A URL or network failure returns an empty list. A JSON error returns the predictions parsed
     * before it, or an empty list if the predictions array itself is missing.
     */
    public static List<ManualWeather> autocomplete(String current,String input, String sessiontoken) {
        List<ManualWeather> resultList = new ArrayList<ManualWeather>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Restricts results to cities and uses current as the response language; only input is
            // URL-encoded, while current and sessiontoken are appended as given.
            String current_sb="&types=(cities)&language="+current;
            String session_sb="&sessiontoken="+sessiontoken;
            String input_sb="&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON +"?key=" + API_KEY + current_sb+session_sb+input_sb);
            conn = (HttpURLConnection) url.openConnection();
            int read;
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            return resultList;
        } catch (IOException e) {
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {

           JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<ManualWeather>(predsJsonArray.length());
            // Each prediction needs both description and place_id; a missing one throws a
            // JSONException that ends the loop, keeping the entries added so far.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                String description = predsJsonArray.getJSONObject(i).getString("description");
                String placeId=predsJsonArray.getJSONObject(i).getString("place_id");
                ManualWeather suggestion=new ManualWeather() ;
                suggestion.description=description;
                suggestion.placeId=placeId;
                resultList.add(suggestion);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return resultList;
    }
}

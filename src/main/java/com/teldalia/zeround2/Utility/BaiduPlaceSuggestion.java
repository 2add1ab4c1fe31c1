/*
 * Looks up place suggestions for a search text from a web service whose base URL comes from a
 * string resource, and turns the JSON reply into ManualWeather entries. getSuggestion builds the
 * request URL and calls getSN for an sn signature over the same parameters in the same order. It
 * then reads the whole response body and keeps only results whose name ends with "市". getSN uses
 * toQueryString for the encoded parameter string and MD5 for the lowercase hex digest. Network or
 * encoding failures yield an empty list; JSON failures yield whatever was collected before the
 * failure.
 */
package com.teldalia.zeround2.Utility;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.weather.ManualWeather;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPlaceSuggestion implements IPlaceSuggestion {
    /**
     * The search text; it is sent as the query parameter and is also signed by getSN, so both see
     * the same value.
     */
    private String input;

    public BaiduPlaceSuggestion(String input) {
        this.input = input;
    }

    /**
     * Read once when the class loads, so ZeApplication.getInstance() must already return a ready
     * instance the first time this class is used.
     */
    private static final String PLACES_API_BASE = ZeApplication.getInstance().getString(R.string.baidu_suggestion_url);
    private static final String API_KEY = "YOUR_BAIDU_AK";
    private static final String SK = "YOUR_BAIDU_SK";

    @Override
    public List<ManualWeather> getSuggestion()
    {
        List<ManualWeather> resultList = new ArrayList<ManualWeather>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE);
            // UnsupportedEncodingException from getSN is an IOException, so it falls into the
            // catch below and the method returns an empty list.
            String SN = getSN();
            // The order here (query, region, output, ak) matches the insertion order in getSN,
            // because the signature covers the encoded parameters in that order; sn goes last and
            // is not part of what it signs.
            sb.append("?query="+ URLEncoder.encode(input, "UTF-8"));
            sb.append("&region="+ URLEncoder.encode("全国", "UTF-8"));
            sb.append("&output=json");
            sb.append("&ak=" + API_KEY);
            sb.append("&sn=" + SN);
            URL url = new URL(sb.toString());

            conn = (HttpURLConnection) url.openConnection();

            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Appends only the count actually read from each 1024-char chunk, until the reader
            // reports end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e)
        {
            // A failure before the body is fully read returns the empty list; the finally block
            // still disconnects.
            return resultList;
        } catch (IOException e)
        {
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A reply without a "result" array throws here, leaving resultList as the empty list
            // created at the start.
            JSONArray predsJsonArray = jsonObj.getJSONArray("result");
            // Extract the Place descriptions from the results
            resultList = new ArrayList<ManualWeather>(predsJsonArray.length());
            // If an exception is thrown partway through the loop, the entries already added are
            // returned, because resultList already refers to the new list.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                System.out.println(predsJsonArray.getJSONObject(i).getString("name"));
                System.out.println("============================================================");
                // Only entries whose name ends with "市" become suggestions; all other entries are
                // skipped.
                if (predsJsonArray.getJSONObject(i).getString("name").endsWith("市")) {
                    JSONObject location = predsJsonArray.getJSONObject(i).getJSONObject("location");
                    String city = predsJsonArray.getJSONObject(i).getString("name");
                    String province = predsJsonArray.getJSONObject(i).getString("city");
                    ManualWeather manualWeather = new ManualWeather();
                    manualWeather.latitude = location.getString("lat");
                    manualWeather.longtiude = location.getString("lng");
                    // Given a name N and a "city" field P, the description is "中国"+P+N when they
                    // differ and "中国"+N when they are equal, so the prefix is not repeated.
                    if (!city.equals(province)) {
                        manualWeather.description = "中国" + province + city;
                    } else {
                        manualWeather.description = "中国" + city;
                    }

                    resultList.add(manualWeather);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }



    /**
     * Changing a parameter or its position in getSuggestion without doing the same here makes the
     * sent sn disagree with the sent parameters.
     */
    private String getSN() throws UnsupportedEncodingException {
        // 计算sn跟参数对出现顺序有关，get请求请使用LinkedHashMap保存<key,value>，该方法根据key的插入顺对来保存<key,value>对。
        Map paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("query", input);
        paramsMap.put("region", "全国");
        paramsMap.put("output", "json");
        paramsMap.put("ak", API_KEY);
        //调用下面的toQueryString方法，对LinkedHashMap内所有value作utf8编码，拼接返回结果
        String paramsStr = toQueryString(paramsMap);


        // 对paramsStr前面拼接上/place/v2/suggestion?，后面直接拼接sk
        String wholeStr = new String("/place/v2/suggestion?" + paramsStr + SK);
        // 对上面wholeStr再作utf8编码
        String tempStr = URLEncoder.encode(wholeStr, "UTF-8");

        // 调用下面的MD5方法得到最后的sn签名
        return MD5(tempStr);
    }




    // MD5计算方法，返回小写十六进制字符串
    public String MD5(String md5) {
        String s = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the default charset, but the text getSN passes in is already
            // URL-encoded and therefore ASCII.
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Setting bit 0x100 forces three hex digits, and substring(1,3) drops the leading
                // 1. For example, byte 0x0A becomes 0x10A, then "10a", then "0a", so a 16-byte
                // digest always gives 32 characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            s = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        // Stays null when the MD5 algorithm is unavailable.
        return s;
    }

    /**
     * Joins entries in the map's iteration order as key=value pairs, URL-encoding each value,
     * which must be a String. For example, query "a b" and output "json" give
     * "query=a+b&output=json".
     */
    public String toQueryString(Map<?, ?> data)
            throws UnsupportedEncodingException {
        StringBuffer queryString = new StringBuffer();
        for (Map.Entry<?, ?> pair : data.entrySet()) {
            queryString.append(pair.getKey() + "=");
            queryString.append(URLEncoder.encode((String) pair.getValue(),
                    "UTF-8") + "&");
        }
        // Removes the trailing "&"; the length check lets an empty map return "" without an index
        // error.
        if (queryString.length() > 0) {
            queryString.deleteCharAt(queryString.length() - 1);
        }
        return queryString.toString();
    }
}

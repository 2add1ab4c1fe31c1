// Stand-in for the outside weather, place, geocode, IP-lookup and region-check services, on loopback port 18090.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers from the places, weather and IP addresses it is given:
 * GET /weather?q=lat,lng|city, GET /geocode/json?latlng=lat,lng, GET /place/details/json?placeid=,
 * GET /place/autocomplete/json?input=, GET /place/v2/suggestion?query=, GET /v1/yql?q=,
 * GET /checkip, GET /ip.jsp?ip=, GET /generate_204.
 */
public class WeatherPlaceServer {
    public static final int PORT = 18090;
    /** A coordinate farther than this from every place matches none. */
    private static final double MAX_DISTANCE_KM = 50;

    private final List<Place> places = new ArrayList<Place>();
    private final Map<String, Weather> weathers = new HashMap<String, Weather>();
    private final Map<String, String> ipAddresses = new HashMap<String, String>();
    private volatile boolean inChina = false;
    private HttpServer server;

    public static class Place {
        public final String name;
        public final String placeId;
        public final String country;
        public final double lat;
        public final double lng;

        Place(String name, String placeId, String country, double lat, double lng) {
            this.name = name;
            this.placeId = placeId;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        String description() {
            return name + ", " + country;
        }
    }

    public static class Weather {
        public final int tempC;
        public final int maxTempC;
        public final int minTempC;
        public final String weatherCode;
        public final String description;

        Weather(int tempC, int maxTempC, int minTempC, String weatherCode, String description) {
            this.tempC = tempC;
            this.maxTempC = maxTempC;
            this.minTempC = minTempC;
            this.weatherCode = weatherCode;
            this.description = description;
        }
    }

    public synchronized void addPlace(String name, String placeId, String country, double lat, double lng) {
        places.add(new Place(name, placeId, country, lat, lng));
    }

    /** weatherCode is a World-Weather-Online condition code such as "113". */
    public synchronized void setWeather(String placeId, int tempC, int maxTempC, int minTempC,
                                        String weatherCode, String description) {
        weathers.put(placeId, new Weather(tempC, maxTempC, minTempC, weatherCode, description));
    }

    /** The address text the IP lookup gives for ip, e.g. "广东省深圳市 电信". */
    public synchronized void setIpAddress(String ip, String address) {
        ipAddresses.put(ip, address);
    }

    /** While true the region check is refused, as it is from inside China. */
    public void setInChina(boolean inChina) {
        this.inChina = inChina;
    }

    public WeatherPlaceServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (JSONException e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/generate_204")) {
            if (inChina) {
                send(exchange, 403, "text/plain", new byte[0]);
            } else {
                send(exchange, 204, null, null);
            }
        } else if (path.equals("/checkip")) {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            send(exchange, 200, "text/plain", (ip + "\n").getBytes("UTF-8"));
        } else if (path.equals("/ip.jsp")) {
            String address;
            synchronized (this) {
                address = ipAddresses.get(query.get("ip"));
            }
            // The lookup page starts with two blank lines before the address.
            String body = "\r\n\r\n" + (address == null ? "" : address);
            send(exchange, 200, "text/html; charset=GBK", body.getBytes(Charset.forName("GBK")));
        } else if (path.equals("/weather")) {
            sendJson(exchange, weather(query.get("q")));
        } else if (path.equals("/geocode/json")) {
            sendJson(exchange, geocode(query.get("latlng")));
        } else if (path.equals("/place/details/json")) {
            String placeId = query.containsKey("placeid") ? query.get("placeid") : query.get("place_id");
            sendJson(exchange, placeDetails(placeId));
        } else if (path.equals("/place/autocomplete/json")) {
            sendJson(exchange, autocomplete(query.get("input")));
        } else if (path.equals("/place/v2/suggestion")) {
            sendJson(exchange, baiduSuggestion(query.get("query")));
        } else if (path.equals("/v1/yql")) {
            sendJson(exchange, yql(query.get("q")));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private synchronized JSONObject weather(String q) throws JSONException {
        Place place = null;
        double[] latLng = parseLatLng(q);
        if (latLng != null) {
            place = nearest(latLng[0], latLng[1]);
        } else if (q != null) {
            for (Place p : places) {
                if (p.name.equalsIgnoreCase(q.trim()) || p.description().equalsIgnoreCase(q.trim())) {
                    place = p;
                    break;
                }
            }
        }
        Weather weather = place == null ? null : weathers.get(place.placeId);
        JSONObject data = new JSONObject();
        if (weather == null) {
            data.put("error", new JSONArray().put(new JSONObject()
                    .put("msg", "Unable to find any matching weather location to the query submitted!")));
            return new JSONObject().put("data", data);
        }
        data.put("request", new JSONArray().put(new JSONObject()
                .put("type", latLng != null ? "LatLon" : "City")
                .put("query", latLng != null ? "Lat " + latLng[0] + " and Lon " + latLng[1] : place.description())));
        data.put("current_condition", new JSONArray().put(new JSONObject()
                .put("temp_C", String.valueOf(weather.tempC))
                .put("temp_F", String.valueOf(toFahrenheit(weather.tempC)))
                .put("weatherCode", weather.weatherCode)
                .put("weatherDesc", new JSONArray().put(new JSONObject().put("value", weather.description)))));
        data.put("weather", new JSONArray().put(new JSONObject()
                .put("maxtempC", String.valueOf(weather.maxTempC))
                .put("maxtempF", String.valueOf(toFahrenheit(weather.maxTempC)))
                .put("mintempC", String.valueOf(weather.minTempC))
                .put("mintempF", String.valueOf(toFahrenheit(weather.minTempC)))));
        return new JSONObject().put("data", data);
    }

    private synchronized JSONObject geocode(String latlng) throws JSONException {
        double[] latLng = parseLatLng(latlng);
        if (latLng == null) {
            return new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST");
        }
        Place place = nearest(latLng[0], latLng[1]);
        if (place == null) {
            return new JSONObject().put("results", new JSONArray()).put("status", "ZERO_RESULTS");
        }
        JSONObject result = placeJson(place);
        return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK");
    }

    private synchronized JSONObject placeDetails(String placeId) throws JSONException {
        for (Place p : places) {
            if (p.placeId.equals(placeId)) {
                JSONObject result = placeJson(p).put("name", p.name);
                return new JSONObject().put("result", result).put("status", "OK");
            }
        }
        return new JSONObject().put("status", "NOT_FOUND");
    }

    private synchronized JSONObject autocomplete(String input) throws JSONException {
        JSONArray predictions = new JSONArray();
        String needle = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (Place p : places) {
                if (p.description().toLowerCase(Locale.ROOT).startsWith(needle)) {
                    predictions.put(new JSONObject()
                            .put("description", p.description())
                            .put("place_id", p.placeId)
                            .put("types", new JSONArray().put("locality").put("political").put("geocode")));
                }
            }
        }
        return new JSONObject().put("predictions", predictions)
                .put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private synchronized JSONObject baiduSuggestion(String query) throws JSONException {
        JSONArray result = new JSONArray();
        String needle = query == null ? "" : query.trim();
        if (!needle.isEmpty()) {
            for (Place p : places) {
                if (p.name.contains(needle)) {
                    result.put(new JSONObject()
                            .put("name", p.name)
                            .put("location", new JSONObject().put("lat", p.lat).put("lng", p.lng))
                            .put("uid", p.placeId)
                            .put("city", p.name)
                            .put("district", ""));
                }
            }
        }
        return new JSONObject().put("status", 0).put("message", "ok").put("result", result);
    }

    private synchronized JSONObject yql(String q) throws JSONException {
        Place place = null;
        if (q != null) {
            Matcher m = Pattern.compile("text=\"\\(([-0-9.]+),([-0-9.]+)\\)\"").matcher(q);
            if (m.find()) {
                place = nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            }
        }
        Weather weather = place == null ? null : weathers.get(place.placeId);
        JSONObject query = new JSONObject().put("lang", "en-US");
        if (weather == null) {
            return new JSONObject().put("query", query.put("count", 0).put("results", JSONObject.NULL));
        }
        boolean fahrenheit = q.contains("u='f'");
        JSONObject channel = new JSONObject()
                .put("title", "Weather - " + place.description())
                .put("location", new JSONObject().put("city", place.name).put("country", place.country))
                .put("units", new JSONObject().put("temperature", fahrenheit ? "F" : "C"))
                .put("item", new JSONObject().put("condition", new JSONObject()
                        .put("temp", String.valueOf(fahrenheit ? toFahrenheit(weather.tempC) : weather.tempC))
                        .put("text", weather.description)));
        return new JSONObject().put("query", query.put("count", 1)
                .put("results", new JSONObject().put("channel", channel)));
    }

    private JSONObject placeJson(Place p) throws JSONException {
        JSONArray components = new JSONArray()
                .put(new JSONObject().put("long_name", p.name).put("short_name", p.name)
                        .put("types", new JSONArray().put("locality").put("political")))
                .put(new JSONObject().put("long_name", p.country).put("short_name", p.country)
                        .put("types", new JSONArray().put("country").put("political")));
        return new JSONObject()
                .put("address_components", components)
                .put("formatted_address", p.description())
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.lat).put("lng", p.lng)))
                .put("place_id", p.placeId)
                .put("types", new JSONArray().put("locality").put("political"));
    }

    private Place nearest(double lat, double lng) {
        Place best = null;
        double bestKm = MAX_DISTANCE_KM;
        for (Place p : places) {
            double km = distanceKm(lat, lng, p.lat, p.lng);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int toFahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    private static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.flush();
        }
    }
}

// Stand-in for the app's own web server (accounts, profile, avatar, goals, activity, sleep, heart rate, banners), on loopback port 18080.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Keeps everything in memory. Calls that need a user take "Authorization: Bearer token"; an
 * unknown or expired token gets 401. Errors are answered as {"message": text}.
 * Record times are the "yyyy-MM-dd'T'HH:mm:ss" strings the app uploads; days are their first ten
 * characters.
 */
public class WebServer {
    public static final int PORT = 18080;
    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    private static final String[] ACTIVITIES = {"STEPS", "DISTANCE", "CAL", "DURATION"};

    private HttpServer server;
    private int port;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> thirdParty = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final JsonArray banners = new JsonArray();
    private final List<String> requests = new ArrayList<>();
    private int nextSleepId = 1;

    private static class Account {
        String email;
        String password;
        boolean emailValidated;
        JsonObject profile;
        JsonObject self = new JsonObject();
        String avatarId;
        JsonObject clientInfo;
        final TreeMap<String, JsonObject> goals = new TreeMap<>();
        final TreeMap<String, JsonObject> activities = new TreeMap<>();
        final TreeMap<String, JsonObject> dynamicRates = new TreeMap<>();
        final TreeMap<String, JsonObject> heartRates = new TreeMap<>();
        final TreeMap<String, JsonObject> sleeps = new TreeMap<>();
        final List<String> mails = new ArrayList<>();
    }

    private static class Session {
        final Account account;
        final long expires;

        Session(Account account, long expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public WebServer start() throws IOException {
        return start(PORT);
    }

    public synchronized WebServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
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

    // Seeding and inspection

    public synchronized void addAccount(String email, String password, boolean emailValidated) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.emailValidated = emailValidated;
        account.self.addProperty("email", email);
        accounts.put(email, account);
    }

    public synchronized void addBanner(String imageUrl, String link) {
        JsonObject banner = new JsonObject();
        banner.addProperty("url", imageUrl);
        banner.addProperty("link", link);
        banners.add(banner);
    }

    /** Gives an account a stored profile (a ProfileInfo JSON object), as a profile upload would. */
    public synchronized void setProfile(String email, String profileJson) {
        accounts.get(email).profile = new JsonParser().parse(profileJson).getAsJsonObject();
    }

    /** Gives an account a stored avatar image, as an avatar upload would. */
    public synchronized void setAvatar(String email, byte[] image) {
        Account a = accounts.get(email);
        a.avatarId = UUID.randomUUID().toString() + ".jpg";
        avatars.put(a.avatarId, image);
    }

    /** Makes every token issued so far invalid, as if it had timed out. */
    public synchronized void expireTokens() {
        sessions.clear();
    }

    /** "METHOD /path" of every request answered so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * What the server holds for an account, as JSON text: one of password, profile, self, avatar
     * (its path), clientInfo, goals, activities, dynamicRates, heartRates, sleeps, mails,
     * emailValidated.
     */
    public synchronized String stored(String email, String what) {
        Account a = accounts.get(email);
        if (a == null) {
            return null;
        }
        switch (what) {
            case "password": return a.password;
            case "profile": return String.valueOf(a.profile);
            case "self": return a.self.toString();
            case "avatar": return a.avatarId == null ? null : "/avatars/" + a.avatarId;
            case "clientInfo": return String.valueOf(a.clientInfo);
            case "goals": return values(a.goals).toString();
            case "activities": return values(a.activities).toString();
            case "dynamicRates": return values(a.dynamicRates).toString();
            case "heartRates": return values(a.heartRates).toString();
            case "sleeps": return values(a.sleeps).toString();
            case "mails": return a.mails.toString();
            case "emailValidated": return String.valueOf(a.emailValidated);
            default: throw new IllegalArgumentException(what);
        }
    }

    // Dispatch

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        int code = 200;
        byte[] answer;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            requests.add(method + " " + path);
            try {
                if (path.startsWith("/avatars/") && "GET".equals(method)) {
                    answer = avatars.get(path.substring("/avatars/".length()));
                    if (answer == null) {
                        throw new HttpError(404, "no such avatar");
                    }
                    type = "image/jpeg";
                } else {
                    answer = route(method, path, query, body, exchange).getBytes(StandardCharsets.UTF_8);
                }
            } catch (HttpError e) {
                code = e.code;
                answer = message(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                code = 400;
                answer = message("bad request: " + e).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private String route(String method, String path, Map<String, String> q, byte[] raw, HttpExchange exchange) throws HttpError {
        String key = method + " " + path;
        switch (key) {
            case "POST /api/signup": return signUp(json(raw));
            case "POST /api/login": return login(json(raw));
            case "POST /api/login/third": return thirdLogin(json(raw));
            case "POST /api/password/reset": return resetPassword(json(raw));
            default: break;
        }
        Account a = authorize(exchange);
        switch (key) {
            case "POST /api/token/refresh": return refresh(a);
            case "GET /api/account": return accountInfo(a);
            case "POST /api/account/email/resend":
                a.mails.add("validate:" + a.email);
                return message("validation mail sent to " + a.email);
            case "PUT /api/account/email": return changeEmail(a, json(raw));
            case "PUT /api/account/password":
                a.password = required(json(raw), "password");
                return message("password changed");
            case "GET /api/profile":
                if (a.profile == null) {
                    throw new HttpError(404, "no profile yet");
                }
                return a.profile.toString();
            case "PUT /api/profile": return putProfile(a, json(raw));
            case "GET /api/self": return a.self.toString();
            case "PUT /api/self": return putSelf(a, json(raw));
            case "GET /api/avatar":
                if (a.avatarId == null) {
                    throw new HttpError(404, "no avatar yet");
                }
                return avatarPath(a);
            case "POST /api/avatar": return putAvatar(a, exchange, raw);
            case "POST /api/clientinfo":
                a.clientInfo = json(raw);
                return message("client info saved");
            case "GET /api/goals": return goals(a, required(q, "day"));
            case "PUT /api/goals": return putGoals(a, json(raw));
            case "POST /api/activity": return putRecords(a, a.activities, json(raw));
            case "POST /api/heartrate/dynamic": return putRecords(a, a.dynamicRates, json(raw));
            case "POST /api/heartrate": return putRecords(a, a.heartRates, json(raw));
            case "GET /api/activity/summary": return summary(a, required(q, "day"));
            case "GET /api/activity/hourly": return hourly(a, activity(q), day(required(q, "day"))).toString();
            case "GET /api/activity/hourly/period": return hourlyPeriod(a, activity(q), day(required(q, "start")), day(required(q, "end")));
            case "GET /api/activity/daily": return daily(a, activity(q), day(required(q, "date")), required(q, "period"));
            case "GET /api/activity/minute": return minute(a, required(q, "activity"), required(q, "day"));
            case "POST /api/sleep": return putSleep(a, json(raw));
            case "GET /api/sleep": return sleeps(a, day(required(q, "date")), required(q, "period"), "true".equals(q.get("details")));
            case "GET /api/banners": return banners.toString();
            default: throw new HttpError(404, "no such call: " + key);
        }
    }

    // Accounts and tokens

    private Account authorize(HttpExchange exchange) throws HttpError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expires < System.currentTimeMillis()) {
            if (token != null) {
                sessions.remove(token);
            }
            throw new HttpError(401, "unauthorized");
        }
        return session.account;
    }

    private String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        return token;
    }

    private String signUp(JsonObject body) throws HttpError {
        JsonObject detail = body.has("account_detail") && body.get("account_detail").isJsonObject()
                ? body.getAsJsonObject("account_detail") : null;
        String email = detail == null ? null : string(detail, "email");
        String password = string(body, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new HttpError(400, "e-mail and password are required");
        }
        if (accounts.containsKey(email)) {
            throw new HttpError(409, "an account with this e-mail already exists");
        }
        addAccount(email, password, false);
        Account account = accounts.get(email);
        account.self = detail.deepCopy();
        account.mails.add("validate:" + email);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issueToken(account));
        return answer.toString();
    }

    private String login(JsonObject body) throws HttpError {
        Account account = accounts.get(string(body, "email"));
        if (account == null || account.password == null || !account.password.equals(string(body, "password"))) {
            throw new HttpError(403, "wrong e-mail or password");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issueToken(account));
        return answer.toString();
    }

    /** The first login with a provider's identity makes a new account (isNew true). */
    private String thirdLogin(JsonObject body) throws HttpError {
        String identity = required(body, "provider") + ":" + required(body, "accessToken");
        Account account = thirdParty.get(identity);
        boolean isNew = account == null;
        if (isNew) {
            account = new Account();
            account.emailValidated = true;
            thirdParty.put(identity, account);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issueToken(account));
        answer.addProperty("isNew", isNew);
        return answer.toString();
    }

    /** A new token; the old one stays valid, as calls sent with it may still be on their way. */
    private String refresh(Account account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("token", issueToken(account));
        return answer.toString();
    }

    private String resetPassword(JsonObject body) throws HttpError {
        Account account = accounts.get(string(body, "email"));
        if (account == null) {
            throw new HttpError(404, "no account with this e-mail");
        }
        account.mails.add("reset:" + account.email);
        return message("a reset mail was sent to " + account.email);
    }

    private String accountInfo(Account a) {
        JsonObject context = new JsonObject();
        context.addProperty("email_validated", a.emailValidated);
        JsonObject answer = new JsonObject();
        answer.add("context", context);
        return answer.toString();
    }

    private String changeEmail(Account a, JsonObject body) throws HttpError {
        String email = required(body, "email");
        Account other = accounts.get(email);
        if (other != null && other != a) {
            throw new HttpError(409, "an account with this e-mail already exists");
        }
        if (a.email != null) {
            accounts.remove(a.email);
        }
        a.email = email;
        a.emailValidated = false;
        a.self.addProperty("email", email);
        accounts.put(email, a);
        return message("e-mail changed");
    }

    // Profile and avatar

    private String putProfile(Account a, JsonObject body) throws HttpError {
        if (!body.has("profile") || !body.get("profile").isJsonObject()) {
            throw new HttpError(400, "profile is required");
        }
        a.profile = body.getAsJsonObject("profile");
        a.profile.remove("password");
        if (body.get("clientInfo") != null && body.get("clientInfo").isJsonObject()) {
            a.clientInfo = body.getAsJsonObject("clientInfo");
        }
        return message("profile saved");
    }

    private String putSelf(Account a, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            a.self.add(e.getKey(), e.getValue());
        }
        return a.self.toString();
    }

    private String avatarPath(Account a) {
        JsonObject answer = new JsonObject();
        answer.addProperty("path", "http://127.0.0.1:" + port + "/avatars/" + a.avatarId);
        return answer.toString();
    }

    private String putAvatar(Account a, HttpExchange exchange, byte[] raw) throws HttpError {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new HttpError(400, "multipart body expected");
        }
        byte[] file = WebServerMultipart.filePart(raw, type.substring(at + "boundary=".length()).trim());
        if (file == null || file.length == 0) {
            throw new HttpError(400, "no file in the upload");
        }
        if (a.avatarId != null) {
            avatars.remove(a.avatarId);
        }
        a.avatarId = UUID.randomUUID().toString() + ".jpg";
        avatars.put(a.avatarId, file);
        return avatarPath(a);
    }

    // Goals

    /** The goals in force on day: the latest ones saved for that day or before. */
    private String goals(Account a, String day) {
        Map.Entry<String, JsonObject> goal = a.goals.floorEntry(day);
        return goal == null ? message("no goals set") : goal.getValue().toString();
    }

    private String putGoals(Account a, JsonObject body) throws HttpError {
        JsonObject goal = body.has("goal") && body.get("goal").isJsonObject() ? body.getAsJsonObject("goal") : null;
        if (goal == null || string(goal, "day") == null) {
            throw new HttpError(400, "goal with a day is required");
        }
        a.goals.put(string(goal, "day"), goal);
        return message("goals saved");
    }

    // Activity and heart-rate records, keyed by beginTime so a resent record replaces the old one

    private String putRecords(Account a, TreeMap<String, JsonObject> store, JsonObject body) throws HttpError {
        if (!body.has("activities") || !body.get("activities").isJsonArray()) {
            throw new HttpError(400, "activities are required");
        }
        int count = 0;
        for (JsonElement e : body.getAsJsonArray("activities")) {
            JsonObject record = e.getAsJsonObject();
            String begin = string(record, "beginTime");
            if (begin == null || begin.length() < 16) {
                throw new HttpError(400, "record without beginTime");
            }
            store.put(begin, record);
            count++;
        }
        if (body.get("clientInfo") != null && body.get("clientInfo").isJsonObject()) {
            a.clientInfo = body.getAsJsonObject("clientInfo");
        }
        return message(count + " records saved");
    }

    private static String activity(Map<String, String> q) throws HttpError {
        String activity = q.get("activity");
        for (String known : ACTIVITIES) {
            if (known.equals(activity)) {
                return activity;
            }
        }
        throw new HttpError(400, "unknown activity: " + activity);
    }

    private static int value(JsonObject record, String activity) {
        String field;
        switch (activity) {
            case "STEPS": field = "steps"; break;
            case "DISTANCE": field = "distance"; break;
            case "CAL": field = "calories"; break;
            case "DURATION": field = "duration"; break;
            case "AVGRATE": field = "avgRate"; break;
            default: field = "autoRate"; break;
        }
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsInt() : 0;
    }

    private static int[] hoursOf(Account a, String activity, LocalDate day) {
        int[] hours = new int[24];
        String prefix = day.toString();
        for (JsonObject r : a.activities.subMap(prefix, prefix + "\uffff").values()) {
            hours[Integer.parseInt(string(r, "beginTime").substring(11, 13))] += value(r, activity);
        }
        return hours;
    }

    private static int sumOf(int[] values) {
        int sum = 0;
        for (int v : values) {
            sum += v;
        }
        return sum;
    }

    private String summary(Account a, String day) throws HttpError {
        JsonArray answer = new JsonArray();
        for (String activity : ACTIVITIES) {
            JsonObject item = new JsonObject();
            item.addProperty("activity", activity);
            item.addProperty("value", sumOf(hoursOf(a, activity, day(day))));
            answer.add(item);
        }
        return answer.toString();
    }

    private JsonObject hourly(Account a, String activity, LocalDate day) {
        JsonArray hours = new JsonArray();
        for (int v : hoursOf(a, activity, day)) {
            hours.add(v);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("day", day.toString());
        answer.add("hours", hours);
        return answer;
    }

    private String hourlyPeriod(Account a, String activity, LocalDate start, LocalDate end) throws HttpError {
        if (end.isBefore(start) || ChronoUnit.DAYS.between(start, end) > 366) {
            throw new HttpError(400, "bad period");
        }
        JsonArray answer = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            answer.add(hourly(a, activity, d));
        }
        return answer.toString();
    }

    /**
     * First day of a period ending at date: "Nd" is N days, "Nm" starts on the 1st of the month
     * N-1 months back, "Ny" is 12N months.
     */
    private static LocalDate periodStart(LocalDate date, String period) throws HttpError {
        try {
            int n = Integer.parseInt(period.substring(0, period.length() - 1));
            switch (period.charAt(period.length() - 1)) {
                case 'd': return date.minusDays(n - 1);
                case 'm': return date.withDayOfMonth(1).minusMonths(n - 1);
                case 'y': return date.withDayOfMonth(1).minusMonths(12L * n - 1);
                default: break;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new HttpError(400, "bad period: " + period);
    }

    private String daily(Account a, String activity, LocalDate date, String period) throws HttpError {
        JsonArray answer = new JsonArray();
        for (LocalDate d = periodStart(date, period); !d.isAfter(date); d = d.plusDays(1)) {
            JsonObject item = new JsonObject();
            item.addProperty("day", d.toString());
            item.addProperty("value", sumOf(hoursOf(a, activity, d)));
            answer.add(item);
        }
        return answer.toString();
    }

    /** AVGRATE comes from the heart-rate history, AUTORATE from the dynamic heart-rate records. */
    private String minute(Account a, String activity, String day) throws HttpError {
        TreeMap<String, JsonObject> store;
        if ("AVGRATE".equals(activity)) {
            store = a.heartRates;
        } else if ("AUTORATE".equals(activity)) {
            store = a.dynamicRates;
        } else {
            throw new HttpError(400, "unknown activity: " + activity);
        }
        String prefix = day(day).toString();
        JsonArray minutes = new JsonArray();
        for (JsonObject r : store.subMap(prefix, prefix + "\uffff").values()) {
            String begin = string(r, "beginTime");
            JsonObject m = new JsonObject();
            m.addProperty("minute", Integer.parseInt(begin.substring(11, 13)) * 60 + Integer.parseInt(begin.substring(14, 16)));
            m.addProperty("value", value(r, activity));
            minutes.add(m);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("day", prefix);
        answer.add("minute", minutes);
        return answer.toString();
    }

    // Sleep

    /** Each detail's state lasts until the next detail; light and deep make up the sleep time. */
    private String putSleep(Account a, JsonObject body) throws HttpError {
        String begin = string(body, "beginTime");
        String end = string(body, "endTime");
        if (begin == null || end == null || !body.has("details") || !body.get("details").isJsonArray()) {
            throw new HttpError(400, "beginTime, endTime and details are required");
        }
        JsonArray details = body.getAsJsonArray("details");
        long awake = 0, light = 0, deep = 0;
        for (int i = 0; i + 1 < details.size(); i++) {
            JsonObject d = details.get(i).getAsJsonObject();
            long minutes = ChronoUnit.MINUTES.between(time(string(d, "time")),
                    time(string(details.get(i + 1).getAsJsonObject(), "time")));
            String type = string(d, "type");
            if ("AWAKE".equals(type)) {
                awake += minutes;
            } else if ("LIGHT".equals(type)) {
                light += minutes;
            } else if ("DEEP".equals(type)) {
                deep += minutes;
            }
        }
        JsonObject old = a.sleeps.get(begin);
        JsonObject record = new JsonObject();
        record.addProperty("sleepId", old != null ? old.get("sleepId").getAsInt() : nextSleepId++);
        record.addProperty("endTime", end);
        record.addProperty("awakeDuration", awake);
        record.addProperty("lightDuration", light);
        record.addProperty("deepDuration", deep);
        record.addProperty("sleepDuration", light + deep);
        record.add("details", details);
        a.sleeps.put(begin, record);
        return message("sleep saved");
    }

    /** Sleep records whose end falls in the period ending at date, oldest first. */
    private String sleeps(Account a, LocalDate date, String period, boolean withDetails) throws HttpError {
        LocalDate start = periodStart(date, period);
        JsonArray answer = new JsonArray();
        for (JsonObject r : a.sleeps.values()) {
            LocalDate endDay = day(string(r, "endTime").substring(0, 10));
            if (!endDay.isBefore(start) && !endDay.isAfter(date)) {
                JsonObject item = r.deepCopy();
                if (!withDetails) {
                    item.remove("details");
                }
                answer.add(item);
            }
        }
        return answer.toString();
    }

    // Helpers

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray array = new JsonArray();
        for (JsonObject o : map.values()) {
            array.add(o);
        }
        return array;
    }

    private static String message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer.toString();
    }

    private static JsonObject json(byte[] raw) throws HttpError {
        try {
            return new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "a JSON object body is expected");
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(JsonObject o, String name) throws HttpError {
        String value = string(o, name);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, name + " is required");
        }
        return value;
    }

    private static String required(Map<String, String> q, String name) throws HttpError {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, name + " is required");
        }
        return value;
    }

    private static LocalDate day(String text) throws HttpError {
        try {
            return LocalDate.parse(text);
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad date: " + text);
        }
    }

    private static LocalDateTime time(String text) throws HttpError {
        try {
            return LocalDateTime.parse(text);
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad time: " + text);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

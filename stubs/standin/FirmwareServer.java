// Stand-in for the firmware update server (device check, update-state reports, package download), on loopback port 18070.
package standin;

import com.raldavel.util.LZStringHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the firmware packages it is given. Request and answer bodies are LZ-String JSON
 * ("application/cj"):
 * POST /api/gota/connect and /api/iot/connect: {br, m, sv, did?, device{sn, ...}} gets the newest
 * package of that brand and model above version sv as {did, cid, url, tv, md5, rn, size, wo, mode},
 * or 404 when there is none;
 * POST /api/gota/data and /api/iot/data: {"$": {did, at}, "update": [{cid, state}, ...]} is
 * recorded and answered {"status": "ok"};
 * GET /fw/&lt;cid&gt;: the package bytes.
 */
public class FirmwareServer {
    public static final int PORT = 18070;
    private static final String CONTENT_TYPE = "application/cj";

    private final List<Firmware> firmwares = new ArrayList<Firmware>();
    private final Map<String, String> deviceIds = new HashMap<String, String>();
    private final List<Report> reports = new ArrayList<Report>();
    private HttpServer server;
    private ExecutorService executor;

    public static class Firmware {
        public final String cid;
        public final String brand;
        public final String model;
        public final String version;
        public final String notes;
        public final byte[] pkg;
        public final String md5;

        Firmware(String cid, String brand, String model, String version, String notes, byte[] pkg, String md5) {
            this.cid = cid;
            this.brand = brand;
            this.model = model;
            this.version = version;
            this.notes = notes;
            this.pkg = pkg;
            this.md5 = md5;
        }
    }

    /** One update state a device reported for the package it was offered. */
    public static class Report {
        public final String did;
        public final String cid;
        public final int state;

        Report(String did, String cid, int state) {
            this.did = did;
            this.cid = cid;
            this.state = state;
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        HttpHandler connect = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleConnect(ex);
            }
        };
        HttpHandler data = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleData(ex);
            }
        };
        server.createContext("/api/gota/connect", connect);
        server.createContext("/api/iot/connect", connect);
        server.createContext("/api/gota/data", data);
        server.createContext("/api/iot/data", data);
        server.createContext("/fw/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handlePackage(ex);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Adds a package; its size and MD5 are taken from pkg. */
    public synchronized Firmware addFirmware(String brand, String model, String version, String notes, byte[] pkg) {
        Firmware fw = new Firmware(UUID.randomUUID().toString().replace("-", ""), brand, model, version,
                notes, pkg, md5Hex(pkg));
        firmwares.add(fw);
        return fw;
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<Report>(reports);
    }

    private void handleConnect(HttpExchange ex) throws IOException {
        JSONObject req = readJson(ex);
        if (req == null) {
            send(ex, 400, null);
            return;
        }
        String brand = req.optString("br");
        String model = req.optString("m");
        String current = req.optString("sv");
        JSONObject device = req.optJSONObject("device");
        String sn = device == null ? "" : device.optString("sn");
        Firmware fw = newest(brand, model, current);
        if (fw == null) {
            send(ex, 404, null);
            return;
        }
        try {
            JSONObject res = new JSONObject();
            res.put("did", req.has("did") ? req.getString("did") : deviceId(brand, model, sn));
            res.put("cid", fw.cid);
            res.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/fw/" + fw.cid);
            res.put("tv", fw.version);
            res.put("md5", fw.md5);
            res.put("rn", fw.notes == null ? "" : fw.notes);
            res.put("size", String.valueOf(fw.pkg.length));
            res.put("wo", "0"); // any network may be used for the download
            res.put("mode", "full"); // the whole package, not a delta
            send(ex, 200, res);
        } catch (JSONException e) {
            send(ex, 500, null);
        }
    }

    private void handleData(HttpExchange ex) throws IOException {
        JSONObject req = readJson(ex);
        if (req == null || req.optJSONObject("$") == null) {
            send(ex, 400, null);
            return;
        }
        String did = req.optJSONObject("$").optString("did");
        JSONArray updates = req.optJSONArray("update");
        synchronized (this) {
            for (int i = 0; updates != null && i < updates.length(); i++) {
                JSONObject u = updates.optJSONObject(i);
                if (u != null)
                    reports.add(new Report(did, u.optString("cid"), u.optInt("state")));
            }
        }
        try {
            send(ex, 200, new JSONObject().put("status", "ok"));
        } catch (JSONException e) {
            send(ex, 500, null);
        }
    }

    private void handlePackage(HttpExchange ex) throws IOException {
        String cid = ex.getRequestURI().getPath().substring("/fw/".length());
        Firmware fw = null;
        synchronized (this) {
            for (Firmware f : firmwares)
                if (f.cid.equals(cid))
                    fw = f;
        }
        if (fw == null || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, fw.pkg.length);
        OutputStream os = ex.getResponseBody();
        os.write(fw.pkg);
        os.close();
    }

    /** The highest version of the brand and model that is above current, or null. */
    private synchronized Firmware newest(String brand, String model, String current) {
        Firmware best = null;
        for (Firmware f : firmwares) {
            if (f.brand.equals(brand) && f.model.equals(model) && compareVersions(f.version, current) > 0
                    && (best == null || compareVersions(f.version, best.version) > 0))
                best = f;
        }
        return best;
    }

    /** One device id for each brand, model and serial number. */
    private synchronized String deviceId(String brand, String model, String sn) {
        String key = brand + "/" + model + "/" + sn;
        String did = deviceIds.get(key);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            deviceIds.put(key, did);
        }
        return did;
    }

    /** Compares the runs of digits as numbers and the rest as text, e.g. "W1.10" > "W1.9". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        String[] pb = b.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c;
            if (pa[i].matches("\\d+") && pb[i].matches("\\d+"))
                c = new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]));
            else
                c = pa[i].compareTo(pb[i]);
            if (c != 0)
                return c;
        }
        return pa.length - pb.length;
    }

    private static JSONObject readJson(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()))
            return null;
        InputStream is = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0)
            body.write(buf, 0, n);
        String text = LZStringHelper.decompress(body.toByteArray());
        if (text == null)
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = LZStringHelper.compress(body.toString());
        ex.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02X", b & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the app's back-end (an ASP.NET site that can't be had here). Not part of the app: the tests and
 * the README's start command run it on this machine, and the system property "softpay.backend" (its url()) points
 * both VoltStorage classes at it. Every call is POST <base>/<Page>.aspx/<FunctionName> with a lenient JSON body;
 * the reply is one line {"d":"<payload>"}. It keeps retailers, OTPs and records in memory, starting from the data
 * file stubs/backend/retailers.json, and computes every reply from the request and what it keeps. OTPs it "sends"
 * are printed and kept in an outbox (sms), as a phone would show them. Each area's functions live in their own file.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackEnd {

    /** One server function: takes the request's keys, returns the payload that goes inside "d". */
    public interface Call {
        String answer(JSONObject args) throws Exception;
    }

    public static final String DATA = "stubs/backend/retailers.json";
    public static final Path FILES = Paths.get("stubs/backend/files");

    private final HttpServer server;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Call> pages = new HashMap<>();
    final Map<String, JSONObject> retailers = new LinkedHashMap<>();
    final List<String> banners = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, List<String>> sms = new HashMap<>();
    final Map<String, List<JSONObject>> records = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public BackEnd(int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("retailers");
        for (int i = 0; i < list.length(); i++) {
            add(list.getJSONObject(i));
        }
        JSONArray names = data.getJSONArray("banners");
        for (int i = 0; i < names.length(); i++) {
            banners.add(names.getString(i));
        }
        StartCalls.register(this);
        AepsAccountCalls.register(this);
        TransferCalls.register(this);
        AepsCalls.register(this);
        PayoutCalls.register(this);
        KycCalls.register(this);
        BillsCalls.register(this);
        RechargeCalls.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void on(String function, Call call) {
        calls.put(function, call);
    }

    /** A page the browser opens (GET <base>/<name>?query): the call gets the query's keys, returns the HTML or null. */
    void page(String name, Call call) {
        pages.put(name, call);
    }

    /** Adds a retailer as the registration outside the app would. */
    public synchronized void add(JSONObject retailer) {
        retailers.put(retailer.optString("uid"), retailer);
    }

    public synchronized JSONObject retailer(String uid) {
        return retailers.get(uid);
    }

    public synchronized JSONObject byPhone(String phone) {
        for (JSONObject r : retailers.values()) {
            if (r.optString("phone").equals(phone)) {
                return r;
            }
        }
        return null;
    }

    /** The messages sent to a phone, oldest first. */
    public synchronized List<String> sms(String phone) {
        return new ArrayList<>(sms.getOrDefault(phone, new ArrayList<>()));
    }

    /** What the server stored under a kind (complaints, game reports, orders...), oldest first. */
    public synchronized List<JSONObject> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>()));
    }

    public synchronized void record(String kind, JSONObject what) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    /** Keeps an uploaded file in memory and serves it by GET at path (e.g. /KYC_IMAGE/x.png); null drops it. */
    synchronized void keep(String path, byte[] bytes) {
        if (bytes == null) {
            uploads.remove(path);
        } else {
            uploads.put(path, bytes);
        }
    }

    /** Makes a new OTP for purpose and phone, "sends" it to the phone and keeps it until it is used. */
    String sendOtp(String purpose, String phone) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(purpose + ":" + phone, otp);
        String text = "Your OTP is " + otp;
        sms.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
        System.out.println("[backend] SMS to " + phone + ": " + text);
        return otp;
    }

    /** True once when otp is the one last sent for purpose and phone. */
    boolean useOtp(String purpose, String phone, String otp) {
        String key = purpose + ":" + phone;
        if (otp != null && !otp.isEmpty() && otp.equals(otps.get(key))) {
            otps.remove(key);
            return true;
        }
        return false;
    }

    static BigDecimal money(JSONObject r, String key) {
        return new BigDecimal(r.optString(key, "0"));
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The server's clock, as its records keep it. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Moves the retailer's "wallet" or "trade" balance and keeps the movement under that kind, for the passbook. */
    void move(String kind, JSONObject r, BigDecimal change, String remark) throws Exception {
        r.put(kind, money(money(r, kind).add(change)));
        record(kind, new JSONObject().put("uid", r.getString("uid")).put("date", now()).put("remark", remark)
                .put("amount", money(change)).put("balance", r.getString(kind)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            String name = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(exchange.getRequestMethod()) && pages.containsKey(name)) {
                JSONObject args = new JSONObject();
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    args.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String html;
                synchronized (this) {
                    html = pages.get(name).answer(args);
                }
                status = html == null ? 404 : 200;
                reply = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if ("GET".equals(exchange.getRequestMethod())) {
                Path file = FILES.resolve(path.substring(1)).normalize();
                byte[] upload;
                synchronized (this) {
                    upload = uploads.get(path);
                }
                if (upload != null) {
                    reply = upload;
                    type = "application/octet-stream";
                } else if (file.startsWith(FILES) && Files.isRegularFile(file)) {
                    reply = Files.readAllBytes(file);
                    String probed = Files.probeContentType(file);
                    type = probed == null ? "application/octet-stream" : probed;
                } else {
                    status = 404;
                    reply = new byte[0];
                }
            } else {
                String function = path.substring(path.lastIndexOf('/') + 1);
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject args = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                Call call = calls.get(function);
                String payload;
                if (call == null) {
                    status = 404;
                    payload = "";
                } else {
                    synchronized (this) {
                        payload = call.answer(args);
                    }
                }
                System.out.println("[backend] " + path + " " + body + " -> " + payload);
                reply = new JSONObject().put("d", payload).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for the fleet backend the app reaches at http://app.fleet.example/serviceNew/ (the appv2
 * API, its web pages and the stored pictures and avatars) and for the IP-location lookup
 * http://map.baidu.com/?qt=ipLocation that MapUtils asks; neither can be had here. The JVM proxy
 * settings (http.proxyHost=127.0.0.1, http.proxyPort=18080) send the app's own URLs to this server.
 * Its state lives in memory, seeded from the plain data file stubs/server/stub/server/data.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * start() listens on 127.0.0.1:18080 (seeding the state on first use), stop() stops listening and
 * keeps the state so a later start() resumes with it, reset() seeds the state afresh, snapshot()
 * hands tests a copy of the state.
 */
public final class StandInServer {

    private static final String DATA_FILE = "stubs/server/stub/server/data.json";
    private static final String APP_ROOT = "/serviceNew/";
    private static final String[] USER_FIELDS = {"userid", "uname", "user_img", "login_count", "user_phone",
            "token", "user_level", "role"};
    private static final String[] PLAN_FIELDS = {"plan_id", "stock_name", "stock_address", "model_id", "model",
            "model_type", "dev_number", "make_date", "sale_date", "price", "agent", "smr", "plan_time", "dev_status",
            "execute_status", "unsold"};
    private static final String[] NOTICE_FIELDS = {"notice_id", "stock_name", "stock_address", "model_id", "model",
            "model_type", "dev_number", "make_date", "sale_date", "price", "agent", "smr", "newstock_time",
            "appraise_time", "dev_status", "unsold", "execute_status", "plan_time", "servicer_id"};
    private static final String[] REPORT_FIELDS = {"report_id", "model", "dev_number", "make_date", "smr", "datetime",
            "prictureCount", "left_anterior"};
    /** Methods that need the user's current token; any other token is answered with status 4. */
    private static final List<String> SESSION_METHODS = Arrays.asList("loginWithToken", "logout", "regPush",
            "updatePhoneNumber", "updatePassword", "getAchievement", "getPlanList", "newStockNoticeList",
            "getReportList", "getServicerList", "dispatching", "uploadData", "uploadImg", "uploadComplete",
            "updateUserHeadImg");
    private static final int CODES_PER_HOUR = 5;
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static ExecutorService pool;
    /** users, plans, notices, reports, uploads (by upload_code), codes (by phone) and the data file's tables. */
    private static JsonObject db;
    /** Stored pictures, videos and avatars by their path under host. */
    private static Map<String, byte[]> files;
    private static boolean held;

    private StandInServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        synchronized (LOCK) {
            if (db == null) {
                seed();
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", StandInServer::exchange);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** While held, requests wait unanswered: a test keeps an upload part way while it looks at the app. */
    public static void hold(boolean hold) {
        synchronized (LOCK) {
            held = hold;
            LOCK.notifyAll();
        }
    }

    private static void waitForRelease() {
        try {
            LOCK.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stopped while held", e);
        }
    }

    public static void reset() {
        synchronized (LOCK) {
            seed();
        }
    }

    public static JsonObject snapshot() {
        synchronized (LOCK) {
            if (db == null) {
                seed();
            }
            return db.deepCopy();
        }
    }

    // ---------------------------------------------------------------- seeding

    private static void seed() {
        try {
            File file = new File(System.getProperty("user.dir"), DATA_FILE);
            InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                    : StandInServer.class.getResourceAsStream("/stub/server/data.json");
            db = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stand-in server: cannot read " + DATA_FILE, e);
        }
        files = new HashMap<>();
        for (JsonObject u : rows("users")) {
            files.put(s(u, "user_img"), png(s(u, "uname")));
        }
        long now = System.currentTimeMillis();
        for (JsonObject r : rows("reports")) {
            JsonArray pictures = new JsonArray();
            for (JsonElement name : r.remove("pictures").getAsJsonArray()) {
                JsonObject p = new JsonObject();
                p.addProperty("name", name.getAsString());
                p.addProperty("path", "files/report/" + s(r, "report_id") + "/" + name.getAsString() + ".png");
                files.put(s(p, "path"), png(name.getAsString() + s(r, "report_id")));
                pictures.add(p);
            }
            r.addProperty("datetime", time(now - num(r, "days_ago", 0) * 86400000L));
            describePictures(r, pictures);
        }
        db.add("uploads", new JsonObject());
        db.add("codes", new JsonObject());
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        String host;
        String path;
        String ip;
        final Map<String, String> params = new HashMap<>();
        String fileName;
        byte[] file;
    }

    private static final class Resp {
        int code;
        String type;
        byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req q = new Req();
            URI uri = ex.getRequestURI();
            String hostHeader = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            q.host = uri.getHost() != null ? uri.getHost() : hostHeader.replaceAll(":.*", "");
            q.path = uri.getRawPath().replaceAll("/+", "/");
            q.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            form(uri.getRawQuery(), q.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) {
                multipart(body, boundary.group(1), q);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), q.params);
            }
            synchronized (LOCK) {
                while (held) {
                    waitForRelease();
                }
                resp = route(q);
            }
        } catch (RuntimeException e) {
            resp = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private static Resp route(Req q) {
        if (q.host.equals("map.baidu.com") && "ipLocation".equals(q.params.get("qt"))) {
            return json(ipLocation(q.ip));
        }
        if (!q.path.startsWith(APP_ROOT)) {
            return notFound();
        }
        String rest = q.path.substring(APP_ROOT.length());
        String method = rest.substring(rest.lastIndexOf('/') + 1);
        if (rest.startsWith("appv2/") && rest.indexOf('.') < 0) {
            JsonObject in = root(q.params.get("dataStr"));
            JsonObject out = api(method, in, q);
            if (out == null) {
                return notFound();
            }
            JsonObject reply = new JsonObject();
            reply.add("root", out);
            return json(reply);
        }
        if (files.containsKey(rest)) {
            return new Resp(200, contentType(rest), files.get(rest));
        }
        String page = page(method, q.params);
        return page == null ? notFound() : new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- API

    private static JsonObject api(String method, JsonObject in, Req q) {
        switch (method) {
            case "login":
                return login(in);
            case "checkNewVersion":
                return checkNewVersion(in);
            case "getValidCode":
                return getValidCode(in);
            case "setNewPwd":
                return setNewPwd(in);
            default:
                break;
        }
        if (!SESSION_METHODS.contains(method)) {
            return null;
        }
        JsonObject user = find("users", "userid", s(in, "userid"));
        if (user == null || s(in, "token").isEmpty() || !s(in, "token").equals(s(user, "token"))) {
            return status(4);
        }
        switch (method) {
            case "loginWithToken":
                return userReply(user);
            case "logout":
                user.remove("token");
                user.remove("push_userId");
                user.remove("channelId");
                return status(2);
            case "regPush":
                user.addProperty("push_userId", s(in, "push_userId"));
                user.addProperty("channelId", s(in, "channelId"));
                return status(2);
            case "updatePhoneNumber":
                return updatePhoneNumber(user, in);
            case "updatePassword":
                return updatePassword(user, in);
            case "getAchievement":
                return getAchievement(user);
            case "getPlanList":
                return getPlanList(user, in);
            case "newStockNoticeList":
                return newStockNoticeList(user, in);
            case "getReportList":
                return getReportList(user, in);
            case "getServicerList":
                return getServicerList(user);
            case "dispatching":
                return dispatching(user, in);
            case "uploadData":
                return uploadData(user, in);
            case "uploadImg":
                return uploadImg(user, in, q);
            case "uploadComplete":
                return uploadComplete(user, in);
            default:
                return updateUserHeadImg(user, q);
        }
    }

    private static JsonObject login(JsonObject in) {
        JsonObject user = find("users", "username", s(in, "username"));
        if (user == null || !s(user, "password").equals(s(in, "password"))) {
            return status(1);
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("login_count", num(user, "login_count", 0) + 1);
        return userReply(user);
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject r = pick(user, USER_FIELDS);
        r.addProperty("host", s(db, "host"));
        return r;
    }

    private static JsonObject checkNewVersion(JsonObject in) {
        JsonElement platform = db.getAsJsonObject("versions").get(s(in, "platform"));
        if (platform == null) {
            return status(1);
        }
        JsonObject v = platform.getAsJsonObject();
        String current = s(in, "current_version");
        JsonObject r = pick(v, "version", "explain", "download_url");
        r.addProperty("new_version", compareVersions(current, s(v, "oldest_allowed")) < 0 ? 2
                : compareVersions(current, s(v, "version")) < 0 ? 1 : 0);
        return r;
    }

    private static JsonObject getValidCode(JsonObject in) {
        String phone = s(in, "phone_number");
        int mode = num(in, "is_new_phone", 0);
        boolean known = find("users", "user_phone", phone) != null;
        JsonObject r = status(2);
        if (mode == 1 && known) {
            r.addProperty("valid_code_status", 3);
            return r;
        }
        if (mode == 2 && !known) {
            r.addProperty("valid_code_status", 2);
            return r;
        }
        JsonObject codes = db.getAsJsonObject("codes");
        JsonObject entry = codes.has(phone) ? codes.getAsJsonObject(phone) : new JsonObject();
        JsonArray sent = new JsonArray();
        long now = System.currentTimeMillis();
        if (entry.has("sent")) {
            for (JsonElement t : entry.getAsJsonArray("sent")) {
                if (now - t.getAsLong() < 3600000L) {
                    sent.add(t);
                }
            }
        }
        if (sent.size() >= CODES_PER_HOUR) {
            r.addProperty("valid_code_status", 4);
            return r;
        }
        int code = 100000 + RANDOM.nextInt(900000);
        sent.add(now);
        entry.add("sent", sent);
        entry.addProperty("code", String.valueOf(code));
        codes.add(phone, entry);
        r.addProperty("valid_code_status", 1);
        r.addProperty("valid_code", code);
        return r;
    }

    /** True when code is the latest one sent to phone; the code is then used up. */
    private static boolean useCode(String phone, String code) {
        JsonObject entry = db.getAsJsonObject("codes").getAsJsonObject(phone);
        if (entry == null || code.isEmpty() || !code.equals(s(entry, "code"))) {
            return false;
        }
        entry.remove("code");
        return true;
    }

    private static JsonObject setNewPwd(JsonObject in) {
        JsonObject user = find("users", "user_phone", s(in, "phone_number"));
        String pwd = s(in, "phone_pwd");
        JsonObject r = status(2);
        if (user == null || pwd.isEmpty() || !pwd.equals(s(in, "phone_pwd2"))) {
            r.addProperty("valid_status", 0);
        } else if (!useCode(s(in, "phone_number"), s(in, "valid_code"))) {
            r.addProperty("valid_status", 2);
        } else {
            user.addProperty("password", pwd);
            r.addProperty("valid_status", 1);
        }
        return r;
    }

    private static JsonObject updatePhoneNumber(JsonObject user, JsonObject in) {
        String phone = s(in, "phone_number");
        JsonObject r = status(2);
        if (useCode(phone, s(in, "valid_code"))) {
            user.addProperty("user_phone", phone);
            r.addProperty("valid_status", 1);
        } else {
            r.addProperty("valid_status", 2);
        }
        return r;
    }

    private static JsonObject updatePassword(JsonObject user, JsonObject in) {
        String pwd = s(in, "phone_pwd");
        JsonObject r = status(2);
        if (!s(user, "password").equals(s(in, "old_pwd"))) {
            r.addProperty("result", 2);
        } else if (pwd.isEmpty() || !pwd.equals(s(in, "phone_pwd2"))) {
            r.addProperty("result", 3);
        } else {
            user.addProperty("password", pwd);
            r.addProperty("result", 1);
        }
        return r;
    }

    private static JsonObject getAchievement(JsonObject user) {
        String month = time(System.currentTimeMillis()).substring(0, 7);
        int quantity = 0;
        for (JsonObject report : rows("reports")) {
            if (s(report, "userid").equals(s(user, "userid")) && s(report, "datetime").startsWith(month)) {
                quantity++;
            }
        }
        JsonObject r = status(2);
        r.addProperty("quantity", String.valueOf(quantity));
        r.addProperty("standard", s(user, "score"));
        r.addProperty("distribute", s(db, "host") + "appv2/distribute.action?userid=" + s(user, "userid"));
        return r;
    }

    private static JsonObject getPlanList(JsonObject user, JsonObject in) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject plan : rows("plans")) {
            if (s(plan, "appraiser").equals(s(user, "userid")) && !plan.has("closed")) {
                list.add(plan);
            }
        }
        list.sort((a, b) -> num(b, "plan_id", 0) - num(a, "plan_id", 0));
        return page(list, in, "plan_list", PLAN_FIELDS);
    }

    private static JsonObject newStockNoticeList(JsonObject user, JsonObject in) {
        if (!"1".equals(s(user, "role"))) {
            return status(1);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject notice : rows("notices")) {
            if (s(notice, "manager").equals(s(user, "userid"))) {
                list.add(notice);
            }
        }
        list.sort((a, b) -> s(b, "newstock_time").compareTo(s(a, "newstock_time")));
        return page(list, in, "notice_list", NOTICE_FIELDS);
    }

    private static JsonObject getReportList(JsonObject user, JsonObject in) {
        String keyword = s(in, "keyword").toLowerCase();
        boolean search = num(in, "find_mode", 0) == 1;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject report : rows("reports")) {
            if (s(report, "userid").equals(s(user, "userid")) && (!search
                    || s(report, "dev_number").toLowerCase().contains(keyword)
                    || s(report, "model").toLowerCase().contains(keyword))) {
                list.add(report);
            }
        }
        list.sort((a, b) -> {
            int byTime = s(b, "datetime").compareTo(s(a, "datetime"));
            return byTime != 0 ? byTime : num(b, "report_id", 0) - num(a, "report_id", 0);
        });
        return page(list, in, "report_list", REPORT_FIELDS);
    }

    private static JsonObject getServicerList(JsonObject user) {
        if (!"1".equals(s(user, "role")) || !user.has("servicers")) {
            return status(1);
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("servicers")) {
            JsonObject servicer = find("users", "userid", id.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("servicer_id", id.getAsString());
            row.addProperty("servicer_name", servicer == null ? "" : s(servicer, "uname"));
            list.add(row);
        }
        JsonObject r = status(2);
        r.add("servicer_list", list);
        return r;
    }

    private static JsonObject dispatching(JsonObject user, JsonObject in) {
        JsonObject notice = find("notices", "notice_id", s(in, "notice_id"));
        String servicer = s(in, "servicer_id");
        if (!"1".equals(s(user, "role")) || notice == null || !s(notice, "manager").equals(s(user, "userid"))
                || num(notice, "execute_status", 0) == 2 || !s(user, "servicers").contains('"' + servicer + '"')) {
            return status(1);
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", nextId("plans", "plan_id"));
        plan.addProperty("appraiser", servicer);
        plan.addProperty("notice_id", s(notice, "notice_id"));
        for (String field : PLAN_FIELDS) {
            if (!field.equals("plan_id") && !field.equals("execute_status")) {
                plan.add(field, in.has(field) ? in.get(field) : notice.get(field));
            }
        }
        plan.addProperty("execute_status", 1);
        db.getAsJsonArray("plans").add(plan);
        notice.addProperty("execute_status", 2);
        notice.addProperty("servicer_id", servicer);
        notice.addProperty("plan_time", s(plan, "plan_time"));
        JsonObject r = status(2);
        r.add("plan_id", plan.get("plan_id"));
        return r;
    }

    /** The upload with the request's upload_code when it belongs to user, else null. */
    private static JsonObject upload(JsonObject user, JsonObject in) {
        JsonElement up = db.getAsJsonObject("uploads").get(s(in, "upload_code"));
        return up != null && s(up.getAsJsonObject(), "userid").equals(s(user, "userid")) ? up.getAsJsonObject() : null;
    }

    private static JsonObject uploadData(JsonObject user, JsonObject in) {
        String code = s(in, "upload_code");
        JsonObject up = upload(user, in);
        if (up != null) {
            return status(up.has("report_id") ? 8 : 3);
        }
        if (code.isEmpty() || db.getAsJsonObject("uploads").has(code)) {
            return status(1);
        }
        up = new JsonObject();
        up.addProperty("userid", s(user, "userid"));
        for (String field : new String[]{"plan_id", "lat", "lon", "remarks", "market_trend", "unsold"}) {
            if (in.has(field)) {
                up.add(field, in.get(field));
            }
        }
        for (String part : new String[]{"basic", "appraise", "capability"}) {
            up.add(part, object(in.get(part)));
        }
        up.add("images", new JsonArray());
        db.getAsJsonObject("uploads").add(code, up);
        return status(2);
    }

    private static JsonObject uploadImg(JsonObject user, JsonObject in, Req q) {
        JsonObject up = upload(user, in);
        if (up == null || q.file == null || s(in, "img_name").isEmpty()) {
            return status(1);
        }
        if (up.has("report_id")) {
            return status(8);
        }
        String name = s(in, "img_name");
        String digest = sha1(q.file);
        JsonArray images = up.getAsJsonArray("images");
        String ext = q.fileName != null && q.fileName.lastIndexOf('.') > 0
                ? q.fileName.substring(q.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "files/up/" + s(in, "upload_code") + "/" + name + "_" + (images.size() + 1) + ext;
        files.put(path, q.file);
        JsonObject image = new JsonObject();
        image.addProperty("name", name);
        image.addProperty("path", path);
        image.addProperty("sha1", digest);
        images.add(image);
        return status(2);
    }

    private static JsonObject uploadComplete(JsonObject user, JsonObject in) {
        JsonObject up = upload(user, in);
        if (up == null) {
            return status(1);
        }
        if (up.has("report_id")) {
            return status(8);
        }
        JsonObject basic = up.getAsJsonObject("basic");
        JsonObject report = new JsonObject();
        int id = nextId("reports", "report_id");
        report.addProperty("report_id", id);
        report.addProperty("userid", s(user, "userid"));
        for (String field : new String[]{"model", "dev_number", "make_date"}) {
            report.addProperty(field, s(basic, field));
        }
        report.addProperty("smr", num(basic, "smr", 0));
        report.addProperty("datetime", time(System.currentTimeMillis()));
        report.add("lat", up.get("lat"));
        report.add("lon", up.get("lon"));
        report.addProperty("upload_code", s(in, "upload_code"));
        describePictures(report, up.getAsJsonArray("images"));
        db.getAsJsonArray("reports").add(report);
        up.addProperty("report_id", id);
        int planId = in.has("plan_id") ? num(in, "plan_id", 0) : num(up, "plan_id", 0);
        for (JsonObject plan : rows("plans")) {
            if (num(plan, "plan_id", -1) == planId && s(plan, "appraiser").equals(s(user, "userid"))) {
                plan.addProperty("closed", true);
            }
        }
        JsonObject r = status(2);
        r.addProperty("report_id", id);
        return r;
    }

    /** Sets pictures, prictureCount (pictures without the video) and left_anterior (the front view first). */
    private static void describePictures(JsonObject report, JsonArray pictures) {
        int count = 0;
        String thumb = "";
        for (JsonElement e : pictures) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "name").equals("unit_video")) {
                continue;
            }
            count++;
            if (thumb.isEmpty() || s(p, "name").equals("machine")) {
                thumb = s(p, "path");
            }
        }
        report.add("pictures", pictures);
        report.addProperty("prictureCount", String.valueOf(count));
        report.addProperty("left_anterior", thumb);
    }

    private static JsonObject updateUserHeadImg(JsonObject user, Req q) {
        if (q.file == null) {
            return status(1);
        }
        String path = "files/avatar/" + s(user, "userid") + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        files.put(path, q.file);
        user.addProperty("user_img", path);
        return status(2);
    }

    private static JsonObject ipLocation(String ip) {
        JsonObject r = new JsonObject();
        JsonElement name = db.getAsJsonObject("ip_locations").get(ip);
        JsonObject place = name == null ? null : find("places", "name", name.getAsString());
        if (place == null) {
            r.addProperty("status", 1);
            return r;
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject result = new JsonObject();
        result.add("location", location);
        result.addProperty("address", s(place, "name"));
        JsonObject rgc = new JsonObject();
        rgc.add("result", result);
        r.addProperty("status", 0);
        r.add("rgc", rgc);
        return r;
    }

    // ---------------------------------------------------------------- pages

    /** report.action, suggestion.action, distribute.action and the pages of the data file. */
    private static String page(String name, Map<String, String> params) {
        JsonObject user = find("users", "userid", String.valueOf(params.get("userid")));
        StringBuilder b = new StringBuilder();
        if (name.equals("report.action")) {
            JsonObject report = find("reports", "report_id", String.valueOf(params.get("reportid")));
            if (user == null || report == null || !s(report, "userid").equals(s(user, "userid"))) {
                return null;
            }
            b.append("<table>");
            for (String field : new String[]{"model", "dev_number", "make_date", "smr", "datetime", "prictureCount"}) {
                row(b, field, s(report, field));
            }
            JsonObject up = db.getAsJsonObject("uploads").getAsJsonObject(s(report, "upload_code"));
            if (up != null) {
                for (String part : new String[]{"basic", "appraise", "capability"}) {
                    for (Map.Entry<String, JsonElement> e : up.getAsJsonObject(part).entrySet()) {
                        row(b, part + "." + e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
                row(b, "remarks", s(up, "remarks"));
            }
            b.append("</table>");
            for (JsonElement e : report.getAsJsonArray("pictures")) {
                String src = escape(s(db, "host") + s(e.getAsJsonObject(), "path"));
                b.append(s(e.getAsJsonObject(), "name").equals("unit_video") ? "<p><a href=\"" + src + "\">video</a></p>"
                        : "<p>" + escape(s(e.getAsJsonObject(), "name")) + "<br><img width=\"300\" src=\"" + src + "\"></p>");
            }
            return html("评估报告 " + s(report, "dev_number"), b.toString());
        }
        if (name.equals("distribute.action")) {
            if (user == null) {
                return null;
            }
            Map<String, Integer> count = new HashMap<>();
            for (JsonObject report : rows("reports")) {
                if (s(report, "userid").equals(s(user, "userid"))) {
                    count.merge(nearestPlace(report), 1, Integer::sum);
                }
            }
            b.append("<table>");
            for (Map.Entry<String, Integer> e : count.entrySet()) {
                row(b, e.getKey(), e.getValue() + "台");
            }
            return html("我的分布 " + s(user, "uname"), b.append("</table>").toString());
        }
        JsonElement text = db.getAsJsonObject("pages").get(name);
        if (text == null || (name.endsWith(".action") && user == null)) {
            return null;
        }
        if (user != null) {
            b.append("<p>").append(escape(s(user, "uname"))).append("</p>");
        }
        for (JsonElement line : text.getAsJsonObject().getAsJsonArray("text")) {
            b.append("<p>").append(escape(line.getAsString())).append("</p>");
        }
        return html(s(text.getAsJsonObject(), "title"), b.toString());
    }

    private static String nearestPlace(JsonObject report) {
        String best = "未知";
        double bestDistance = 0.5; // degrees; farther away counts as unknown
        for (JsonObject place : rows("places")) {
            double d = Math.hypot(dbl(report, "lat") - dbl(place, "lat"), dbl(report, "lon") - dbl(place, "lng"));
            if (d < bestDistance) {
                bestDistance = d;
                best = s(place, "name");
            }
        }
        return best;
    }

    private static void row(StringBuilder b, String key, String value) {
        b.append("<tr><td>").append(escape(key)).append("</td><td>").append(escape(value)).append("</td></tr>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject status(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("status_code", code);
        return r;
    }

    /** status 2 with the given fields of src that are present. */
    private static JsonObject pick(JsonObject src, String... fields) {
        JsonObject r = status(2);
        for (String field : fields) {
            if (src.has(field)) {
                r.add(field, src.get(field));
            }
        }
        return r;
    }

    private static JsonObject page(List<JsonObject> list, JsonObject in, String name, String[] fields) {
        int size = Math.max(1, num(in, "page_size", 20));
        int from = (Math.max(1, num(in, "page", 1)) - 1) * size;
        if (from >= list.size()) {
            return status(1);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : list.subList(from, Math.min(list.size(), from + size))) {
            JsonObject copy = pick(row, fields);
            copy.remove("status_code");
            rows.add(copy);
        }
        JsonObject r = status(2);
        r.add(name, rows);
        return r;
    }

    private static List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(String table, String key, String value) {
        for (JsonObject row : rows(table)) {
            if (!value.isEmpty() && s(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static int nextId(String table, String key) {
        int max = 0;
        for (JsonObject row : rows(table)) {
            max = Math.max(max, num(row, key, 0));
        }
        return max + 1;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return (int) Double.parseDouble(s(o, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A part the app sends either as an object or as a JSON string. */
    private static JsonObject object(JsonElement e) {
        try {
            if (e != null && e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    /** The "root" of dataStr: a JSON string to parse again or, after the app's flattening, an object. */
    private static JsonObject root(String dataStr) {
        try {
            if (dataStr != null && dataStr.startsWith("%")) {
                dataStr = URLDecoder.decode(dataStr, "UTF-8");
            }
            return dataStr == null ? new JsonObject() : object(JsonParser.parseString(dataStr).getAsJsonObject().get("root"));
        } catch (RuntimeException | IOException e) {
            return new JsonObject();
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    into.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    /** Form fields go to params, the part with a file name to file. */
    private static void multipart(byte[] body, String boundary, Req q) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int start = at + delimiter.length();
            int next = text.indexOf(delimiter, start);
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = text.substring(start, headEnd);
            int end = text.startsWith("\r\n", next - 2) ? next - 2 : next;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                q.fileName = fileName;
                q.file = data;
            } else if (name != null) {
                q.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static Resp json(JsonObject o) {
        return new Resp(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A 48 x 48 PNG of one colour taken from seed, for the seeded pictures and avatars. */
    private static byte[] png(String seed) {
        int rgb = 0x204060 + (seed.hashCode() & 0x7f7f7f);
        int side = 48;
        byte[] raw = new byte[side * (1 + side * 3)];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int i = y * (1 + side * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) side, 0, 0, 0, (byte) side, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(head);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}

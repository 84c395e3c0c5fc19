/*
 * StubServer: a stand-in for the reader app's backend, for tests and local runs.
 *
 * It serves the app's API under /APPv2/API/ (CN) and /APPUSv2/API/ (US, same data and state):
 *   POST GetDriveInfo        multipart (driver, user, file=device id) -> MD5 hex of the device id
 *   POST GetCommand          multipart (driver, user=user id, file=JSON params with "Command")
 *   GET  getfile/...         covers, article images, issue packages, the app update answer
 * Magazines, issues, articles and redeemable cards come from a JSON data file
 * (stubs/server/data.json); users, verification codes, follows, read logs and redeemed cards live
 * in memory only and are lost when the server stops. SMS codes are printed on the console.
 * Only the JDK (com.sun.net.httpserver) and org.json are used.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final String[] PREFIXES = {"/APPv2/API/", "/APPUSv2/API/"};
    /**
     * Read days and default issue times use this fixed zone, whatever zone the host runs in.
     */
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int[] LEVELS = {0, 60, 200, 500, 1000, 2000, 5000}; // YueLi needed for Leve 1..7
    private static final int YUELI_PER_ARTICLE = 6;
    private static final int REFERRAL_POINTS = 50;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /** A failed command; its text becomes the Message of {"Result":"error"}. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        Fail(String message) {
            super(message);
        }
    }

    private static final class Magazine {
        JSONObject src;
        String issn;
        List<Issue> issues = new ArrayList<>();

        Issue latest() {
            Issue l = null;
            for (Issue i : issues) {
                if (l == null || i.updateTime > l.updateTime) {
                    l = i;
                }
            }
            return l;
        }
    }

    private static final class Issue {
        Magazine mag;
        JSONObject src;
        String id;
        long updateTime;
        List<JSONObject> articles = new ArrayList<>();
    }

    private static final class User {
        String id;
        String phone;
        String tuiJian;
        int bonusPoints;
        int cardPoints;
        final Map<String, Boolean> follows = new HashMap<>();
        final Map<String, Long> followStamps = new HashMap<>();
        final Map<String, JSONObject> logs = new LinkedHashMap<>();       // "issn/issue" -> read log
        final Map<String, Long> logStamps = new HashMap<>();
        final TreeMap<String, Set<String>> days = new TreeMap<>();       // yyyy-MM-dd -> articles read
        final List<JSONObject> cards = new ArrayList<>();

        int yueLi() {
            int n = 0;
            for (Set<String> s : days.values()) {
                n += s.size() * YUELI_PER_ARTICLE;
            }
            return n;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path filesDir;
    private final byte[] placeholder;
    private final JSONObject version;
    private int latestVersion;
    private String latestName;
    private final Map<String, Magazine> magazines = new LinkedHashMap<>();
    private final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private final Map<String, String> usedCards = new HashMap<>();      // CardNO -> user id
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long clock; // last change stamp handed out (ms); "Last" markers come from it

    public StubServer(int port, Path dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        Path dir = dataFile.toAbsolutePath().getParent();
        filesDir = dir.resolve("files");
        placeholder = Files.readAllBytes(filesDir.resolve("placeholder.png"));
        version = data.getJSONObject("latestVersion");
        latestVersion = version.getInt("versionCode");
        latestName = version.getString("versionName");
        JSONArray mags = data.getJSONArray("magazines");
        for (int m = 0; m < mags.length(); m++) {
            Magazine mag = new Magazine();
            mag.src = mags.getJSONObject(m);
            mag.issn = mag.src.getString("IssnID");
            JSONArray issues = mag.src.getJSONArray("Issues");
            for (int i = 0; i < issues.length(); i++) {
                Issue issue = new Issue();
                issue.mag = mag;
                issue.src = issues.getJSONObject(i);
                issue.id = issue.src.getString("IssueID");
                // An issue without UpdateTime gets a fixed 08:00 Shanghai time on its LogTime day.
                issue.updateTime = issue.src.optLong("UpdateTime", LocalDate.parse(issue.src.getString("LogTime"))
                        .atTime(8, 0).atZone(ZONE).toInstant().toEpochMilli());
                JSONArray arts = issue.src.getJSONArray("Articles");
                for (int a = 0; a < arts.length(); a++) {
                    issue.articles.add(arts.getJSONObject(a));
                }
                mag.issues.add(issue);
                clock = Math.max(clock, issue.updateTime);
            }
            magazines.put(mag.issn, mag);
        }
        JSONArray cardList = data.getJSONArray("cards");
        for (int c = 0; c < cardList.length(); c++) {
            JSONObject card = cardList.getJSONObject(c);
            cards.put(card.getString("CardNO").toUpperCase(), card);
        }
        pool = Executors.newFixedThreadPool(4);
        // Binds to the loopback address only, so only clients on the same host can connect.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws Exception {
        return start(port, Paths.get("stubs/server/data.json"));
    }

    public static StubServer start(int port, Path dataFile) throws Exception {
        return new StubServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to this phone (used or not), or null. */
    public synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    /** The app version that the update check and getMagazine offer as the newest. */
    public synchronized void setLatestVersion(int versionCode, String versionName) {
        latestVersion = versionCode;
        latestName = versionName;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/APPv2/API/ (and /APPUSv2/API/)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON, error("服务器内部错误").getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignore) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String name = null;
        for (String p : PREFIXES) {
            if (path.startsWith(p)) {
                name = path.substring(p.length());
            }
        }
        if (name == null) {
            send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
        } else if (name.startsWith("getfile/")) {
            getFile(ex, name.substring("getfile/".length()));
        } else if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, TEXT, "POST only".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("GetDriveInfo") || name.equals("GetCommand")) {
            // Only the file and user parts are read; the driver part is ignored, and so is the
            // user part for GetDriveInfo.
            Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestBody().readAllBytes());
            String file = text(parts.get("file"));
            String reply = name.equals("GetDriveInfo") ? md5(file) : command(file, text(parts.get("user")).trim());
            send(ex, 200, reply.startsWith("{") ? JSON : TEXT, reply.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, TEXT, "unknown API".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        byte[] dash = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
        for (int pos = indexOf(body, dash, 0); pos >= 0; ) {
            int start = pos + dash.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(body, crlf2, start);
            int end = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + 4);
            if (end < 0) {
                break;
            }
            Matcher n = name.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            if (n.find()) {
                parts.put(n.group(1), Arrays.copyOfRange(body, headerEnd + 4, end));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void getFile(HttpExchange ex, String rest) throws Exception {
        if (rest.equals("app/update.json")) {
            JSONObject r;
            synchronized (this) {
                r = new JSONObject().put("versionCode", latestVersion)
                        .put("versionName", latestName)
                        .put("releaseNote", version.optString("releaseNote"))
                        .put("downloadURL", "http://127.0.0.1:" + port() + "/APPv2/API/getfile/app/dorverio.apk");
            }
            send(ex, 200, JSON, r.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] seg = rest.split("/");
        Magazine mag = seg.length == 4 && seg[2].equals("files") ? magazines.get(seg[0]) : null;
        Issue issue = mag == null ? null : findIssue(mag, seg[1]);
        String file = seg.length == 4 ? seg[3].toLowerCase() : "";
        if (issue == null) {
            send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
        } else if (file.equals("issue.pkg")) {
            send(ex, 200, "application/octet-stream", pkg(issue).getBytes(StandardCharsets.UTF_8));
        } else if (file.matches("[\\w.-]+\\.(webp|png|jpg|jpeg|gif)")) {
            send(ex, 200, "image/png", placeholder);
        } else if (file.matches("[\\w-]+\\.\\w+") && Files.isRegularFile(filesDir.resolve(seg[3]))) {
            // anything else (e.g. a video) is served only if present in the files folder
            String type = file.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(filesDir.resolve(seg[3])));
        } else {
            send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- commands

    private synchronized String command(String paramsText, String userId) throws Exception {
        JSONObject p;
        try {
            p = new JSONObject(paramsText);
        } catch (Exception e) {
            return error("请求参数错误");
        }
        String cmd = p.optString("Command");
        try {
            switch (cmd) {
                case "sendVcode": return sendVcode(phone(p), p.optString("Send"));
                case "registerUser": return register(phone(p), p.optString("Vcode"), p.optString("TuiJian").trim());
                case "loginUser": {
                    User u = usersByPhone.get(phone(p));
                    if (u == null) {
                        throw new Fail("该手机号尚未注册");
                    }
                    checkCode(u.phone, p.optString("Vcode"));
                    return ok(u.id);
                }
                case "getMagazine": return getMagazine(user(userId, false), p.optString("Last", "0"));
                case "getMagazineIssn": {
                    User u = user(userId, false);
                    Magazine mag = magazine(p);
                    JSONArray issues = new JSONArray();
                    JSONArray logs = new JSONArray();
                    for (Issue i : mag.issues) {
                        issues.put(issueJson(i, u));
                    }
                    if (u != null) {
                        for (JSONObject log : u.logs.values()) {
                            if (log.getString("IssnID").equals(mag.issn)) {
                                logs.put(log);
                            }
                        }
                    }
                    return new JSONObject().put("Magazine", new JSONArray().put(magazineJson(mag, u)))
                            .put("IssueList", issues).put("ReadLogList", logs).toString();
                }
                case "postUserFollowLog": {
                    User u = user(userId, true);
                    Magazine mag = magazine(p);
                    String f = p.optString("IsFollow");
                    boolean follow = f.equalsIgnoreCase("true") || f.equals("1");
                    u.follows.put(mag.issn, follow);
                    u.followStamps.put(mag.issn, stamp());
                    return ok(follow ? "关注成功" : "已取消关注");
                }
                case "getMagazineIssue":
                    return Base64.getEncoder().encodeToString(catalog(issue(p)).getBytes(StandardCharsets.UTF_8));
                case "keyMagazineIssue": return ok(key(issue(p)));
                case "downMagazineIssue": {
                    Issue i = issue(p);
                    return ok("getfile/" + i.mag.issn + "/" + i.id + "/files/issue.pkg");
                }
                case "postUserReadLog": return postReadLog(user(userId, true), p.optString("LogJson"));
                case "delUserReadLog": {
                    User u = user(userId, true);
                    String k = p.optString("IssnID") + "/" + p.optString("IssueID");
                    u.logs.remove(k);
                    u.logStamps.remove(k);
                    return ok("删除成功");
                }
                case "getUserInfo": return profile(user(userId, true)).toString();
                case "getUserCardLog": return new JSONObject().put("UserCardLog", new JSONArray(user(userId, true).cards)).toString();
                case "postUserCardLog": return redeem(user(userId, true), p.optString("CardNO").trim().toUpperCase());
                case "getUserYueLiLog": return yueLiLog(user(userId, true));
                default: throw new Fail("未知的命令：" + cmd);
            }
        } catch (Fail f) {
            return error(f.getMessage());
        }
    }

    private String sendVcode(String phone, String send) throws Exception {
        boolean known = usersByPhone.containsKey(phone);
        if (send.equals("reg")) {
            if (known) {
                throw new Fail("该手机号已注册，请直接登录");
            }
        } else if (send.equals("login")) {
            if (!known) {
                throw new Fail("该手机号尚未注册，请先注册");
            }
        } else {
            throw new Fail("参数错误");
        }
        String code = String.valueOf(10000 + random.nextInt(90000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private void checkCode(String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(pendingCodes.get(phone))) {
            throw new Fail("验证码错误");
        }
        pendingCodes.remove(phone);
    }

    private String register(String phone, String code, String referral) throws Exception {
        if (usersByPhone.containsKey(phone)) {
            throw new Fail("该手机号已注册，请直接登录");
        }
        checkCode(phone, code);
        User u = newUser(randomHex(32), phone);
        for (User other : usersById.values()) {
            // Both users get the fixed REFERRAL_POINTS. The code is compared ignoring case, and an
            // empty referral matches nobody.
            if (other != u && !referral.isEmpty() && other.tuiJian.equalsIgnoreCase(referral)) {
                other.bonusPoints += REFERRAL_POINTS;
                u.bonusPoints += REFERRAL_POINTS;
            }
        }
        return ok(u.id);
    }

    private User newUser(String id, String phone) {
        User u = new User();
        u.id = id;
        u.phone = phone;
        String alphabet = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            u.tuiJian = sb.toString();
        } while (tuiJianTaken(u.tuiJian));
        usersById.put(id, u);
        if (!phone.isEmpty()) {
            usersByPhone.put(phone, u);
        }
        return u;
    }

    private boolean tuiJianTaken(String code) {
        for (User u : usersById.values()) {
            if (u.tuiJian.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private String getMagazine(User u, String lastText) throws Exception {
        long last;
        try {
            last = Long.parseLong(lastText.trim());
        } catch (NumberFormatException e) {
            last = 0;
        }
        JSONArray mags = new JSONArray();
        JSONArray issues = new JSONArray();
        JSONArray logs = new JSONArray();
        for (Magazine mag : magazines.values()) {
            boolean followChanged = u != null && u.followStamps.getOrDefault(mag.issn, 0L) > last;
            if (mag.latest().updateTime > last || followChanged) {
                mags.put(magazineJson(mag, u));
            }
            for (Issue i : mag.issues) {
                if (i.updateTime > last) {
                    issues.put(issueJson(i, u));
                }
            }
        }
        if (u != null) {
            for (Map.Entry<String, JSONObject> e : u.logs.entrySet()) {
                if (u.logStamps.get(e.getKey()) > last) {
                    logs.put(e.getValue());
                }
            }
        }
        return new JSONObject().put("ServerVersion", String.valueOf(latestVersion))
                .put("Magazine", mags).put("IssueList", issues).put("ReadLogList", logs)
                .put("Last", String.valueOf(stamp())).toString();
    }

    private String postReadLog(User u, String logJson) throws Exception {
        JSONObject in;
        try {
            in = new JSONObject(logJson);
        } catch (Exception e) {
            throw new Fail("阅读记录格式错误");
        }
        Magazine mag = magazines.get(in.optString("IssnID"));
        Issue issue = mag == null ? null : findIssue(mag, in.optString("IssueID"));
        if (issue == null) {
            throw new Fail("期刊不存在");
        }
        long time = in.optLong("UpdateTime", System.currentTimeMillis());
        JSONObject log = new JSONObject().put("IssnID", mag.issn).put("IssueID", issue.id).put("UpdateTime", time)
                .put("ArticleID", in.optString("ArticleID")).put("ArticleTitle", in.optString("ArticleTitle"))
                .put("ArticlesIndex", in.optInt("ArticlesIndex")).put("ArticlesCount", in.optInt("ArticlesCount"))
                .put("IsFinishRead", in.optInt("IsFinishRead"));
        String k = mag.issn + "/" + issue.id;
        u.logs.put(k, log);
        u.logStamps.put(k, stamp());
        String day = Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate().toString();
        // The ArticleID isn't checked against the issue's articles. Each distinct key on a day
        // adds YUELI_PER_ARTICLE, so 3 different IDs on one day give 18 YueLi.
        u.days.computeIfAbsent(day, d -> new LinkedHashSet<>()).add(k + "/" + log.getString("ArticleID"));
        return ok("保存成功");
    }

    private String redeem(User u, String cardNo) throws Exception {
        JSONObject card = cards.get(cardNo);
        if (card == null) {
            throw new Fail("卡号不存在");
        }
        if (usedCards.containsKey(cardNo)) {
            throw new Fail("该卡已被使用");
        }
        usedCards.put(cardNo, u.id);
        long now = System.currentTimeMillis();
        u.cards.add(new JSONObject().put("CardNO", cardNo).put("CardPrice", card.optString("CardPrice"))
                .put("CardTitle", card.optString("CardTitle"))
                .put("LogTime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(now).atZone(ZONE)))
                .put("UpdateTime", now));
        u.cardPoints += card.optInt("Points");
        return ok("兑换成功");
    }

    private String yueLiLog(User u) throws Exception {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Set<String>> d : u.days.descendingMap().entrySet()) {
            int n = d.getValue().size();
            rows.put(new JSONObject().put("Day", d.getKey()).put("OrderNum", Integer.parseInt(d.getKey().replace("-", "")))
                    .put("YueLi", n * YUELI_PER_ARTICLE)
                    .put("Html", "<p>" + d.getKey() + " 阅读文章 <b>" + n + "</b> 篇，获得阅历 <b>" + n * YUELI_PER_ARTICLE + "</b></p>"));
        }
        int points = u.cardPoints + u.bonusPoints;
        rows.put(new JSONObject().put("Day", "jifen").put("OrderNum", 0).put("YueLi", points)
                .put("Html", "<p>当前积分 <b>" + points + "</b></p><p>兑换卡 " + u.cards.size() + " 张，获得积分 "
                        + u.cardPoints + "；推荐奖励 " + u.bonusPoints + "</p>"));
        return new JSONObject().put("UserYueLiLog", rows).put("UserInfo", profile(u)).toString();
    }

    // ---------------------------------------------------------------- JSON building

    private JSONObject magazineJson(Magazine mag, User u) throws Exception {
        Issue latest = mag.latest();
        int followers = mag.src.optInt("FollowBase");
        for (User other : usersById.values()) {
            if (other.follows.getOrDefault(mag.issn, false)) {
                followers++;
            }
        }
        JSONObject s = mag.src;
        return new JSONObject().put("IssnID", mag.issn).put("MagazineName", s.getString("MagazineName"))
                .put("MagazineClassName", s.getString("MagazineClassName")).put("IssueNum", mag.issues.size())
                .put("LastUpdate", latest.updateTime).put("FollowNum", followers)
                .put("Description", s.optString("Description")).put("Info", s.optString("Info"))
                .put("IsFollow", u != null && u.follows.getOrDefault(mag.issn, false) ? 1 : 0)
                .put("IssueID", latest.id).put("IssueName", latest.src.getString("IssueName"))
                .put("LaiYuan", s.optString("LaiYuan"));
    }

    private JSONObject issueJson(Issue i, User u) throws Exception {
        JSONObject s = i.src;
        JSONObject log = u == null ? null : u.logs.get(i.mag.issn + "/" + i.id);
        String logTime = s.getString("LogTime");
        return new JSONObject().put("IssnID", i.mag.issn).put("IssueID", i.id).put("IssueName", s.getString("IssueName"))
                .put("OrderNum", s.optInt("OrderNum")).put("LogTime", logTime).put("UpdateTime", i.updateTime)
                .put("ArticleNum", i.articles.size()).put("CoverTitle", s.optString("CoverTitle"))
                .put("Year", s.optInt("Year", Integer.parseInt(logTime.substring(0, 4))))
                .put("ReadNum", log == null ? 0 : log.optInt("ArticlesIndex"));
    }

    private JSONObject profile(User u) throws Exception {
        int yueLi = u.yueLi();
        int level = 1;
        while (level < LEVELS.length && yueLi >= LEVELS[level]) {
            level++;
        }
        String info = "LV" + level + " 阅历 " + yueLi + (level < LEVELS.length ? "/" + LEVELS[level] : "（已满级）");
        // Face names stop at face_5.png, so levels 6 and 7 share the level 5 picture.
        return new JSONObject().put("Phone", u.phone).put("Face", "face_" + Math.min(level, 5) + ".png")
                .put("Info", info).put("HuoYue", String.valueOf(u.days.size())).put("YueLi", String.valueOf(yueLi))
                .put("JiFen", String.valueOf(u.cardPoints + u.bonusPoints)).put("Leve", String.valueOf(level))
                .put("JiFenPayAll", String.valueOf(u.cardPoints)).put("BuyAll", String.valueOf(u.cards.size()))
                .put("TuiJian", u.tuiJian);
    }

    /** The issue's catalog page; IssueReadActivity relies on id=" appearing only on catalog entries. */
    private static String catalog(Issue i) throws Exception {
        StringBuilder sb = new StringBuilder("<div class=\"cover\"><img src=\"#files#/cover.webp\" alt=\"\"/></div>\n")
                .append("<h1 class=\"IssueName\">").append(esc(i.mag.src.getString("MagazineName") + " "
                        + i.src.getString("IssueName"))).append("</h1>\n");
        int n = i.articles.size();
        for (int k = 0; k < n; k++) {
            JSONObject a = i.articles.get(k);
            String id = a.getString("ArticleID");
            sb.append("<div class=\"catalog\" id=\"").append(id).append("\"><a href=\"javascript:yuewen.ShowIssue('")
                    .append(i.mag.issn).append("','").append(i.id).append("','").append(id).append("',")
                    .append(k + 1).append(',').append(n).append(")\"><h2 class=\"ArticleTitle\">")
                    .append(esc(a.getString("Title"))).append("</h2></a></div>\n");
        }
        return sb.toString();
    }

    /** Issue package: the key line, then per article "@@<ArticleID>" and its HTML lines. */
    private static String pkg(Issue i) throws Exception {
        StringBuilder sb = new StringBuilder(key(i)).append('\n');
        for (JSONObject a : i.articles) {
            sb.append("@@").append(a.getString("ArticleID")).append('\n')
                    .append("<article><h1>").append(esc(a.getString("Title"))).append("</h1>\n");
            JSONArray body = a.getJSONArray("Body");
            for (int k = 0; k < body.length(); k++) {
                String para = body.getString(k);
                sb.append(para.startsWith("<") ? para : "<p>" + esc(para) + "</p>").append('\n');
            }
            sb.append("</article>\n");
        }
        return sb.toString();
    }

    private static String key(Issue i) {
        // Without a Key in the data file, the key is the MD5 hex of a fixed prefix plus issn/issue
        // id, so it is the same on every run.
        return i.src.optString("Key", md5("dorverio-issue-key:" + i.mag.issn + "/" + i.id));
    }

    // ---------------------------------------------------------------- helpers

    private long stamp() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private User user(String id, boolean required) throws Fail {
        User u = usersById.get(id);
        if (u == null && required) {
            throw new Fail(id.isEmpty() ? "请先登录" : "用户不存在，请重新登录");
        }
        return u;
    }

    private static String phone(JSONObject p) throws Fail {
        String phone = p.optString("Phone").trim();
        if (!phone.matches("\\d{11}")) {
            throw new Fail("请输入11位手机号");
        }
        return phone;
    }

    private Magazine magazine(JSONObject p) throws Fail {
        Magazine mag = magazines.get(p.optString("IssnID"));
        if (mag == null) {
            throw new Fail("期刊不存在");
        }
        return mag;
    }

    private Issue issue(JSONObject p) throws Fail {
        Issue i = findIssue(magazine(p), p.optString("IssueID"));
        if (i == null) {
            throw new Fail("该期不存在");
        }
        return i;
    }

    private static Issue findIssue(Magazine mag, String issueId) {
        for (Issue i : mag.issues) {
            if (i.id.equals(issueId)) {
                return i;
            }
        }
        return null;
    }

    private static String ok(String message) throws Exception {
        return new JSONObject().put("Result", "success").put("Message", message).toString();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("Result", "error").put("Message", message).toString();
        } catch (Exception e) {
            return "{\"Result\":\"error\",\"Message\":\"error\"}";
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

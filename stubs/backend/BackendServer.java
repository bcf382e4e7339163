// Stands in for the app's backend service (can't be had): the client/* endpoints, uploaded files and weather, in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static backend.Weather.map;

public class BackendServer {

    private static final Logger LOG = Logger.getLogger("backend");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    // Hot-point types "1".."12": 1-6 fishing waters, the rest places (marker icons follow these ids).
    private static final String[] TYPE_EN = {"River", "Lake", "Reservoir", "Pond", "Stream", "Sea",
            "Fish market", "Boat hire", "Seafood market", "Danger", "Fuel station", "Parking"};
    private static final String[] TYPE_ZH = {"河流", "湖泊", "水库", "池塘", "溪流", "海洋",
            "鱼市场", "租船", "海鲜市场", "危险区域", "加油站", "停车场"};
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("sendCaptcha", "createUser", "login",
            "findPassword", "thirdLogin", "submitFeedback", "getBbsList", "getHotspotType2"));

    interface Endpoint {
        Object call(Call c);
    }

    static final class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Call {
        final Map<String, String> p = new HashMap<>();
        final List<String[]> files = new ArrayList<>(); // {filename, bytes as ISO-8859-1}
        String base;
        Member me;
        int total;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            if (s(k).isEmpty()) {
                throw new Refused("400", "Missing " + k + ".");
            }
            return s(k);
        }

        double d(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new Refused("400", "Bad number in " + k + ".");
            }
        }

        int i(String k, int def) {
            try {
                return s(k).isEmpty() ? def : Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                throw new Refused("400", "Bad number in " + k + ".");
            }
        }
    }

    static final class Member {
        String id, loginAccount, password, nickname, userName, photoId, age, cityNo, mobile, email, hobby, signature,
                createTime, address, lng, lat, third;
        boolean sex, thired;
    }

    static final class Photo {
        String id, memberId, description, ext, createTime;
        byte[] bytes;
    }

    static final class Spot {
        String id, memberId, subject, activityTime, useTool, capturedFish, type, myGain, city, createTime;
        double lat, lng;
        boolean open;
        List<String> photoIds;
    }

    static final class Journal {
        String id, memberId, subject, address, myGain, process, createTime;
        boolean open;
        List<String> photoIds;
    }

    static final class Track {
        String id, memberId, activityTime, pathUrl, createTime;
        double startLat, startLon, endLat, endLon;
        int distance;
        boolean open;
    }

    /** A link from a member to a target: follow, like, favourite, reply (with stars), hide, rating, feedback. */
    static final class Mark {
        String id, memberId, targetId, other, content, createTime;
        int level;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> api = new HashMap<>();
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> captchas = new HashMap<>(); // account -> {code, regType}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Map<String, Spot> spots = new LinkedHashMap<>();
    private final Map<String, Journal> journals = new LinkedHashMap<>();
    private final Map<String, Track> tracks = new LinkedHashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final List<Mark> follows = new ArrayList<>(), spotLikes = new ArrayList<>(), favourites = new ArrayList<>(),
            spotReplies = new ArrayList<>(), journalLikes = new ArrayList<>(), journalReplies = new ArrayList<>(),
            upServices = new ArrayList<>(), noSees = new ArrayList<>(), scores = new ArrayList<>(), feedback = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routes();
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static BackendServer start() throws IOException {
        return new BackendServer(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last captcha sent to the account (there is no SMS or mail), or null. */
    public synchronized String lastCaptcha(String loginAccount) {
        return lastCodes.get(loginAccount);
    }

    /** Publishes a notice; type "1" company, "2" match, "3" public. Returns its id. */
    public synchronized String addNotice(String type, String subject, String htmlContent) {
        String id = id();
        notices.add(0, map("id", id, "subject", subject, "content", htmlContent, "type", type, "createTime", now()));
        return id;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                Photo ph;
                synchronized (this) {
                    String name = path.substring(7);
                    ph = photos.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
                }
                if (ph == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName("f." + ph.ext);
                    send(ex, 200, type == null ? "application/octet-stream" : type, ph.bytes);
                }
                return;
            }
            Call c = new Call();
            c.base = base;
            String query = ex.getRequestURI().getRawQuery();
            parseForm(query == null ? "" : query, c.p);
            if (path.equals("/x3/weather")) {
                Map<String, Object> w = Weather.forecast(c.need("city"), LocalDate.now());
                sendJson(ex, map("HeWeather data service 3.0", Collections.singletonList(w)));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), c);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), c.p);
            }
            sendJson(ex, dispatch(path.startsWith("/client/") ? path.substring(8) : path, c));
        } catch (Exception e) {
            LOG.warning("request failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject dispatch(String name, Call c) {
        JsonObject o = new JsonObject();
        try {
            Endpoint e = api.get(name);
            if (e == null) {
                throw new Refused("404", "Unknown endpoint " + name + ".");
            }
            String token = c.s("accessToken");
            c.me = tokens.containsKey(token) ? members.get(tokens.get(token)) : null;
            if (c.me == null && !OPEN.contains(name)) {
                throw new Refused("401", token.isEmpty() ? "Please log in first." : "Your session has expired, please log in again.");
            }
            Object data = e.call(c);
            o.addProperty("errCode", "200");
            o.addProperty("errMsg", "ok");
            if (c.total > 0) {
                o.addProperty("total", c.total);
            }
            o.add("data", GSON.toJsonTree(data));
        } catch (Refused r) {
            o.addProperty("errCode", r.code);
            o.addProperty("errMsg", r.getMessage());
        }
        return o;
    }

    private static void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call c) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary.replace("\"", "")), -1)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            if (file != null) {
                c.files.add(new String[]{file, content});
            } else if (name != null) {
                c.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    // ---- helpers ----

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean open(String privilege) {
        return !"0".equals(privilege) && !"false".equalsIgnoreCase(privilege);
    }

    private static List<String> ids(String joined) {
        List<String> l = new ArrayList<>();
        for (String s : joined.split("[;,]")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l;
    }

    private static <T> List<T> page(Call c, List<T> all) {
        int size = Math.max(1, c.i("pageSize", 15));
        int from = (Math.max(1, c.i("pageNum", 1)) - 1) * size;
        c.total = Math.max(1, (all.size() + size - 1) / size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Mark mark(List<Mark> list, String memberId, String targetId) {
        for (Mark m : list) {
            if (m.memberId.equals(memberId) && m.targetId.equals(targetId)) {
                return m;
            }
        }
        return null;
    }

    private Mark addMark(List<Mark> list, String memberId, String targetId) {
        Mark m = mark(list, memberId, targetId);
        if (m == null) {
            m = new Mark();
            m.id = id();
            m.memberId = memberId;
            m.targetId = targetId;
            m.createTime = now();
            list.add(m);
        }
        return m;
    }

    private static long count(List<Mark> list, Predicate<Mark> p) {
        return list.stream().filter(p).count();
    }

    private static <T> T found(T o, String what) {
        if (o == null) {
            throw new Refused("404", what + " not found.");
        }
        return o;
    }

    private static void own(String ownerId, Call c) {
        if (!ownerId.equals(c.me.id)) {
            throw new Refused("403", "Only the owner may do this.");
        }
    }

    private Member member(String id) {
        return found(members.get(id), "Member");
    }

    private Spot spot(Call c, String key) {
        Spot s = spots.get(c.need(key));
        return found(s != null && (s.open || s.memberId.equals(c.me.id)) ? s : null, "Hot point");
    }

    private Journal journal(Call c, String key) {
        Journal j = journals.get(c.need(key));
        return found(j != null && (j.open || j.memberId.equals(c.me.id)) ? j : null, "Journal");
    }

    private String captcha(Call c, String account) {
        String[] sent = captchas.get(account);
        if (sent == null || !sent[0].equals(c.s("captcha"))) {
            throw new Refused("400", "The verification code is wrong.");
        }
        captchas.remove(account);
        return sent[1];
    }

    private Map<String, Object> login(Member m, Call c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.id);
        Map<String, Object> u = user(m, c);
        u.put("accessToken", token);
        return u;
    }

    // ---- beans ----

    private Map<String, Object> pic(String photoId, Call c) {
        Photo p = photos.get(photoId);
        return p == null ? null : map("id", p.id, "relativePath", c.base + "/files/" + p.id + "." + p.ext);
    }

    private List<Object> pics(List<String> photoIds, Call c) {
        return photoIds.stream().map(id -> pic(id, c)).filter(p -> p != null).collect(Collectors.toList());
    }

    private Map<String, Object> user(Member u, Call c) {
        return map("id", u.id, "loginAccount", u.loginAccount, "userName", u.userName, "nickname", u.nickname,
                "photo", pic(u.photoId, c), "age", u.age, "cityNo", u.cityNo, "mobile", u.mobile, "email", u.email,
                "hobby", u.hobby, "sex", u.sex, "signature", u.signature, "createTime", u.createTime,
                "address", u.address, "lng", u.lng, "lat", u.lat,
                "concernsTotal", String.valueOf(count(follows, f -> f.memberId.equals(u.id))),
                "fansTotal", String.valueOf(count(follows, f -> f.targetId.equals(u.id))),
                "collectionTotal", String.valueOf(count(favourites, f -> f.memberId.equals(u.id))),
                "isAttention", c.me != null && mark(follows, c.me.id, u.id) != null, "isThired", u.thired);
    }

    private static Map<String, Object> hotType(String id) {
        int i;
        try {
            i = Integer.parseInt(id) - 1;
        } catch (NumberFormatException e) {
            return null;
        }
        return i < 0 || i >= TYPE_EN.length ? null : map("id", id, "type", i < 6 ? "HOTSPOT" : "OTHER", "value", id,
                "status", "1", "description", TYPE_EN[i], "en", TYPE_EN[i], "zh", TYPE_ZH[i]);
    }

    private Map<String, Object> find(Spot s, Call c, double distance) {
        List<Mark> replies = spotReplies.stream().filter(r -> r.targetId.equals(s.id)).collect(Collectors.toList());
        List<Mark> rated = replies.stream().filter(r -> r.level > 0).collect(Collectors.toList());
        return map("id", s.id, "memberId", s.memberId, "member", user(members.get(s.memberId), c),
                "photos", pics(s.photoIds, c), "subject", s.subject, "activityTime", s.activityTime,
                "useTool", s.useTool, "capturedFish", s.capturedFish, "myGain", s.myGain, "privilege", s.open,
                "replyCount", replies.size(), "levelCount", rated.size(),
                "suggestLevel", (int) Math.round(rated.stream().mapToInt(r -> r.level).average().orElse(0)),
                "createTime", s.createTime, "sysDictionary", hotType(s.type), "hotspotType", s.type,
                "isThumbUp", mark(spotLikes, c.me.id, s.id) != null, "isEnshrine", mark(favourites, c.me.id, s.id) != null,
                "thumbCount", count(spotLikes, l -> l.targetId.equals(s.id)), "lat", s.lat, "lng", s.lng,
                "hotspotAddress", s.city, "distance", distance);
    }

    // Serves both bean/Note and bean/FishCircle (Gson reads the numbers and flags into Note's strings).
    private Map<String, Object> journal(Journal j, Call c) {
        return map("id", j.id, "memberId", j.memberId, "member", user(members.get(j.memberId), c),
                "photos", pics(j.photoIds, c), "subject", j.subject, "process", j.process, "myGain", j.myGain,
                "address", j.address, "shareCount", 0, "createTime", j.createTime,
                "thumbUpCount", count(journalLikes, l -> l.targetId.equals(j.id)),
                "replyCount", count(journalReplies, r -> r.targetId.equals(j.id)),
                "isThumbUp", mark(journalLikes, c.me.id, j.id) != null,
                "isAttention", mark(follows, c.me.id, j.memberId) != null);
    }

    private Map<String, Object> reply(Mark r, Call c) {
        return map("id", r.id, "notepadId", r.targetId, "replyMemberId", r.memberId, "beReturnedMemberId", r.other,
                "content", r.content, "createTime", r.createTime, "member", user(members.get(r.memberId), c),
                "beRmember", r.other == null ? null : user(members.get(r.other), c));
    }

    private Map<String, Object> history(Track t) {
        return map("id", t.id, "memberId", t.memberId, "pathUrl", t.pathUrl, "startLat", t.startLat,
                "startLon", t.startLon, "endLat", t.endLat, "endLon", t.endLon, "distance", t.distance,
                "clientDistance", t.distance, "activityTime", t.activityTime, "createTime", t.createTime,
                "privilege", t.open);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private <T> List<Object> list(Call c, List<T> all, java.util.function.Function<T, Object> bean) {
        return page(c, all).stream().map(bean).collect(Collectors.toList());
    }

    // ---- endpoints ----

    private void routes() {
        api.put("sendCaptcha", c -> {
            String account = c.need("loginAccount");
            String code = String.format("%06d", random.nextInt(1000000));
            captchas.put(account, new String[]{code, c.s("regType")});
            lastCodes.put(account, code);
            LOG.info("captcha for " + account + ": " + code);
            return null;
        });
        api.put("createUser", c -> {
            String account = c.need("loginAccount");
            if (members.values().stream().anyMatch(m -> account.equals(m.loginAccount))) {
                throw new Refused("409", "This account is already registered.");
            }
            String password = c.need("password");
            String regType = captcha(c, account);
            Member m = new Member();
            m.id = id();
            m.loginAccount = account;
            m.password = password;
            m.nickname = account;
            m.createTime = now();
            if ("1".equals(regType)) {
                m.mobile = account;
            } else {
                m.email = account;
            }
            members.put(m.id, m);
            return m.id;
        });
        api.put("login", c -> {
            String account = c.need("loginAccount");
            for (Member m : members.values()) {
                if (account.equals(m.loginAccount) && m.password.equals(c.s("password"))) {
                    return login(m, c);
                }
            }
            throw new Refused("401", "Wrong account or password.");
        });
        api.put("findPassword", c -> {
            String account = c.need("loginAccount");
            Member m = found(members.values().stream().filter(x -> account.equals(x.loginAccount)).findFirst().orElse(null), "Account");
            String password = c.need("password");
            captcha(c, account);
            m.password = password;
            return null;
        });
        api.put("thirdLogin", c -> {
            String third = c.need("thirdSource") + ":" + c.need("thirdId");
            Member m = members.values().stream().filter(x -> third.equals(x.third)).findFirst().orElse(null);
            if (m == null) {
                m = new Member();
                m.id = id();
                m.third = third;
                m.thired = true;
                m.nickname = c.s("nickname");
                m.sex = "1".equals(c.s("sex"));
                m.createTime = now();
                members.put(m.id, m);
            }
            return login(m, c);
        });
        api.put("updateUser", c -> {
            Member m = c.me;
            if (c.p.containsKey("nickname")) m.nickname = c.s("nickname");
            if (c.p.containsKey("userName")) m.userName = c.s("userName");
            if (c.p.containsKey("address")) m.address = c.s("address");
            if (c.p.containsKey("age")) m.age = c.s("age");
            if (c.p.containsKey("hobby")) m.hobby = c.s("hobby");
            if (c.p.containsKey("signature")) m.signature = c.s("signature");
            if (c.p.containsKey("sex")) m.sex = "1".equals(c.s("sex"));
            if (c.p.containsKey("password")) m.password = c.need("password");
            if (c.p.containsKey("avatar")) {
                Photo p = found(photos.get(c.s("avatar")), "Photo");
                own(p.memberId, c);
                m.photoId = p.id;
            }
            return null;
        });
        api.put("updateUserLocation", c -> {
            c.me.lat = String.valueOf(c.d("lat"));
            c.me.lng = String.valueOf(c.d("lng"));
            return null;
        });
        api.put("getUserInfo", c -> user(member(c.need("id")), c));
        api.put("saveOrUpdateMemberScore", c -> {
            int score = c.i("score", 0);
            if (score < 1 || score > 5) {
                throw new Refused("400", "The score must be 1 to 5.");
            }
            addMark(scores, c.me.id, "app").level = score;
            return score;
        });
        api.put("submitFeedback", c -> {
            Mark m = new Mark();
            m.id = id();
            m.memberId = c.me == null ? "" : c.me.id;
            m.content = c.need("content");
            m.createTime = now();
            feedback.add(m);
            LOG.info("feedback from " + m.memberId + ": " + m.content);
            return m.id;
        });
        api.put("upload", c -> {
            if (c.files.isEmpty()) {
                throw new Refused("400", "Missing file.");
            }
            List<String> idList = new ArrayList<>(), urls = new ArrayList<>();
            for (String[] f : c.files) {
                Photo p = new Photo();
                p.id = id();
                p.memberId = c.me.id;
                p.description = c.s("description");
                p.ext = f[0].contains(".") ? f[0].substring(f[0].lastIndexOf('.') + 1).toLowerCase() : "bin";
                p.bytes = f[1].getBytes(StandardCharsets.ISO_8859_1);
                p.createTime = now();
                photos.put(p.id, p);
                idList.add(p.id);
                urls.add((String) pic(p.id, c).get("relativePath"));
            }
            return map("id", String.join(";", idList), "relativePath", String.join(";", urls));
        });
        api.put("getPhotoList", c -> {
            List<Photo> mine = photos.values().stream().filter(p -> p.memberId.equals(c.me.id)).collect(Collectors.toList());
            Collections.reverse(mine);
            return list(c, mine, p -> pic(p.id, c));
        });
        api.put("deletePhoto", c -> {
            Photo p = found(photos.get(c.need("id")), "Photo");
            own(p.memberId, c);
            photos.remove(p.id);
            return null;
        });

        // follows
        api.put("createAttention", c -> {
            Member main = member(c.need("mainMemberId"));
            if (main.id.equals(c.me.id)) {
                throw new Refused("400", "You cannot follow yourself.");
            }
            return addMark(follows, c.me.id, main.id).id;
        });
        api.put("deleteAttentionByMainMemberId", c -> {
            follows.remove(mark(follows, c.me.id, c.need("mainMemberId")));
            return null;
        });
        api.put("getMyAttentionList", c -> attentions(c, f -> f.memberId.equals(c.me.id), true));
        api.put("getAttentionMyList", c -> attentions(c, f -> f.targetId.equals(c.me.id), false));

        // hot points
        api.put("getHotspotType2", c -> {
            List<Object> hot = new ArrayList<>(), other = new ArrayList<>();
            for (int i = 1; i <= TYPE_EN.length; i++) {
                (i <= 6 ? hot : other).add(hotType(String.valueOf(i)));
            }
            return map("HOTSPOT", hot, "OTHER", other);
        });
        api.put("saveOrUpdateHotspot", c -> {
            Spot s;
            if (c.s("id").isEmpty()) {
                s = new Spot();
                s.id = id();
                s.memberId = c.me.id;
                s.createTime = now();
            } else {
                s = found(spots.get(c.s("id")), "Hot point");
                own(s.memberId, c);
            }
            s.lat = c.d("lat");
            s.lng = c.d("lng");
            s.subject = c.need("subject");
            if (hotType(c.s("hotspotType")) == null) {
                throw new Refused("400", "Unknown hot point type.");
            }
            s.type = c.s("hotspotType");
            s.activityTime = c.s("activityTime");
            s.useTool = c.s("useTool");
            s.capturedFish = c.s("capturedFish");
            s.myGain = c.s("myGain");
            s.open = open(c.s("privilege"));
            s.photoIds = ids(c.s("photoIds"));
            s.city = c.s("city");
            spots.put(s.id, s);
            return s.id;
        });
        api.put("getCircleHotspotList", c -> {
            double lat = c.d("lat"), lng = c.d("lng");
            double max = c.s("distance").isEmpty() ? Double.MAX_VALUE : c.d("distance");
            List<String> types = ids(c.s("hotspotTypes"));
            List<Object[]> near = new ArrayList<>();
            for (Spot s : spots.values()) {
                double d = metres(lat, lng, s.lat, s.lng);
                if ((s.open || s.memberId.equals(c.me.id)) && d <= max && (types.isEmpty() || types.contains(s.type))) {
                    near.add(new Object[]{s, d});
                }
            }
            near.sort(Comparator.comparingDouble(o -> (Double) o[1]));
            return list(c, near, o -> find((Spot) o[0], c, (Double) o[1]));
        });
        api.put("getMyHotspotList", c -> {
            List<Spot> mine = spots.values().stream().filter(s -> s.memberId.equals(c.me.id)).collect(Collectors.toList());
            Collections.reverse(mine);
            return list(c, mine, s -> find(s, c, 0));
        });
        api.put("getHotspotInfo", c -> find(spot(c, "id"), c, 0));
        api.put("deleteHotspot", c -> {
            Spot s = found(spots.get(c.need("hotspotId")), "Hot point");
            own(s.memberId, c);
            spots.remove(s.id);
            for (List<Mark> l : Arrays.asList(spotLikes, favourites, spotReplies)) {
                l.removeIf(m -> m.targetId.equals(s.id));
            }
            return null;
        });
        api.put("createHotspotThumbUp", c -> {
            Spot s = spot(c, "hotspotId");
            addMark(spotLikes, c.me.id, s.id);
            return (int) count(spotLikes, l -> l.targetId.equals(s.id));
        });
        api.put("createHotspotEnshrine", c -> addMark(favourites, c.me.id, spot(c, "hotspotId").id).id);
        api.put("cancelHotspotEnshrine", c -> {
            favourites.remove(mark(favourites, c.me.id, c.need("hotspotId")));
            return null;
        });
        api.put("getMyHotspotEnshrineList", c -> {
            List<Mark> mine = favourites.stream().filter(f -> f.memberId.equals(c.me.id)
                    && spots.containsKey(f.targetId)).collect(Collectors.toList());
            Collections.reverse(mine);
            // member is the hot point's owner: FindData copies it into hotspot.member as the contact.
            return list(c, mine, f -> {
                Spot s = spots.get(f.targetId);
                return map("id", f.id, "memberId", s.memberId, "member", user(members.get(s.memberId), c),
                        "hotspotId", s.id, "hotspot", find(s, c, 0), "createTime", f.createTime);
            });
        });
        api.put("createHotspotReply", c -> {
            Spot s = spot(c, "hotspotId");
            int level = c.i("level", 0);
            if (level < 0 || level > 5) {
                throw new Refused("400", "The rating must be 0 to 5 stars.");
            }
            Mark r = new Mark();
            r.id = id();
            r.memberId = c.me.id;
            r.targetId = s.id;
            r.content = c.need("content");
            r.level = level;
            r.createTime = now();
            spotReplies.add(r);
            return (int) count(spotReplies, x -> x.targetId.equals(s.id));
        });
        api.put("getHotspotReplyList", c -> {
            Spot s = spot(c, "hotspotId");
            List<Mark> l = spotReplies.stream().filter(r -> r.targetId.equals(s.id)).collect(Collectors.toList());
            Collections.reverse(l);
            return list(c, l, r -> reply(r, c));
        });

        // journals: notes and fishing-circle posts
        api.put("createJournal", c -> {
            Journal j = new Journal();
            j.id = id();
            j.memberId = c.me.id;
            saveJournal(j, c);
            return j.id;
        });
        api.put("updateJournal", c -> {
            Journal j = found(journals.get(c.need("id")), "Journal");
            own(j.memberId, c);
            return saveJournal(j, c);
        });
        api.put("deleteNotepad", c -> {
            Journal j = found(journals.get(c.need("id")), "Journal");
            own(j.memberId, c);
            journals.remove(j.id);
            for (List<Mark> l : Arrays.asList(journalLikes, journalReplies, upServices, noSees)) {
                l.removeIf(m -> m.targetId.equals(j.id));
            }
            return null;
        });
        api.put("getJournal", c -> journal(journal(c, "id"), c));
        api.put("getHasJournalByMonth", c -> {
            String month = c.need("createTime").substring(0, Math.min(7, c.s("createTime").length()));
            String mid = c.s("memberId").isEmpty() ? c.me.id : c.s("memberId");
            Set<String> days = new TreeSet<>();
            for (Journal j : visibleJournals(c)) {
                if (j.memberId.equals(mid) && j.createTime.startsWith(month)) {
                    days.add(j.createTime.substring(0, 10));
                }
            }
            return new ArrayList<>(days);
        });
        api.put("getMyJournal", c -> {
            String day = c.need("createTime").substring(0, Math.min(10, c.s("createTime").length()));
            String mid = c.s("memberId").isEmpty() ? c.me.id : c.s("memberId");
            return list(c, visibleJournals(c).stream().filter(j -> j.memberId.equals(mid)
                    && j.createTime.startsWith(day)).collect(Collectors.toList()), j -> journal(j, c));
        });
        api.put("getCircleJournal", c -> list(c, visibleJournals(c).stream()
                .filter(j -> mark(noSees, c.me.id, j.id) == null).collect(Collectors.toList()), j -> journal(j, c)));
        api.put("getMyCircleJournal", c -> list(c, visibleJournals(c).stream()
                .filter(j -> j.memberId.equals(c.me.id)).collect(Collectors.toList()), j -> journal(j, c)));
        api.put("createCircleJournalThumbUp", c -> {
            Journal j = journal(c, "notepadId");
            addMark(journalLikes, c.me.id, j.id);
            return (int) count(journalLikes, l -> l.targetId.equals(j.id));
        });
        api.put("cancelCircleJournalThumbUp", c -> {
            Journal j = journal(c, "notepadId");
            journalLikes.remove(mark(journalLikes, c.me.id, j.id));
            return (int) count(journalLikes, l -> l.targetId.equals(j.id));
        });
        api.put("getCircleJournalThumbUpList", c -> {
            Journal j = journal(c, "notepadId");
            List<Mark> l = journalLikes.stream().filter(m -> m.targetId.equals(j.id)).collect(Collectors.toList());
            Collections.reverse(l);
            return list(c, l, m -> map("id", m.id, "notepadId", j.id, "member", user(members.get(m.memberId), c),
                    "createTime", m.createTime));
        });
        api.put("createCircleJournalReply", c -> {
            Journal j = journal(c, "notepadId");
            Mark r = new Mark();
            r.id = id();
            r.memberId = c.me.id;
            r.targetId = j.id;
            r.content = c.need("content");
            r.other = c.s("beReturnedMemberId").isEmpty() ? null : member(c.s("beReturnedMemberId")).id;
            r.createTime = now();
            journalReplies.add(r);
            return r.id;
        });
        api.put("getCircleJournalReplyList", c -> {
            Journal j = journal(c, "notepadId");
            return list(c, journalReplies.stream().filter(r -> r.targetId.equals(j.id)).collect(Collectors.toList()),
                    r -> reply(r, c));
        });
        api.put("createCircleJournalUpService", c -> {
            Journal j = journal(c, "notepadId");
            LOG.info("member " + c.me.id + " asks the service to review journal " + j.id);
            return addMark(upServices, c.me.id, j.id).id;
        });
        api.put("createCircleJournalNoSee", c -> addMark(noSees, c.me.id, journal(c, "notepadId").id).id);

        // track histories
        api.put("saveOrUpdateHistory", c -> {
            Track t;
            if (c.s("id").isEmpty()) {
                t = new Track();
                t.id = id();
                t.memberId = c.me.id;
                t.createTime = now();
            } else {
                t = found(tracks.get(c.s("id")), "Track");
                own(t.memberId, c);
            }
            t.activityTime = c.s("activityTime");
            t.startLat = c.d("startLat");
            t.startLon = c.d("startLon");
            t.endLat = c.d("endLat");
            t.endLon = c.d("endLon");
            t.open = open(c.s("privilege"));
            t.pathUrl = c.need("pathUrl");
            t.distance = (int) Math.round(c.d("clientDistance"));
            tracks.put(t.id, t);
            return t.id;
        });
        Endpoint histories = c -> {
            String mid = c.need("memberId");
            List<Track> l = tracks.values().stream().filter(t -> t.memberId.equals(mid)
                    && (t.open || mid.equals(c.me.id))).collect(Collectors.toList());
            Collections.reverse(l);
            return list(c, l, this::history);
        };
        api.put("getMyHistoryList", histories);
        api.put("getHistoryList", histories);
        api.put("deleteHistory", c -> {
            Track t = found(tracks.get(c.need("id")), "Track");
            own(t.memberId, c);
            tracks.remove(t.id);
            return null;
        });
        api.put("getHistoryInfo", c -> {
            Track t = tracks.get(c.need("id"));
            found(t != null && (t.open || t.memberId.equals(c.me.id)) ? t : null, "Track");
            return map("id", t.id, "memberId", t.memberId, "member", user(members.get(t.memberId), c),
                    "photos", new ArrayList<>(), "activityTime", t.activityTime, "createTime", t.createTime,
                    "privilege", t.open, "startLat", t.startLat, "startLon", t.startLon, "endLat", t.endLat,
                    "endLon", t.endLon, "lat", t.startLat, "lng", t.startLon, "distance", t.distance);
        });

        // notices
        api.put("getBbsList", c -> {
            String type = c.need("type");
            return list(c, notices.stream().filter(n -> type.equals(n.get("type"))).collect(Collectors.toList()), n -> n);
        });
    }

    private Object saveJournal(Journal j, Call c) {
        j.process = c.s("process");
        j.myGain = c.s("myGain");
        j.address = c.s("address");
        // Without a subject (a share to the circle) the post is public and titled by its text.
        j.subject = c.p.containsKey("subject") ? c.s("subject") : !j.process.isEmpty() ? j.process : j.myGain;
        j.open = !c.p.containsKey("privilege") || open(c.s("privilege"));
        j.photoIds = ids(c.s("photoIds"));
        j.createTime = c.s("createTime").isEmpty() ? now() : c.s("createTime");
        if (!j.createTime.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            throw new Refused("400", "createTime must be yyyy-MM-dd HH:mm:ss.");
        }
        journals.put(j.id, j);
        return j.id;
    }

    private List<Journal> visibleJournals(Call c) {
        List<Journal> l = journals.values().stream().filter(j -> j.open || j.memberId.equals(c.me.id))
                .collect(Collectors.toList());
        l.sort(Comparator.comparing((Journal j) -> j.createTime).thenComparing(j -> Long.parseLong(j.id)).reversed());
        return l;
    }

    private Object attentions(Call c, Predicate<Mark> which, boolean mine) {
        List<Mark> l = follows.stream().filter(which).collect(Collectors.toList());
        Collections.reverse(l);
        // A fan list leaves mainMember empty: AttentionAdapter shows mainMember when there is one.
        return list(c, l, f -> map("id", f.id, "memberId", f.memberId, "member", user(members.get(f.memberId), c),
                "mainMemberId", f.targetId, "mainMember", mine ? user(members.get(f.targetId), c) : null,
                "createTime", f.createTime, "status", "1"));
    }
}

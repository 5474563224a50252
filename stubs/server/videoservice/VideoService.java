package videoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the video service behind UrlUtil.getHostMain(), which can't be had: a small working
 * replacement on the JDK's HttpServer, bound to 127.0.0.1 only, calling no outside address.
 * Users live in memory keyed by imei; favourites, shares, credits and stat counts are real state.
 * The video list is read from videos.tsv beside this file; covers (PNG), avatars and a minimal
 * MP4 container per video are served by this server itself.
 *
 * Run alone: java stubs/server/videoservice/VideoService.java [port]   (prints the URL)
 * Point the app at it: System.setProperty("video.host", service.url())
 */
public class VideoService {

    public static final int START_CREDITS = 50;
    public static final int DAILY_LOGIN_CREDITS = 5;
    public static final int SHARE_CREDITS = 10;
    public static final int MAX_SHARE_REWARDS_PER_DAY = 5;
    public static final int NICKNAME_MAX = 20;
    public static final String DEFAULT_DATA = "stubs/server/videoservice/videos.tsv";
    public static final List<String> STAT_ACTIONS = List.of("play", "pause", "replay", "show", "share", "favor");

    public static class Video {
        public String id, name, desc, pname;
        public int during, play, share, favor, ncos, color;
        public long atime;
    }

    public static class User {
        public String uid, imei, usernum, nickname;
        public int credits;
        /** Video ids, most recent first. */
        public final List<String> favours = new ArrayList<>();
        public final List<String> shares = new ArrayList<>();
        public int shareCount;
        public LocalDate lastLoginDay, shareDay;
        public int sharesRewardedToday;
        public byte[] avatar;
        public String avatarType;
        public int avatarVersion;
        public String appVersion;
    }

    private record Part(String filename, String type, byte[] data) {
    }

    private record Answer(int status, String type, byte[] body) {
    }

    /** Every request answers HTTP 500 while set (the request is still recorded). */
    public volatile boolean failAll;
    /** /video/video answers an empty list while set. */
    public volatile boolean emptyList;
    /** The server's idea of today (daily login bonus, daily share cap); tests may replace it. */
    public volatile Supplier<LocalDate> today = LocalDate::now;

    private final List<Video> videos = new ArrayList<>();
    private final Map<String, Video> videoById = new HashMap<>();
    private final Map<String, User> usersByImei = new LinkedHashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, Map<String, Integer>> stats = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, String> lastMethod = new HashMap<>();
    private final Map<String, String> lastUserAgent = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final List<Map<String, String>> upgradeReports = new ArrayList<>();
    private HttpServer server;
    private int userSeq;

    public static void main(String[] args) throws IOException {
        VideoService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(service.url());
        System.err.println("serving " + service.videos.size() + " videos; Ctrl-C to stop");
    }

    public static VideoService start(int port) throws IOException {
        VideoService service = new VideoService();
        service.load(dataFile());
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.server.createContext("/", service::handle);
        service.server.start();
        return service;
    }

    /** The data file: -Dvideo.data, else videos.tsv beside the launched source, else DEFAULT_DATA. */
    static Path dataFile() {
        String set = System.getProperty("video.data");
        if (set != null) {
            return Path.of(set);
        }
        String source = System.getProperty("jdk.launcher.sourcefile");
        if (source != null && Files.exists(Path.of(source).resolveSibling("videos.tsv"))) {
            return Path.of(source).resolveSibling("videos.tsv");
        }
        return Path.of(DEFAULT_DATA);
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    // ---- read access for tests ----

    public synchronized List<Video> videos() { return new ArrayList<>(videos); }
    public synchronized Video video(String id) { return videoById.get(id); }
    public synchronized User user(String imei) { return usersByImei.get(imei); }
    public synchronized User userByUid(String uid) { return usersByUid.get(uid); }
    public synchronized List<User> users() { return new ArrayList<>(usersByImei.values()); }
    /** How often action (play, pause, replay, show, share, favor) was reported for a video. */
    public synchronized int stat(String vid, String action) { return stats.getOrDefault(vid, Map.of()).getOrDefault(action, 0); }
    /** Query and form (or multipart text) fields of the last request to path, e.g. "/user/login". */
    public synchronized Map<String, String> lastParams(String path) { return lastParams.get(path); }
    public synchronized String lastMethod(String path) { return lastMethod.get(path); }
    public synchronized String lastUserAgent(String path) { return lastUserAgent.get(path); }
    public synchronized int hits(String path) { return hits.getOrDefault(path, 0); }
    /** The fields of every /user/aboutapp report (uid, version, action), oldest first. */
    public synchronized List<Map<String, String>> upgradeReports() { return new ArrayList<>(upgradeReports); }

    // ---- data ----

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            Video v = new Video();
            v.id = f[0];
            v.name = f[1];
            v.desc = f[2];
            v.pname = f[8];
            v.during = Integer.parseInt(f[3]);
            v.play = Integer.parseInt(f[4]);
            v.share = Integer.parseInt(f[5]);
            v.favor = Integer.parseInt(f[6]);
            v.ncos = Integer.parseInt(f[7]);
            v.atime = Long.parseLong(f[9]);
            v.color = Integer.parseInt(f[10], 16);
            videos.add(v);
            videoById.put(v.id, v);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/v1/")) {
                path = path.substring(3);
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Part> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(contentType), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                hits.merge(path, 1, Integer::sum);
                lastParams.put(path, params);
                lastMethod.put(path, ex.getRequestMethod());
                lastUserAgent.put(path, ex.getRequestHeaders().getFirst("User-Agent"));
                answer = failAll ? error(500, 500, "forced failure") : route(path, params, files);
            }
        } catch (RuntimeException e) {
            answer = error(500, 500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", answer.type());
        ex.sendResponseHeaders(answer.status(), answer.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private Answer route(String path, Map<String, String> p, Map<String, Part> files) {
        switch (path) {
            case "/user/login": return login(p);
            case "/user/update": return files.isEmpty() && p.containsKey("nickname") ? nickname(p) : avatar(p, files);
            case "/user/score": return score(p);
            case "/user/duiba": return duiba(p);
            case "/user/aboutapp": return aboutApp(p);
            case "/user/video": return userVideos(p);
            case "/user/video/favor": return favor(p);
            case "/user/video/share": return share(p);
            case "/video/video": return videoList(p);
            case "/video/stat": return stat(p);
            case "/duiba": return duibaPage(p);
            default: break;
        }
        Matcher m = Pattern.compile("/(cover|media|page|avatar)/([^/.]+)(\\.\\w+)?").matcher(path);
        if (m.matches()) {
            String id = m.group(2);
            if (m.group(1).equals("avatar")) {
                User u = usersByUid.get(id);
                if (u == null) {
                    return error(404, 1, "no such user");
                }
                return u.avatar != null ? new Answer(200, u.avatarType, u.avatar)
                        : new Answer(200, "image/png", png(96, 96, (u.uid.hashCode() & 0x7f7f7f) | 0x404040));
            }
            Video v = videoById.get(id);
            if (v == null) {
                return error(404, 3, "no such video");
            }
            switch (m.group(1)) {
                case "cover": return new Answer(200, "image/png", png(160, 90, v.color));
                case "media": return new Answer(200, "video/mp4", mp4(v.during));
                default: return html(v.name, "<h1>" + esc(v.name) + "</h1><p>" + esc(v.desc) + "</p><p>来源："
                        + esc(v.pname) + "</p><img src=\"" + coverUrl(v) + "\" alt=\"\">");
            }
        }
        return error(404, 404, "no such path: " + path);
    }

    private Answer login(Map<String, String> p) {
        String imei = p.get("imei");
        if (imei == null || imei.isBlank()) {
            return error(400, 2, "imei required");
        }
        LocalDate day = today.get();
        User u = usersByImei.get(imei);
        String cretext = "";
        if (u == null) {
            u = new User();
            u.imei = imei;
            u.uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            u.usernum = String.valueOf(100001 + userSeq++);
            u.nickname = "用户" + u.usernum;
            u.credits = START_CREDITS;
            cretext = "注册成功，获得" + START_CREDITS + "积分";
            usersByImei.put(imei, u);
            usersByUid.put(u.uid, u);
        } else if (!day.equals(u.lastLoginDay)) {
            u.credits += DAILY_LOGIN_CREDITS;
            cretext = "每日登录，获得" + DAILY_LOGIN_CREDITS + "积分";
        }
        u.lastLoginDay = day;
        return ok("user", userJson(u, cretext), "ok");
    }

    private Answer nickname(Map<String, String> p) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        if (u == null) {
            return error(404, 1, "no such user");
        }
        String name = p.get("nickname").trim();
        int length = name.codePointCount(0, name.length());
        if (length == 0 || length > NICKNAME_MAX) {
            return answer(200, 16, "昵称长度应为1到" + NICKNAME_MAX + "个字符", "user", userJson(u, ""), null);
        }
        boolean legal = name.codePoints().allMatch(c -> Character.isLetterOrDigit(c) || "_-. ·".indexOf(c) >= 0);
        if (!legal) {
            return answer(200, 15, "昵称含非法字符", "user", userJson(u, ""), null);
        }
        u.nickname = name;
        return ok("user", userJson(u, ""), "昵称修改成功");
    }

    private Answer avatar(Map<String, String> p, Map<String, Part> files) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        if (u == null) {
            return error(404, 1, "no such user");
        }
        Part part = files.get("avatar");
        if (part == null || part.data().length == 0) {
            return error(400, 2, "avatar file or nickname required");
        }
        byte[] d = part.data();
        String type = part.type();
        if (type == null || !type.startsWith("image/")) {
            type = d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "image/png"
                    : d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg"
                    : "application/octet-stream";
        }
        u.avatar = d;
        u.avatarType = type;
        u.avatarVersion++;
        return answer(200, 0, "头像上传成功", "user", userJson(u, ""), avatarUrl(u));
    }

    private Answer score(Map<String, String> p) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        return u == null ? error(404, 1, "no such user") : ok("score", scoreJson(u.credits, ""), "ok");
    }

    private Answer duiba(Map<String, String> p) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        return u == null ? error(404, 1, "no such user") : ok("duiba", "{\"login\":" + q(duibaUrl(u)) + "}", "ok");
    }

    private Answer duibaPage(Map<String, String> p) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        if (u == null) {
            return new Answer(404, "text/html; charset=utf-8", "<h1>no such user</h1>".getBytes(StandardCharsets.UTF_8));
        }
        return html("积分商城", "<h1>积分商城</h1><p>" + esc(u.nickname) + "（ID:" + esc(u.usernum)
                + "）</p><p>当前积分：<b id=\"credits\">" + u.credits + "</b></p>");
    }

    private Answer aboutApp(Map<String, String> p) {
        upgradeReports.add(new LinkedHashMap<>(p));
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        if (u == null) {
            return error(404, 1, "no such user");
        }
        u.appVersion = p.get("version");
        return ok("score", scoreJson(u.credits, ""), "ok");
    }

    private Answer favor(Map<String, String> p) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        Video v = videoById.get(p.getOrDefault("vid", ""));
        if (u == null || v == null) {
            return u == null ? error(404, 1, "no such user") : error(404, 3, "no such video");
        }
        boolean isFavor = !u.favours.remove(v.id);
        if (isFavor) {
            u.favours.add(0, v.id);
            v.favor++;
        } else {
            v.favor = Math.max(0, v.favor - 1);
        }
        return ok("video", "{\"id\":" + q(v.id) + ",\"favor\":" + v.favor + ",\"isfavor\":" + isFavor + "}",
                isFavor ? "收藏成功" : "已取消收藏");
    }

    private Answer share(Map<String, String> p) {
        User u = usersByUid.get(p.getOrDefault("uid", ""));
        Video v = videoById.get(p.getOrDefault("vid", ""));
        if (u == null || v == null) {
            return u == null ? error(404, 1, "no such user") : error(404, 3, "no such video");
        }
        v.share++;
        u.shareCount++;
        u.shares.remove(v.id);
        u.shares.add(0, v.id);
        LocalDate day = today.get();
        if (!day.equals(u.shareDay)) {
            u.shareDay = day;
            u.sharesRewardedToday = 0;
        }
        String cretext;
        if (u.sharesRewardedToday < MAX_SHARE_REWARDS_PER_DAY) {
            u.sharesRewardedToday++;
            u.credits += SHARE_CREDITS;
            cretext = "分享成功，获得" + SHARE_CREDITS + "积分";
        } else {
            cretext = "今日分享奖励已达上限";
        }
        return ok("score", scoreJson(u.credits, cretext), "ok");
    }

    private Answer videoList(Map<String, String> p) {
        List<Video> list = videos(p.getOrDefault("order", "new"));
        if (list == null) {
            return error(400, 4, "unknown order: " + p.get("order"));
        }
        return videoPage(emptyList ? List.of() : list, p, usersByUid.get(p.getOrDefault("uid", "")));
    }

    /** The videos in list order: new by time, share and favor by count (then time); null for another order. */
    public synchronized List<Video> videos(String order) {
        Comparator<Video> byTime = Comparator.comparingLong((Video v) -> v.atime).reversed();
        Comparator<Video> sort;
        switch (order) {
            case "new": sort = byTime; break;
            case "share": sort = Comparator.comparingInt((Video v) -> v.share).reversed().thenComparing(byTime); break;
            case "favor": sort = Comparator.comparingInt((Video v) -> v.favor).reversed().thenComparing(byTime); break;
            default: return null;
        }
        List<Video> list = new ArrayList<>(videos);
        list.sort(sort);
        return list;
    }

    private Answer userVideos(Map<String, String> p) {
        String vtype = p.getOrDefault("vtype", "");
        if (!vtype.equals("favor") && !vtype.equals("share")) {
            return error(400, 4, "unknown vtype: " + vtype);
        }
        String uid = p.getOrDefault("uid", "");
        User u = usersByUid.get(uid);
        if (u == null && !uid.isEmpty()) {
            return error(404, 1, "no such user");
        }
        List<Video> list = new ArrayList<>();
        if (u != null) {
            for (String id : vtype.equals("favor") ? u.favours : u.shares) {
                list.add(videoById.get(id));
            }
        }
        return videoPage(list, p, u);
    }

    private Answer videoPage(List<Video> list, Map<String, String> p, User viewer) {
        int skip = Math.max(0, num(p.get("skip"), 0));
        int limit = num(p.get("limit"), -1);
        int end = limit < 0 ? list.size() : Math.min(list.size(), skip + limit);
        StringBuilder sb = new StringBuilder("[");
        for (int i = skip; i < end; i++) {
            Video v = list.get(i);
            sb.append(i > skip ? "," : "").append(videoJson(v, viewer != null && viewer.favours.contains(v.id)));
        }
        return ok("video", sb.append("]").toString(), "ok");
    }

    private Answer stat(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (!STAT_ACTIONS.contains(action)) {
            return error(400, 4, "unknown action: " + action);
        }
        String ids = p.containsKey("vids") ? p.get("vids") : p.getOrDefault("vid", "");
        int counted = 0;
        for (String id : ids.split(",")) {
            Video v = videoById.get(id.trim());
            if (v != null) {
                stats.computeIfAbsent(v.id, k -> new HashMap<>()).merge(action, 1, Integer::sum);
                if (action.equals("play")) {
                    v.play++;
                }
                counted++;
            }
        }
        if (counted == 0) {
            return error(404, 3, "no known video in: " + ids);
        }
        return ok("stat", "{\"action\":" + q(action) + ",\"counted\":" + counted + "}", "ok");
    }

    // ---- JSON and HTML ----

    private String coverUrl(Video v) {
        return url() + "/cover/" + v.id + ".png";
    }

    private String avatarUrl(User u) {
        return url() + "/avatar/" + u.uid + (u.avatarVersion > 0 ? "?v=" + u.avatarVersion : "");
    }

    private String duibaUrl(User u) {
        return url() + "/duiba?uid=" + u.uid;
    }

    private String videoJson(Video v, boolean isFavor) {
        return "{\"id\":" + q(v.id) + ",\"name\":" + q(v.name) + ",\"desc\":" + q(v.desc)
                + ",\"cover\":" + q(coverUrl(v)) + ",\"url\":" + q(url() + "/media/" + v.id + ".mp4")
                + ",\"during\":" + v.during + ",\"play\":" + v.play + ",\"share\":" + v.share
                + ",\"favor\":" + v.favor + ",\"ncos\":" + v.ncos + ",\"pname\":" + q(v.pname)
                + ",\"purl\":" + q(url() + "/page/" + v.id) + ",\"atime\":" + v.atime + ",\"isfavor\":" + isFavor + "}";
    }

    private String userJson(User u, String cretext) {
        return "{\"uid\":" + q(u.uid) + ",\"nickname\":" + q(u.nickname) + ",\"usernum\":" + q(u.usernum)
                + ",\"avatar\":" + q(avatarUrl(u)) + ",\"rediurl\":" + q(duibaUrl(u))
                + ",\"score\":" + scoreJson(u.credits, cretext) + "}";
    }

    private static String scoreJson(int credits, String cretext) {
        return "{\"credits\":" + credits + ",\"cretext\":" + q(cretext) + "}";
    }

    private static Answer ok(String module, String json, String msg) {
        return answer(200, 0, msg, module, json, null);
    }

    private static Answer error(int status, int code, String msg) {
        return answer(status, code, msg, null, null, null);
    }

    /** {"code":..,"msg":..[,"avatar":..][,"res":{"<module>":..}]} */
    private static Answer answer(int status, int code, String msg, String module, String json, String avatar) {
        StringBuilder sb = new StringBuilder("{\"code\":").append(code).append(",\"msg\":").append(q(msg));
        if (avatar != null) {
            sb.append(",\"avatar\":").append(q(avatar));
        }
        if (module != null) {
            sb.append(",\"res\":{").append(q(module)).append(':').append(json).append('}');
        }
        return new Answer(status, "application/json; charset=utf-8",
                sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int num(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- request bodies ----

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        return m.group(1);
    }

    /** Text parts go to fields (UTF-8), parts with a filename go to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) {
                break;
            }
            start = s.indexOf("\r\n", start) + 2;
            int next = s.indexOf("\r\n" + delim, start);
            int headerEnd = s.indexOf("\r\n\r\n", start);
            if (start < 2 || next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = s.substring(start, headerEnd);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = headerAttr(headers, "name");
            String filename = headerAttr(headers, "filename");
            Matcher type = Pattern.compile("(?im)^content-type:\\s*([^;\\r\\n]+)").matcher(headers);
            if (name != null && filename != null) {
                files.put(name, new Part(filename, type.find() ? type.group(1).trim() : null, data));
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String headerAttr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    // ---- generated media ----

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An MP4 container (ftyp + moov/mvhd) that carries the duration and no media tracks. */
    static byte[] mp4(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(24 + 116);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(1);
        return b.array();
    }
}

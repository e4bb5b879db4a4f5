/*
 * Stand-in for the app's own backend (the server behind R.string.api_app_base), which can't be had.
 * JDK only (com.sun.net.httpserver), bound to 127.0.0.1. Contract: API.md beside this file.
 * Catalogue and settings come from data/*.tsv; everything the app sends is kept in memory (fresh each start).
 * Also serves the media the casts point at (generated WAV tones, Range supported), PNG placeholders and
 * /privacy.html; /debug/state, /debug/appinfo and /debug/reset let tests read and steer what it recorded.
 *
 * Run:  java stubs/backend/Backend.java [port]      (default 18080; data dir: -Dbackend.data=DIR)
 * Test: Backend.ensureRunning() / Backend.start(port) / Backend.running() / Backend.stop()
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static Store store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server in this JVM on 127.0.0.1:port (no-op if this JVM already runs it). */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        store = new Store(port, findDataDir());
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", Backend::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** True when this JVM runs the server or something already answers on 127.0.0.1:18080. */
    public static synchronized boolean running() {
        if (server != null) {
            return true;
        }
        try (Socket socket = new Socket("127.0.0.1", DEFAULT_PORT)) {
            return socket.isConnected();
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the server on the default port unless it already runs (here or in another process). */
    public static synchronized void ensureRunning() throws IOException {
        if (!running()) {
            start(DEFAULT_PORT);
        }
    }

    private static Path findDataDir() {
        String prop = System.getProperty("backend.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            for (String sub : new String[]{"data", "stubs/backend/data", "main/stubs/backend/data"}) {
                if (Files.isRegularFile(dir.resolve(sub).resolve("programs.tsv"))) {
                    return dir.resolve(sub);
                }
            }
        }
        throw new IllegalStateException("stubs/backend/data not found; set -Dbackend.data");
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parseParams(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            }
            if (path.startsWith("/api/")) {
                Object out;
                synchronized (store) {
                    out = store.api(path.substring(5), p);
                }
                if (out == null) {
                    send(ex, 404, "application/json; charset=utf-8", json(obj("RESULT", "N", "MSG", "not found")));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", json(out));
                }
            } else if (path.startsWith("/debug/")) {
                Object out;
                synchronized (store) {
                    out = store.debug(path.substring(7), p);
                }
                send(ex, out == null ? 404 : 200, "application/json; charset=utf-8", json(out));
            } else if (path.matches("/(media|video)/\\d+\\.wav")) {
                String id = path.replaceAll("\\D", "");
                if (!store.casts.containsKey(id)) {
                    send(ex, 404, "text/plain", "no such cast".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendRange(ex, "audio/wav", Media.wav(Integer.parseInt(id)));
                }
            } else if (path.matches("/img/[\\w-]+\\.png")) {
                String name = path.substring(5, path.length() - 4);
                boolean wide = name.startsWith("banner");
                send(ex, 200, "image/png", Media.png(name, wide ? 360 : 120, 120));
            } else if (path.equals("/privacy.html")) {
                send(ex, 200, "text/html; charset=utf-8", Media.PRIVACY.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Full body, or 206 for "Range: bytes=a-b" / "a-" / "-n", 416 when unsatisfiable. */
    private static void sendRange(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d*-\\d*") || range.equals("bytes=-")) {
            send(ex, 200, type, data);
            return;
        }
        String[] se = range.substring(6).split("-", -1);
        long len = data.length;
        long start;
        long end;
        if (se[0].isEmpty()) {
            start = Math.max(0, len - Long.parseLong(se[1]));
            end = len - 1;
        } else {
            start = Long.parseLong(se[0]);
            end = se[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(se[1]), len - 1);
        }
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        send(ex, 206, type, part);
    }

    // ---------------------------------------------------------------- JSON (writer only)

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static byte[] json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- data + state

    static final class Program {
        String id, genreId, name, company, newIcon, useFlag, regDate, introduce;
        int baseHits, likes;
        final List<Cast> casts = new ArrayList<>(); // oldest first

        boolean running() {
            return "Y".equals(useFlag);
        }

        Cast latest() {
            return casts.isEmpty() ? null : casts.get(casts.size() - 1);
        }
    }

    static final class Cast {
        String id, title, fileIcon;
        LocalDate airDate;
        Program program;
    }

    static final class Comment {
        int idx;
        String memberIdx, text, secret;
        LocalDateTime regDate;
    }

    static final class Coupon {
        int idx, limit;
        String endDate, name, content, useInfo, regUrl;
    }

    static final class Issue {
        int idx;
        String number;
    }

    static final class Store {
        static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
        static final DateTimeFormatter DASHED = DateTimeFormatter.ISO_LOCAL_DATE;
        static final DateTimeFormatter REG = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        static final DateTimeFormatter NOTICE = DateTimeFormatter.ofPattern("yyyy-MM-dd a hh:mm:ss", Locale.KOREAN);
        static final int PAGE_ROWS = 50;
        static final int COMMENT_ROWS = 20;
        int pageRows = PAGE_ROWS; // rows per page of the program/cast lists (debug/paging?rows=N)
        static final String[] BANNER_SLOTS = {"BANNER_URL", "PLAY_BANNER_URL", "SEARCH_BANNER_URL", "AD_BANNER_URL",
                "SWIPE_BANNER_URL", "MAIN_BANNER", "SUBLIST1_BANNER", "SUBLIST2_BANNER", "DETAILVIEW_BANNER"};

        final String base;
        final Path dataDir;
        final Map<String, String> genres = new LinkedHashMap<>();       // G_IDX -> name
        final Map<String, String> genreNew = new HashMap<>();
        final Map<String, Program> programs = new LinkedHashMap<>();
        final Map<String, Cast> casts = new LinkedHashMap<>();
        final Map<String, List<String[]>> banners = new LinkedHashMap<>(); // slot -> [id, url]
        final Map<String, String> mainInfo = new LinkedHashMap<>();
        final Map<String, String> appInfo = new LinkedHashMap<>();
        final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
        final List<String[]> notices = new ArrayList<>();

        // what the app sent
        final Map<String, Integer> counters = new TreeMap<>();
        final Set<String> visitors = new HashSet<>();
        final Map<String, Integer> searches = new LinkedHashMap<>();
        final Map<String, Set<String>> subscriptions = new TreeMap<>();  // device -> program ids
        final Map<String, String> tokens = new TreeMap<>();              // device -> FCM token
        final Map<String, String> memberNick = new TreeMap<>();          // MEMBER_IDX -> nickname
        final Map<String, String> deviceMember = new TreeMap<>();        // device -> MEMBER_IDX
        final Map<String, List<Comment>> comments = new HashMap<>();     // p_idx -> comments
        final Map<String, Issue> issues = new TreeMap<>();               // couponIdx/device -> issue
        final SecureRandom random = new SecureRandom();
        int memberSeq, commentSeq, issueSeq;

        Store(int port, Path dataDir) {
            this.base = "http://127.0.0.1:" + port + "/";
            this.dataDir = dataDir;
            load();
        }

        private List<String[]> rows(String file) {
            List<String[]> out = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        String[] cols = line.replace("{base}", base).split("\t", -1);
                        for (int i = 0; i < cols.length; i++) {
                            cols[i] = cols[i].trim();
                        }
                        out.add(cols);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            return out;
        }

        private void load() {
            for (String[] r : rows("genres.tsv")) {
                genres.put(r[0], r[1]);
                genreNew.put(r[0], r[2]);
            }
            for (String[] r : rows("programs.tsv")) {
                Program p = new Program();
                p.id = r[0];
                p.genreId = r[1];
                p.name = r[2];
                p.company = r[3];
                p.newIcon = r[4];
                p.useFlag = r[5];
                p.regDate = r[6];
                p.baseHits = Integer.parseInt(r[7]);
                p.likes = Integer.parseInt(r[8]);
                p.introduce = r[9].replace("\\n", "\n");
                programs.put(p.id, p);
            }
            for (String[] r : rows("casts.tsv")) {
                Cast c = new Cast();
                c.id = r[0];
                c.program = programs.get(r[1]);
                c.airDate = LocalDate.parse(r[2], YMD);
                c.fileIcon = r[3];
                c.title = r[4];
                casts.put(c.id, c);
                c.program.casts.add(c);
            }
            for (Program p : programs.values()) {
                p.casts.sort(Comparator.comparing((Cast c) -> c.airDate).thenComparing(c -> c.id));
            }
            for (String slot : BANNER_SLOTS) {
                banners.put(slot, new ArrayList<>());
            }
            for (String[] r : rows("banners.tsv")) {
                banners.get(r[0]).add(new String[]{r[1], r[2]});
            }
            for (String[] r : rows("main.tsv")) {
                mainInfo.put(r[0], r[1]);
            }
            for (String[] r : rows("appinfo.tsv")) {
                appInfo.put(r[0], r.length > 1 ? r[1] : "");
            }
            for (String[] r : rows("coupons.tsv")) {
                Coupon c = new Coupon();
                c.idx = Integer.parseInt(r[0]);
                c.endDate = r[1];
                c.limit = Integer.parseInt(r[2]);
                c.name = r[3];
                c.content = r[4];
                c.useInfo = r[5];
                c.regUrl = r[6];
                coupons.put(c.idx, c);
            }
            notices.addAll(rows("notices.tsv"));
        }

        void count(String key) {
            counters.merge(key, 1, Integer::sum);
        }

        int counter(String key) {
            return counters.getOrDefault(key, 0);
        }

        // ------------------------------------------------------------ computed views

        /** HOT score = base hits + program views + plays of its casts since start. */
        int score(Program p) {
            int s = p.baseHits + counter("program_click." + p.id);
            for (Cast c : p.casts) {
                s += counter("cast_click." + c.id);
            }
            return s;
        }

        /** Running programs by score; the "previous" ranking is by base hits alone (programs with none are new). */
        List<Program> hotRanking() {
            List<Program> list = new ArrayList<>();
            for (Program p : programs.values()) {
                if (p.running()) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparingInt((Program p) -> -score(p)).thenComparingInt(p -> -p.likes)
                    .thenComparing(p -> p.id));
            return list;
        }

        Map<String, Object> rankInfo(Program p) {
            List<Program> now = hotRanking();
            int rank = now.indexOf(p) + 1;
            if (rank == 0) {
                return obj();
            }
            if (p.baseHits == 0) {
                return obj("ranking", String.valueOf(rank), "status", "N", "fluctuation", "0");
            }
            List<Program> before = new ArrayList<>(now);
            before.removeIf(x -> x.baseHits == 0);
            before.sort(Comparator.comparingInt((Program x) -> -x.baseHits).thenComparingInt(x -> -x.likes)
                    .thenComparing(x -> x.id));
            int diff = before.indexOf(p) + 1 - rank;
            String status = diff > 0 ? "U" : diff < 0 ? "D" : "K";
            return obj("ranking", String.valueOf(rank), "status", status, "fluctuation", String.valueOf(Math.abs(diff)));
        }

        String updateDate(Program p) {
            Cast c = p.latest();
            return c == null ? LocalDate.parse(p.regDate, YMD).format(DASHED) : c.airDate.format(DASHED);
        }

        String thumb(Program p) {
            return base + "img/program_" + p.id + ".png";
        }

        String mediaUrl(Cast c) {
            return base + ("V".equals(c.fileIcon) ? "video/" : "media/") + c.id + ".wav";
        }

        Map<String, Object> programJson(Program p) {
            Map<String, Object> m = obj("p_idx", p.id, "g_idx", p.genreId, "p_name", p.name, "p_company", p.company,
                    "onair_time", p.useFlag, "p_thumbnail", thumb(p), "update_date", updateDate(p), "newicon", p.newIcon,
                    "genre_name", genres.getOrDefault(p.genreId, ""), "introduce", p.introduce);
            m.putAll(rankInfo(p));
            return m;
        }

        Map<String, Object> episodeJson(Cast c) {
            Map<String, Object> m = programJson(c.program);
            m.put("c_idx", c.id);
            m.put("title", c.title);
            m.put("mp3Url", mediaUrl(c));
            m.put("airdate", c.airDate.format(DASHED));
            m.put("fileicon", c.fileIcon);
            return m;
        }

        Map<String, Object> castJson(Cast c) {
            if (c == null) {
                return null;
            }
            Program p = c.program;
            return obj("c_idx", c.id, "title", c.title, "mp3Url", mediaUrl(c), "airdate", c.airDate.format(YMD),
                    "fileicon", c.fileIcon, "p_idx", p.id, "p_name", p.name, "p_thumbnail", thumb(p),
                    "introduce", p.introduce, "newcasticon", c.airDate.equals(LocalDate.now()) ? "Y" : "N");
        }

        List<Object> programsJson(List<Program> list, int limit) {
            List<Object> out = new ArrayList<>();
            for (Program p : list.subList(0, Math.min(limit, list.size()))) {
                out.add(programJson(p));
            }
            return out;
        }

        /** Latest cast of each running program, newest first. */
        List<Object> newEpisodes(int limit) {
            List<Cast> latest = new ArrayList<>();
            for (Program p : programs.values()) {
                if (p.running() && p.latest() != null) {
                    latest.add(p.latest());
                }
            }
            latest.sort(Comparator.comparing((Cast c) -> c.airDate).thenComparing(c -> c.id).reversed());
            List<Object> out = new ArrayList<>();
            for (Cast c : latest.subList(0, Math.min(limit, latest.size()))) {
                out.add(episodeJson(c));
            }
            return out;
        }

        List<Program> recommended() {
            List<Program> list = hotRanking();
            list.sort(Comparator.comparingInt((Program p) -> -p.likes).thenComparing(p -> p.id));
            return list.subList(0, Math.min(6, list.size()));
        }

        List<Program> newPrograms() {
            List<Program> list = hotRanking();
            list.sort(Comparator.comparing((Program p) -> p.regDate).thenComparing(p -> p.id).reversed());
            return list;
        }

        static int pageOf(String s) {
            try {
                return Math.max(1, Integer.parseInt(s.trim()));
            } catch (RuntimeException e) {
                return 1;
            }
        }

        /** Puts page, total_page, total_count and LISTARRAY (one page of rows) into m. */
        static <T> Map<String, Object> paged(Map<String, Object> m, List<T> all, int page, int rows,
                                             java.util.function.Function<T, Object> toJson) {
            int totalPage = Math.max(1, (all.size() + rows - 1) / rows);
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) {
                list.add(toJson.apply(all.get(i)));
            }
            m.put("page", String.valueOf(page));
            m.put("total_page", String.valueOf(totalPage));
            m.put("total_count", String.valueOf(all.size()));
            m.put("LISTARRAY", list);
            return m;
        }

        boolean isNewNotice(String[] n) {
            return Integer.parseInt(n[1]) < 7;
        }

        // ------------------------------------------------------------ API (see API.md); null = 404

        Object api(String name, Map<String, String> q) {
            switch (name) {
                case "GetMain": return main();
                case "GetAppInfo": return appInfo(q.getOrDefault("versionCode", ""));
                case "GetDeviceidToAdid": return deviceToAdid(q.getOrDefault("deviceId", ""), q.getOrDefault("adid", ""));
                case "GetHotCastList":
                    return obj("LISTARRAY", programsJson(hotRanking(), 100), "HOTARRAY", programsJson(recommended(), 100),
                            "NEWEPISODEARRAY", newEpisodes(30));
                case "GetNewProgramList": return obj("RESULT", "Y", "LISTARRAY", programsJson(newPrograms(), 20));
                case "GetGenre": return genreList();
                case "GetGenreProgramList":
                    return genrePrograms(q.getOrDefault("genreId", "0"), q.getOrDefault("orderBy", "NEW"), pageOf(q.getOrDefault("page", "1")));
                case "GetSearchProgramList": return searchPrograms(q.getOrDefault("keyword", ""), pageOf(q.getOrDefault("page", "1")));
                case "GetSearchCastList": return searchCasts(q.getOrDefault("keyword", ""), pageOf(q.getOrDefault("page", "1")));
                case "GetAutoKeyword": return autoKeyword(q.getOrDefault("keyword", ""));
                case "GetBestSearchWord": return bestKeywords();
                case "GetCastList": return castList(q);
                case "GetBroadcastState": {
                    Program p = programs.get(q.getOrDefault("programId", ""));
                    return obj("USEFLAG", p != null && p.running() ? "Y" : "N");
                }
                case "GetBroadCast":
                case "GetBroadCastSync": return broadcast(q.getOrDefault("castId", ""));
                case "GetCastLike": return like(q.getOrDefault("programId", ""), q.getOrDefault("type", ""));
                case "PostCommentList": return commentList(q);
                case "PostCommentRegister": return commentRegister(q);
                case "PostCommentDel": return commentDelete(q);
                case "PostNickName": return nickName(q.getOrDefault("DEVICD_ID", ""), q.getOrDefault("Nick_name", "").trim(), q.getOrDefault("member_idx", ""));
                case "PostEpisodeCheck": {
                    Set<String> subs = subscriptions.get(q.getOrDefault("device_id", ""));
                    return obj("RESULT", subs != null && subs.contains(q.getOrDefault("p_idx", "")) ? "Y" : "N");
                }
                case "GetEpisodeInsDel": return subscribe(q.getOrDefault("programId", ""), q.getOrDefault("adid", ""), q.getOrDefault("type", ""));
                case "GetEpisodeMultiDel": {
                    for (String id : q.getOrDefault("programIds", "").split(",")) {
                        subscribe(id.trim(), q.getOrDefault("adid", ""), "D");
                    }
                    return ok();
                }
                case "PostFavoritesRecent": return favorites(q.getOrDefault("p_idx", ""));
                case "GetCouponList": return couponList(q.getOrDefault("adid", ""));
                case "GetCouponDetail": return couponDetail(q.getOrDefault("adid", ""), q.getOrDefault("couponIdx", "").trim());
                case "PostFCMRegister": {
                    String device = q.getOrDefault("device_id", "");
                    String token = q.getOrDefault("reg_id", "");
                    if (device.isEmpty() || token.isEmpty()) {
                        return obj("RESULT", "N");
                    }
                    tokens.put(device, token);
                    count("fcm_register");
                    return ok();
                }
                case "GetFcmReceive": return log("fcm_receive." + q.getOrDefault("pushId", ""));
                case "GetFcmConnect": return log("fcm_connect." + q.getOrDefault("pushId", ""));
                case "GetFcmClickLog": return log("fcm_click." + q.getOrDefault("statId", ""));
                case "PostUVLog": {
                    String device = q.getOrDefault("device_id", "");
                    if (!device.isEmpty()) {
                        visitors.add(device);
                    }
                    counters.put("uv", visitors.size());
                    return ok();
                }
                case "GetBannerClickLog": return log("banner_click." + q.getOrDefault("bannerId", ""));
                case "GetCastClickLog": return log("cast_click." + q.getOrDefault("castId", ""));
                case "GetProgramClickLog": return log("program_click." + q.getOrDefault("programId", ""));
                case "GetDownloadClickLog": return log("download_click." + q.getOrDefault("castId", ""));
                case "GetMainClickLog": return log("main_click");
                case "GetNoticeList": return noticeList();
                default: return null;
            }
        }

        static Map<String, Object> ok() {
            return obj("RESULT", "Y");
        }

        Map<String, Object> log(String key) {
            count(key);
            return ok();
        }

        Object main() {
            int newNotices = 0;
            for (String[] n : notices) {
                newNotices += isNewNotice(n) ? 1 : 0;
            }
            Map<String, Object> m = obj("KAKAOLINK", mainInfo.getOrDefault("KAKAOLINK", ""),
                    "NEW_NOTICE_COUNT", newNotices, "ALL_NOTICE_COUNT", notices.size(),
                    "ADSETTING", mainInfo.getOrDefault("ADSETTING", ""));
            for (Map.Entry<String, List<String[]>> e : banners.entrySet()) {
                List<Object> list = new ArrayList<>();
                for (String[] b : e.getValue()) {
                    list.add(obj("banner_id", b[0], "banner_img", base + "img/banner_" + b[0] + ".png", "banner_url", b[1]));
                }
                m.put(e.getKey(), list);
            }
            m.put("NEWEPISODEARRAY", newEpisodes(10));
            m.put("HOT100ARRAY", programsJson(hotRanking(), 10));
            m.put("HOTCHUCHUNARRAY", programsJson(recommended(), 10));
            m.put("NEWAIR", programsJson(newPrograms(), 5));
            return m;
        }

        /** The data's fields; update_yn = "Y" when versionCode < latest_version (unless a test set update_yn). */
        Object appInfo(String versionCode) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("update_yn", number(versionCode) < number(appInfo.get("latest_version")) ? "Y" : "N");
            for (Map.Entry<String, String> e : appInfo.entrySet()) {
                String k = e.getKey();
                if (k.equals("result") || k.equals("view_cnt")) {
                    m.put(k, number(e.getValue()));
                } else if (!k.equals("latest_version")) {
                    m.put(k, e.getValue());
                }
            }
            return m;
        }

        static int number(String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        Object deviceToAdid(String deviceId, String adid) {
            if (deviceId.isEmpty() || adid.isEmpty() || deviceId.equals(adid)) {
                return obj("RESULT", "N");
            }
            Set<String> old = subscriptions.remove(deviceId);
            if (old != null) {
                subscriptions.computeIfAbsent(adid, k -> new java.util.TreeSet<>()).addAll(old);
            }
            String member = deviceMember.remove(deviceId);
            if (member != null) {
                deviceMember.putIfAbsent(adid, member);
            }
            String token = tokens.remove(deviceId);
            if (token != null) {
                tokens.putIfAbsent(adid, token);
            }
            for (String key : new ArrayList<>(issues.keySet())) {
                if (key.endsWith("/" + deviceId)) {
                    issues.putIfAbsent(key.substring(0, key.indexOf('/') + 1) + adid, issues.remove(key));
                }
            }
            count("deviceid_to_adid");
            return ok();
        }

        Object genreList() {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> g : genres.entrySet()) {
                int n = 0;
                for (Program p : programs.values()) {
                    n += p.genreId.equals(g.getKey()) ? 1 : 0;
                }
                list.add(obj("G_IDX", g.getKey(), "GENRE_NAME", g.getValue(), "GENRE_COUNT", String.valueOf(n),
                        "newicon", genreNew.get(g.getKey()), "GENRE_IMG", base + "img/genre_" + g.getKey() + ".png"));
            }
            return obj("GENRE", list);
        }

        Object genrePrograms(String genreId, String orderBy, int page) {
            List<Program> list = new ArrayList<>();
            for (Program p : programs.values()) {
                if ("0".equals(genreId) || p.genreId.equals(genreId)) {
                    list.add(p);
                }
            }
            if ("BEST".equalsIgnoreCase(orderBy)) {
                list.sort(Comparator.comparingInt((Program p) -> -p.likes).thenComparing(p -> p.id));
            } else {
                list.sort(Comparator.comparing(this::updateDate).thenComparing(p -> p.id).reversed());
            }
            return paged(obj("g_idx", genreId, "ordering", orderBy), list, page, pageRows, this::programJson);
        }

        void countSearch(String keyword, int page) {
            if (page == 1 && !keyword.isEmpty()) {
                searches.merge(keyword, 1, Integer::sum);
            }
        }

        Object searchPrograms(String keyword, int page) {
            String kw = keyword.trim();
            countSearch(kw, page);
            List<Program> list = new ArrayList<>();
            for (Program p : programs.values()) {
                if (!kw.isEmpty() && p.name.toLowerCase().contains(kw.toLowerCase())) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparing(this::updateDate).thenComparing(p -> p.id).reversed());
            return paged(obj("keyword", kw), list, page, pageRows, this::programJson);
        }

        Object searchCasts(String keyword, int page) {
            String kw = keyword.trim();
            countSearch(kw, page);
            List<Cast> list = new ArrayList<>();
            for (Cast c : casts.values()) {
                if (!kw.isEmpty() && c.title.toLowerCase().contains(kw.toLowerCase())) {
                    list.add(c);
                }
            }
            list.sort(Comparator.comparing((Cast c) -> c.airDate).thenComparing(c -> c.id).reversed());
            return paged(obj(), list, page, pageRows, this::castJson);
        }

        Object autoKeyword(String text) {
            String kw = text.trim().toLowerCase();
            Set<String> starts = new LinkedHashSet<>();
            Set<String> contains = new LinkedHashSet<>();
            List<String> words = new ArrayList<>();
            for (Program p : programs.values()) {
                words.add(p.name);
            }
            for (Cast c : casts.values()) {
                words.add(c.title);
            }
            for (String w : words) {
                if (kw.isEmpty()) {
                    break;
                } else if (w.toLowerCase().startsWith(kw)) {
                    starts.add(w);
                } else if (w.toLowerCase().contains(kw)) {
                    contains.add(w);
                }
            }
            starts.addAll(contains);
            List<Object> list = new ArrayList<>();
            for (String w : starts) {
                if (list.size() < 10) {
                    list.add(obj("AUTO_WORD", w));
                }
            }
            return obj("AUTOCOMP_DATA", list);
        }

        Object bestKeywords() {
            List<Map.Entry<String, Integer>> list = new ArrayList<>(searches.entrySet());
            list.sort(Comparator.comparingInt((Map.Entry<String, Integer> e) -> -e.getValue()));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : list.subList(0, Math.min(10, list.size()))) {
                out.add(e.getKey());
            }
            return obj("BESTKEYWORD", out);
        }

        Object castList(Map<String, String> q) {
            Program p = programs.get(q.getOrDefault("programId", ""));
            if (p == null) {
                return null;
            }
            String word = q.getOrDefault("searchWord", "").trim().toLowerCase();
            Set<Integer> days = new HashSet<>();
            for (String d : q.getOrDefault("weekno", "").split(",")) {
                if (!d.trim().isEmpty()) {
                    days.add(Integer.parseInt(d.trim()));
                }
            }
            String s = q.getOrDefault("sdate", "").trim();
            String e = q.getOrDefault("edate", "").trim();
            LocalDate from = s.isEmpty() ? LocalDate.MIN : LocalDate.parse(s, YMD);
            LocalDate to = e.isEmpty() ? LocalDate.MAX : LocalDate.parse(e, YMD);
            List<Cast> list = new ArrayList<>();
            for (Cast c : p.casts) {
                // Calendar.DAY_OF_WEEK: Sunday = 1 ... Saturday = 7
                int day = c.airDate.getDayOfWeek().getValue() % 7 + 1;
                if ((word.isEmpty() || c.title.toLowerCase().contains(word)) && (days.isEmpty() || days.contains(day))
                        && !c.airDate.isBefore(from) && !c.airDate.isAfter(to)) {
                    list.add(c);
                }
            }
            if (!"ASC".equalsIgnoreCase(q.getOrDefault("ordering", "DESC"))) {
                java.util.Collections.reverse(list);
            }
            Map<String, Object> m = obj("p_idx", p.id, "p_name", p.name, "introduce", p.introduce, "p_thumbnail", thumb(p),
                    "update_date", updateDate(p), "newicon", p.newIcon, "genre_name", genres.getOrDefault(p.genreId, ""));
            paged(m, list, pageOf(q.getOrDefault("page", "1")), pageRows, this::castJson);
            m.put("GOODHIT", p.likes);
            return m;
        }

        Object broadcast(String castId) {
            Cast c = casts.get(castId);
            if (c == null) {
                return null;
            }
            List<Cast> list = c.program.casts;
            int i = list.indexOf(c);
            return obj("reqCast", castJson(c), "prevCast", i > 0 ? castJson(list.get(i - 1)) : null,
                    "nextCast", i < list.size() - 1 ? castJson(list.get(i + 1)) : null);
        }

        Object like(String programId, String type) {
            Program p = programs.get(programId);
            if (p == null) {
                return null;
            }
            if ("P".equals(type)) {
                p.likes++;
            } else if ("M".equals(type)) {
                p.likes = Math.max(0, p.likes - 1);
            } else {
                return obj("RESULT", "N");
            }
            return obj("RESULT", "Y", "GOODHIT", p.likes);
        }

        String commentHtml(Comment c, boolean owner) {
            if ("Y".equals(c.secret) && !owner) {
                return "비밀 댓글입니다.";
            }
            String text = c.text;
            String prefix = "";
            int nick = text.indexOf("$$$");
            int body = text.indexOf("###SUDA###");
            if (nick > 0 && body > nick) {
                String writer = text.substring(0, nick);
                String name = memberNick.getOrDefault(writer, text.substring(nick + 3, body));
                prefix = "<font color=\"#1E88E5\">@" + escape(name) + "</font> ";
                text = text.substring(body + 10);
            }
            return prefix + escape(text).replace("\n", "<br>");
        }

        static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        Object commentList(Map<String, String> q) {
            String member = q.getOrDefault("member_idx", "");
            List<Comment> all = new ArrayList<>(comments.getOrDefault(q.getOrDefault("p_idx", ""), new ArrayList<>()));
            Comparator<Comment> order = Comparator.comparing((Comment c) -> c.regDate).thenComparingInt(c -> c.idx);
            all.sort("asc".equalsIgnoreCase(q.getOrDefault("reply_sort", "")) ? order : order.reversed());
            int page = pageOf(q.getOrDefault("page", "1"));
            int totalPage = Math.max(1, (all.size() + COMMENT_ROWS - 1) / COMMENT_ROWS);
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * COMMENT_ROWS; i < Math.min(all.size(), page * COMMENT_ROWS); i++) {
                Comment c = all.get(i);
                boolean owner = !member.isEmpty() && member.equals(c.memberIdx);
                list.add(obj("NICK_NAME", memberNick.getOrDefault(c.memberIdx, ""), "COMMENT", commentHtml(c, owner),
                        "REG_DATE", c.regDate.format(REG), "COM_IDX", String.valueOf(c.idx), "SECRET_MODE", c.secret,
                        "OWNER", owner ? "Y" : "N", "WRITER_IDX", c.memberIdx));
            }
            return obj("RESULT", "Y", "TOTAL_COUNT", String.valueOf(all.size()), "TOTAL_PAGE", String.valueOf(totalPage),
                    "PAGE", String.valueOf(page), "COMMENTLIST", list);
        }

        Object commentRegister(Map<String, String> q) {
            String pid = q.getOrDefault("p_idx", "");
            String member = q.getOrDefault("member_idx", "");
            String text = q.getOrDefault("COMMENT", "").trim();
            if (!programs.containsKey(pid)) {
                return obj("RESULT", "N", "MSG", "존재하지 않는 프로그램입니다.");
            }
            if (!memberNick.containsKey(member)) {
                return obj("RESULT", "N", "MSG", "닉네임을 먼저 등록해 주세요.");
            }
            if (text.isEmpty()) {
                return obj("RESULT", "N", "MSG", "댓글 내용을 입력해 주세요.");
            }
            Comment c = new Comment();
            c.idx = ++commentSeq;
            c.memberIdx = member;
            c.text = text;
            c.secret = "Y".equals(q.get("secret_mode")) ? "Y" : "N";
            c.regDate = LocalDateTime.now();
            comments.computeIfAbsent(pid, k -> new ArrayList<>()).add(c);
            return obj("RESULT", "Y", "MSG", "댓글이 등록되었습니다.");
        }

        Object commentDelete(Map<String, String> q) {
            List<Comment> list = comments.getOrDefault(q.getOrDefault("p_idx", ""), new ArrayList<>());
            String member = q.getOrDefault("member_idx", "");
            for (Comment c : list) {
                if (String.valueOf(c.idx).equals(q.getOrDefault("com_idx", "").trim())) {
                    if (member.isEmpty() || !member.equals(c.memberIdx)) {
                        return obj("RESULT", "N", "MSG", "본인이 쓴 댓글만 삭제할 수 있습니다.");
                    }
                    list.remove(c);
                    return obj("RESULT", "Y", "MSG", "댓글이 삭제되었습니다.");
                }
            }
            return obj("RESULT", "N", "MSG", "댓글을 찾을 수 없습니다.");
        }

        Object nickName(String device, String nick, String memberIdx) {
            String member = memberNick.containsKey(memberIdx) ? memberIdx : deviceMember.get(device);
            if (nick.isEmpty()) {
                return obj("RESULT", "N", "MSG", "닉네임을 입력해 주세요.", "MEMBER_IDX", member == null ? "" : member);
            }
            for (Map.Entry<String, String> e : memberNick.entrySet()) {
                if (e.getValue().equals(nick) && !e.getKey().equals(member)) {
                    return obj("RESULT", "N", "MSG", "이미 사용 중인 닉네임입니다.", "MEMBER_IDX", member == null ? "" : member);
                }
            }
            if (member == null) {
                member = String.valueOf(++memberSeq);
            }
            memberNick.put(member, nick);
            if (!device.isEmpty()) {
                deviceMember.put(device, member);
            }
            return obj("RESULT", "Y", "MSG", "닉네임이 등록되었습니다.", "MEMBER_IDX", member);
        }

        Object subscribe(String programId, String device, String type) {
            if (!programs.containsKey(programId) || device.isEmpty()) {
                return obj("RESULT", "N");
            }
            if ("I".equals(type)) {
                subscriptions.computeIfAbsent(device, k -> new java.util.TreeSet<>()).add(programId);
            } else if ("D".equals(type)) {
                Set<String> subs = subscriptions.get(device);
                if (subs != null) {
                    subs.remove(programId);
                }
            } else {
                return obj("RESULT", "N");
            }
            return ok();
        }

        Object favorites(String csv) {
            List<Object> list = new ArrayList<>();
            for (String id : csv.split(",")) {
                Program p = programs.get(id.trim());
                if (p != null && p.running()) {
                    list.add(obj(p.id, obj("airdate", updateDate(p), "icon", p.newIcon, "p_name", p.name, "p_thumbnail", thumb(p))));
                }
            }
            return obj("FAVORITES", list);
        }

        boolean expired(Coupon c) {
            return LocalDate.parse(c.endDate, DASHED).isBefore(LocalDate.now());
        }

        Map<String, Object> couponJson(Coupon c, String device) {
            Issue issue = issues.get(c.idx + "/" + device);
            return obj("COUPON_IDX", c.idx, "COUPON_NAME", c.name, "COUPON_CONTENT", c.content,
                    "COUPON_IMG", base + "img/coupon_" + c.idx + ".png", "END_DATE", c.endDate,
                    "ISSUE_IDX", issue == null ? 0 : issue.idx);
        }

        Object couponList(String device) {
            List<Object> list = new ArrayList<>();
            for (Coupon c : coupons.values()) {
                if (!expired(c)) {
                    list.add(couponJson(c, device));
                }
            }
            return obj("COUPON_LIST", list);
        }

        Object couponDetail(String device, String couponIdx) {
            Coupon c;
            try {
                c = coupons.get(Integer.parseInt(couponIdx));
            } catch (RuntimeException e) {
                c = null;
            }
            if (c == null || expired(c)) {
                return obj("RESULT", "N", "MSG", "종료된 쿠폰입니다.");
            }
            if (device.isEmpty()) {
                return obj("RESULT", "N", "MSG", "기기 정보를 확인할 수 없습니다.");
            }
            String key = c.idx + "/" + device;
            Issue issue = issues.get(key);
            if (issue == null) {
                int issued = 0;
                for (String k : issues.keySet()) {
                    issued += k.startsWith(c.idx + "/") ? 1 : 0;
                }
                if (issued >= c.limit) {
                    return obj("RESULT", "N", "MSG", "쿠폰이 모두 소진되었습니다.");
                }
                issue = new Issue();
                issue.idx = ++issueSeq;
                issue.number = String.format("%04d-%04d-%04d", random.nextInt(10000), random.nextInt(10000), issue.idx);
                issues.put(key, issue);
            }
            Map<String, Object> m = couponJson(c, device);
            m.put("RESULT", "Y");
            m.put("MSG", "");
            m.put("COUPON_NUM", issue.number);
            m.put("USE_INFO", c.useInfo);
            m.put("REG_URL", c.regUrl);
            return m;
        }

        Object noticeList() {
            List<String[]> sorted = new ArrayList<>(notices);
            sorted.sort(Comparator.comparingInt((String[] n) -> Integer.parseInt(n[1])));
            List<Object> list = new ArrayList<>();
            for (String[] n : sorted) {
                LocalDateTime at = LocalDate.now().minusDays(Integer.parseInt(n[1])).atTime(java.time.LocalTime.parse(n[2]));
                list.add(obj("IDX", Integer.parseInt(n[0]), "TITLE", n[3], "CONTENTS", n[4], "REGDATE", at.format(NOTICE),
                        "NEWICON", isNewNotice(n) ? "Y" : "N"));
            }
            return obj("RESULT", "Y", "NOTICELIST", list);
        }

        // ------------------------------------------------------------ debug

        /** state[?key=K] (all recorded state, or {key, value} of one counter), appinfo?field=value..., paging?rows=N, coupons (clears them), reset. */
        Object debug(String name, Map<String, String> q) {
            switch (name) {
                case "state":
                    if (q.containsKey("key")) {
                        return obj("key", q.get("key"), "value", counter(q.get("key")));
                    }
                    Map<String, Object> likes = new TreeMap<>();
                    Map<String, Object> commentCounts = new TreeMap<>();
                    for (Program p : programs.values()) {
                        likes.put(p.id, p.likes);
                        commentCounts.put(p.id, comments.getOrDefault(p.id, new ArrayList<>()).size());
                    }
                    Map<String, Object> issued = new TreeMap<>();
                    for (Map.Entry<String, Issue> e : issues.entrySet()) {
                        issued.put(e.getKey(), e.getValue().number);
                    }
                    return obj("counters", counters, "searches", searches, "likes", likes, "comments", commentCounts,
                            "subscriptions", subscriptions, "tokens", tokens, "members", memberNick,
                            "deviceMembers", deviceMember, "coupons", issued);
                case "appinfo":
                    appInfo.putAll(q);
                    return appInfo;
                case "paging":
                    pageRows = Integer.parseInt(q.getOrDefault("rows", String.valueOf(PAGE_ROWS)));
                    return obj("rows", pageRows);
                case "coupons":
                    coupons.clear(); // no current coupons until reset
                    return ok();
                case "reset":
                    pageRows = PAGE_ROWS;
                    counters.clear();
                    visitors.clear();
                    searches.clear();
                    subscriptions.clear();
                    tokens.clear();
                    memberNick.clear();
                    deviceMember.clear();
                    comments.clear();
                    issues.clear();
                    programs.clear();
                    casts.clear();
                    genres.clear();
                    banners.clear();
                    mainInfo.clear();
                    appInfo.clear();
                    coupons.clear();
                    notices.clear();
                    load();
                    return ok();
                default:
                    return null;
            }
        }
    }

    // ---------------------------------------------------------------- media

    static final class Media {
        private static final Map<Integer, byte[]> WAVS = new HashMap<>();
        private static final int[] PALETTE = {0x5C6BC0, 0x26A69A, 0xEF6C00, 0x8D6E63, 0xAB47BC, 0x42A5F5, 0x9CCC65, 0xEC407A};

        static final String PRIVACY = "<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>개인정보 처리방침</title></head><body>\n"
                + "<h1>개인정보 처리방침</h1>\n"
                + "<p>본 앱은 서비스 제공을 위해 아래의 정보를 수집·이용합니다.</p>\n"
                + "<h2>1. 수집하는 항목</h2><p>광고 식별자(기기 식별용), 푸시 알림 토큰, 댓글 작성 시 닉네임과 댓글 내용.</p>\n"
                + "<h2>2. 이용 목적</h2><p>새 에피소드 알림 발송, 댓글 서비스 제공, 쿠폰 발급, 이용 통계 작성.</p>\n"
                + "<h2>3. 보관 기간</h2><p>서비스 탈퇴 또는 앱 삭제 후 지체 없이 파기합니다.</p>\n"
                + "<h2>4. 문의</h2><p>앱의 설정 화면에 안내된 이메일로 문의해 주세요.</p>\n"
                + "</body></html>\n";

        /** 2.5 s, 8 kHz, mono, 16-bit PCM tone; the pitch differs per cast. */
        static synchronized byte[] wav(int castId) {
            byte[] cached = WAVS.get(castId);
            if (cached != null) {
                return cached;
            }
            int rate = 8000;
            int samples = rate * 5 / 2;
            double freq = 330 + (castId % 12) * 40;
            ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
            writeAscii(out, "RIFF");
            writeLe(out, 36 + samples * 2, 4);
            writeAscii(out, "WAVEfmt ");
            writeLe(out, 16, 4);
            writeLe(out, 1, 2);           // PCM
            writeLe(out, 1, 2);           // mono
            writeLe(out, rate, 4);
            writeLe(out, rate * 2, 4);    // byte rate
            writeLe(out, 2, 2);           // block align
            writeLe(out, 16, 2);          // bits per sample
            writeAscii(out, "data");
            writeLe(out, samples * 2, 4);
            for (int i = 0; i < samples; i++) {
                double fade = Math.min(1.0, Math.min(i, samples - i) / 400.0);
                writeLe(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 9000 * fade), 2);
            }
            byte[] data = out.toByteArray();
            WAVS.put(castId, data);
            return data;
        }

        /** A solid-colour PNG; the colour follows the name so images tell apart. */
        static byte[] png(String name, int width, int height) {
            int rgb = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
            byte[] raw = new byte[height * (1 + width * 3)];
            for (int y = 0, i = 0; y < height; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < width; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeBe(ihdr, width);
            writeBe(ihdr, height);
            ihdr.writeBytes(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            writeBe(out, data.length);
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            out.writeBytes(t);
            out.writeBytes(data);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            writeBe(out, (int) crc.getValue());
        }

        private static void writeBe(ByteArrayOutputStream out, int v) {
            out.write(v >>> 24);
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
        }

        private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
            for (int i = 0; i < bytes; i++) {
                out.write(v >>> (8 * i));
            }
        }

        private static void writeAscii(ByteArrayOutputStream out, String s) {
            out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
        }
    }
}

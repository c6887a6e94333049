package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

/** Stand-in for the study portal: its /api/mobile API, /video files and /h5 pages, seeded from data.json, state in memory. */
public class PortalServer {
    private static final List<String> SIGNED = Arrays.asList("loginout", "getuserinfo", "getcoursedetail",
            "uploadtimenode", "syncuserstudydata", "getusercourseinfolist", "adddiscuss", "addmessage",
            "getexamlist", "getexam", "updateuserexam");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, List<JsonObject>> t = new HashMap<>();
    private final Map<String, String> signUser = new HashMap<>();
    private final Map<String, String> live = new HashMap<>();
    private final Map<String, Prog> prog = new HashMap<>();
    private final Map<String, Integer> best = new HashMap<>();
    private final HttpServer server;
    private long clock;

    static class Prog {
        int loc, pct;
        long seq;
        String last = "";
        Map<String, String[]> nodes = new HashMap<>();
    }

    static class Fail extends RuntimeException {
        final String type;

        Fail(String type, String msg) {
            super(msg);
            this.type = type;
        }
    }

    private PortalServer(int port) throws IOException {
        JsonObject d = JsonParser.parseReader(new InputStreamReader(
                PortalServer.class.getResourceAsStream("/portal/data.json"), "UTF-8")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            JsonArray k = e.getValue().getAsJsonObject().getAsJsonArray("k");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement v : e.getValue().getAsJsonObject().getAsJsonArray("v")) {
                JsonObject o = new JsonObject();
                for (int i = 0; i < k.size(); i++) o.add(k.get(i).getAsString(), v.getAsJsonArray().get(i));
                rows.add(o);
            }
            t.put(e.getKey(), rows);
        }
        for (JsonObject p : t.get("progress")) uploadTime(s(p, "UserName"), s(p, "CourseId"), p.get("LastLocation").getAsInt());
        // Binds the loopback address only, so unlike a deployed portal it serves clients on the
        // same machine alone.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "portal");
            th.setDaemon(true);
            return th;
        }));
    }

    public static PortalServer start(int port) throws IOException {
        PortalServer p = new PortalServer(port);
        p.server.start();
        return p;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PortalServer p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("portal on http://127.0.0.1:" + p.getPort());
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/video/")) {
            video(x, name);
        } else if (path.startsWith("/h5/")) {
            send(x, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes("UTF-8"));
        } else if (path.startsWith("/api/mobile/")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            InputStream in = x.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            String body = bo.toString("UTF-8").trim();
            Map<String, String> q = new HashMap<>();
            form(q, x.getRequestURI().getRawQuery());
            if (!body.startsWith("{")) form(q, body);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Type", "1");
            r.put("Message", "成功");
            synchronized (this) {
                try {
                    r.put("Data", api(name.toLowerCase(Locale.ROOT), q, body, x.getRequestHeaders().getFirst("ASPXAUTH")));
                } catch (Fail f) {
                    r.put("Type", f.type);
                    r.put("Message", f.getMessage());
                } catch (RuntimeException e) {
                    r.put("Type", "0");
                    r.put("Message", "请求有误: " + e);
                }
            }
            r.putIfAbsent("Data", null);
            send(x, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes("UTF-8"));
        } else {
            send(x, 404, "text/plain", new byte[0]);
        }
    }

    private static void form(Map<String, String> q, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private void video(HttpExchange x, String name) throws IOException {
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        long size = -1;
        for (JsonObject n : t.get("nodes")) if (s(n, "NodeId").equals(id)) id = s(n, "CourseId");
        for (JsonObject c : t.get("courses")) if (s(c, "CourseId").equals(id) && c.get("Size").getAsLong() > 0) size = c.get("Size").getAsLong();
        if (size < 0) {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        long from = 0, to = size - 1;
        String range = x.getRequestHeaders().getFirst("Range");
        x.getResponseHeaders().set("Content-Type", "video/mp4");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] ft = range.substring(6).split("-", -1);
            from = Long.parseLong(ft[0].trim());
            if (!ft[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(ft[1].trim()));
            if (from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(x, 416, "video/mp4", new byte[0]);
                return;
            }
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            x.sendResponseHeaders(206, to - from + 1);
        } else {
            x.sendResponseHeaders(200, size);
        }
        try (OutputStream out = x.getResponseBody()) {
            byte[] buf = new byte[8192];
            for (long p = from; p <= to; ) {
                int n = (int) Math.min(buf.length, to - p + 1);
                // The body is bytes generated from their offset, not a stored video file; only the
                // length matches the course's Size.
                for (int i = 0; i < n; i++) buf[i] = (byte) ((p + i) % 251);
                out.write(buf, 0, n);
                p += n;
                try {
                    Thread.sleep(4); // about 2 MB/s, like a real link, so that a download can be paused midway
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private Object api(String m, Map<String, String> q, String body, String sign) {
        String user = sign != null && sign.equals(live.get(signUser.get(sign))) ? signUser.get(sign) : null;
        if (user == null && SIGNED.contains(m)) throw new Fail("401", "登录已失效，请重新登录");
        String base = "http://127.0.0.1:" + getPort();
        Map<String, Object> r = new LinkedHashMap<>();
        List<JsonObject> out = new ArrayList<>();
        switch (m) {
            case "validateuser":
                for (JsonObject u : t.get("users")) {
                    if (s(u, "UserName").equals(q.get("UserName")) && s(u, "Password").equals(q.get("Password"))) {
                        String nsign = UUID.randomUUID().toString().replace("-", "");
                        signUser.put(nsign, s(u, "UserName"));
                        live.put(s(u, "UserName"), nsign);
                        r.put("Sign", nsign);
                        r.putAll(userInfo(s(u, "UserName")));
                        return r;
                    }
                }
                throw new Fail("0", "用户名或密码错误");
            case "checkloginstatus":
                if (!signUser.containsKey(sign)) throw new Fail("401", "未登录");
                r.put("OnlineFlag", user != null);
                return r;
            case "loginout":
                live.remove(user);
                return null;
            case "getuserinfo":
                return userInfo(user);
            case "getlink":
                for (JsonObject b : t.get("banners")) {
                    JsonObject o = b.deepCopy();
                    if (s(o, "Url").startsWith("/")) o.addProperty("Url", base + s(o, "Url"));
                    out.add(o);
                }
                return page(out, q.get("Page"), q.get("Rows")).get("List");
            case "getchannelinfolist":
                return t.get("channels");
            case "getcourseinfolist":
                String ch = q.containsKey("ChannelId") ? q.get("ChannelId") : "0";
                for (JsonObject c : t.get("courses")) {
                    if ((ch.equals("0") || ch.equals("-3") || under(c.get("ChannelId").getAsInt(), Integer.parseInt(ch)))
                            && has(c, "CourseName", q.get("Keyword")) && has(c, "TeacherName", q.get("TeacherName")))
                        out.add(course(c, user, base));
                }
                sort(out, q.get("Sort"), q.get("Order"));
                return page(out, q.get("Page"), q.get("Rows"));
            case "getcoursedetail":
                JsonObject c = course(find("courses", "CourseId", q.get("Id")), user, base);
                Prog p = prog.get(user + "/" + q.get("Id"));
                JsonArray nodes = new JsonArray();
                for (JsonObject n : t.get("nodes")) {
                    if (!s(n, "CourseId").equals(q.get("Id"))) continue;
                    String[] ts = p == null || !p.nodes.containsKey(s(n, "NodeId")) ? new String[]{"0", "N"} : p.nodes.get(s(n, "NodeId"));
                    JsonObject o = new JsonObject();
                    o.add("NodeId", n.get("NodeId"));
                    o.add("NodeName", n.get("NodeName"));
                    o.addProperty("Mp4", base + "/video/" + s(n, "NodeId") + ".mp4");
                    o.addProperty("Time", ts[0]);
                    o.addProperty("Status", ts[1]);
                    nodes.add(o);
                }
                c.add("NodeList", nodes);
                return c;
            case "uploadtimenode":
                String tn = q.get("TimeNode");
                if (tn == null || !tn.matches("\\d\\d[0-5]\\d[0-5]\\d")) throw new Fail("0", "TimeNode格式错误");
                uploadTime(user, q.get("CourseId"), Integer.parseInt(tn.substring(0, 2)) * 3600
                        + Integer.parseInt(tn.substring(2, 4)) * 60 + Integer.parseInt(tn.substring(4)));
                return null;
            case "syncuserstudydata":
                JsonObject b = JsonParser.parseString(body).getAsJsonObject();
                String cid = b.get("courseId").getAsString();
                find("courses", "CourseId", cid);
                Prog sp = prog(user, cid);
                for (JsonElement e : b.getAsJsonArray("Data")) {
                    JsonObject n = e.getAsJsonObject();
                    String[] was = sp.nodes.get(s(n, "NodeId")); // a node once "C" stays "C"
                    sp.nodes.put(s(n, "NodeId"), new String[]{s(n, "Time"), was != null && "C".equals(was[1]) ? "C" : s(n, "Status")});
                    sp.last = s(n, "NodeId");
                }
                int all = 0, done = 0;
                for (JsonObject n : t.get("nodes")) {
                    if (!s(n, "CourseId").equals(cid)) continue;
                    all++;
                    String[] ts = sp.nodes.get(s(n, "NodeId"));
                    if (ts != null && "C".equals(ts[1])) done++;
                }
                sp.pct = Math.max(sp.pct, all == 0 ? 0 : done * 100 / all);
                return null;
            case "getmessagecenter":
                return page(sorted(filter("messages", "Title", q.get("Keyword"))), q.get("Page"), q.get("Rows"));
            case "getbookinfolist":
                return page(filter("books", "BookName", q.get("Keyword")), q.get("page"), q.get("pageCount"));
            case "getarticleinfolist":
                return page(sorted(filter("articles", "Title", null)), q.get("Page"), q.get("Rows"));
            case "getrankinfolist":
                if (!"3".equals(q.get("RankType"))) throw new Fail("0", "不支持的排行类型");
                Map<String, BigDecimal> units = new LinkedHashMap<>();
                for (JsonObject u : t.get("users")) {
                    BigDecimal sum = units.containsKey(s(u, "GroupName")) ? units.get(s(u, "GroupName")) : BigDecimal.ZERO;
                    units.put(s(u, "GroupName"), sum.add(credit(s(u, "UserName"))));
                }
                for (Map.Entry<String, BigDecimal> e : units.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("GroupName", e.getKey());
                    o.addProperty("TotalCredit", e.getValue().stripTrailingZeros().toPlainString());
                    out.add(o);
                }
                sort(out, "TotalCredit", "desc");
                r.put("List", out.subList(0, Math.min(out.size(), q.containsKey("TotalCount") ? Integer.parseInt(q.get("TotalCount")) : out.size())));
                return r;
            case "getusercourseinfolist":
                final Map<JsonObject, Long> seq = new HashMap<>();
                for (JsonObject co : t.get("courses")) {
                    Prog up = prog.get(user + "/" + s(co, "CourseId"));
                    if (up == null) continue;
                    JsonObject o = course(co, user, base);
                    seq.put(o, up.seq);
                    out.add(o);
                }
                out.sort((a, z) -> Long.compare(seq.get(z), seq.get(a)));
                return page(out, q.get("Page"), q.get("Rows"));
            case "discusslist":
                for (JsonObject o : t.get("comments")) if (s(o, "CourseId").equals(q.get("CourseId"))) out.add(o);
                return page(sorted(out), q.get("Page"), q.get("Rows"));
            case "adddiscuss":
                find("courses", "CourseId", q.get("CourseId"));
                Float.parseFloat(q.get("Score"));
                add("comments", notEmpty(q.get("Content")), "CourseId", q.get("CourseId"), "UserName", user, "Score", q.get("Score"));
                return null;
            case "addmessage":
                add("feedback", notEmpty(q.get("Content")), "UserName", user);
                return null;
            case "getexamlist":
                for (JsonObject e : t.get("exams")) {
                    JsonObject o = e.deepCopy();
                    Integer bs = best.get(user + "/" + s(e, "ExamId"));
                    o.addProperty("BestScore", bs == null ? "" : "" + bs);
                    out.add(o);
                }
                r.put("List", out);
                return r;
            case "getexam":
                JsonObject ex = find("exams", "ExamId", q.get("ExamId"));
                r.put("ExamId", s(ex, "ExamId"));
                r.put("ExamName", s(ex, "ExamName"));
                for (JsonObject o : t.get("questions")) {
                    if (!s(o, "ExamId").equals(s(ex, "ExamId"))) continue;
                    JsonObject qo = o.deepCopy();
                    qo.remove("Key");
                    out.add(qo);
                }
                r.put("List", out);
                return r;
            case "updateuserexam":
                JsonObject exam = find("exams", "ExamId", q.get("ExamId"));
                Map<String, String> ans = new HashMap<>();
                for (JsonElement e : JsonParser.parseString(q.get("Answers")).getAsJsonArray())
                    ans.put(s(e.getAsJsonObject(), "QuestionId"), s(e.getAsJsonObject(), "Answer"));
                int total = 0, right = 0;
                for (JsonObject o : t.get("questions")) {
                    if (!s(o, "ExamId").equals(s(exam, "ExamId"))) continue;
                    total++;
                    if (ans.containsKey(s(o, "QuestionId")) && letters(ans.get(s(o, "QuestionId"))).equals(letters(s(o, "Key")))) right++;
                }
                int score = total == 0 ? 0 : Math.round(100f * right / total);
                String key = user + "/" + s(exam, "ExamId");
                if (!best.containsKey(key) || best.get(key) < score) best.put(key, score);
                r.put("Score", score);
                r.put("Pass", score >= Integer.parseInt(s(exam, "PassScore")));
                return r;
            default:
                throw new Fail("0", "未知接口 " + m);
        }
    }

    private static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    private static boolean has(JsonObject o, String k, String part) {
        return part == null || s(o, k).contains(part);
    }

    private static String letters(String a) {
        char[] cs = a.toUpperCase(Locale.ROOT).replaceAll("[^A-D]", "").toCharArray();
        Arrays.sort(cs);
        return new String(cs);
    }

    private static String notEmpty(String v) {
        if (v == null || v.trim().isEmpty()) throw new Fail("0", "内容不能为空");
        return v;
    }

    private void add(String table, String content, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        o.addProperty("Content", content);
        o.addProperty("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (!t.containsKey(table)) t.put(table, new ArrayList<JsonObject>());
        t.get(table).add(o);
    }

    private JsonObject find(String table, String k, String v) {
        for (JsonObject o : t.get(table)) if (s(o, k).equals(v)) return o;
        throw new Fail("0", "不存在: " + v);
    }

    private List<JsonObject> filter(String table, String k, String part) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t.get(table)) if (has(o, k, part)) out.add(o);
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> l) {
        sort(l, "CreateDate", "desc");
        return l;
    }

    private static void sort(List<JsonObject> l, final String k, String order) {
        if (k == null || k.isEmpty()) return;
        final int dir = "desc".equalsIgnoreCase(order) ? -1 : 1;
        l.sort((a, b) -> {
            String x = a.has(k) ? s(a, k) : "", y = b.has(k) ? s(b, k) : "";
            try {
                return dir * new BigDecimal(x).compareTo(new BigDecimal(y));
            } catch (NumberFormatException e) {
                return dir * x.compareTo(y);
            }
        });
    }

    private static Map<String, Object> page(List<JsonObject> l, String page, String rows) {
        int p = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        int n = rows == null || rows.isEmpty() ? l.size() : Integer.parseInt(rows);
        int from = Math.min(l.size(), Math.max(0, (p - 1) * n));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("List", l.subList(from, Math.min(l.size(), from + n)));
        r.put("Total", l.size());
        return r;
    }

    private boolean under(int id, int ancestor) {
        while (id != 0) {
            if (id == ancestor) return true;
            id = find("channels", "ChannelId", "" + id).get("ParentId").getAsInt();
        }
        return false;
    }

    private Prog prog(String user, String courseId) {
        Prog p = prog.get(user + "/" + courseId);
        if (p == null) prog.put(user + "/" + courseId, p = new Prog());
        p.seq = ++clock;
        return p;
    }

    private void uploadTime(String user, String courseId, int secs) {
        int dur = Integer.parseInt(s(find("courses", "CourseId", courseId), "Duration")) * 60;
        Prog p = prog(user, courseId);
        p.loc = secs; // the latest position resumes; BrowseScore never goes down
        p.pct = Math.max(p.pct, Math.min(100, secs * 100 / dur));
    }

    private JsonObject course(JsonObject c, String user, String base) {
        JsonObject o = c.deepCopy();
        String id = s(c, "CourseId");
        o.remove("Size");
        o.add("ChannelName", find("channels", "ChannelId", s(c, "ChannelId")).get("ChannelName"));
        o.addProperty("OnlineUrl", base + ("h5".equals(s(c, "CourseType")) ? "/h5/" + id + ".html" : "/video/" + id + ".mp4"));
        Prog p = prog.get(user + "/" + id);
        o.addProperty("BrowseScore", (p == null ? 0 : p.pct) + "%");
        o.addProperty("LastLocation", "" + (p == null ? 0 : p.loc));
        o.addProperty("LastNodeId", p == null || "".equals(p.last) ? null : p.last);
        float sum = 0;
        int n = 0;
        for (JsonObject d : t.get("comments")) {
            if (!s(d, "CourseId").equals(id)) continue;
            sum += Float.parseFloat(s(d, "Score"));
            n++;
        }
        o.addProperty("AvgScore", n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / n));
        return o;
    }

    private BigDecimal credit(String user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject c : t.get("courses")) {
            Prog p = prog.get(user + "/" + s(c, "CourseId"));
            if (p != null && p.pct >= 100) sum = sum.add(new BigDecimal(s(c, "Credit")));
        }
        return sum;
    }

    private Map<String, Object> userInfo(String user) {
        BigDecimal mine = credit(user);
        int rank = 1;
        for (JsonObject u : t.get("users")) if (credit(s(u, "UserName")).compareTo(mine) > 0) rank++;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("UserName", user);
        r.put("TotalCredit", mine.stripTrailingZeros().toPlainString());
        r.put("ScoreRank", "" + rank);
        r.put("GroupName", s(find("users", "UserName", user), "GroupName"));
        return r;
    }
}

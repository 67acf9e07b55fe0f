/*
 * Stand-in for the school's server (the 19 URLs of ApiConfig): an HTTP server on the JDK's
 * com.sun.net.httpserver. Its data is loaded at start from school.json beside this file (path
 * relative to the project root) and changed by the requests. Pictures /img/<name>.png are small
 * solid PNGs made at request time. Start: java -cp <classes>:<gson.jar> school.SchoolServer [port]
 */
package school;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SchoolServer {
    public static final String DATA = "stubs/servers/school/school.json";
    /** Pending applications answered per checkList page. */
    public static final int CHECK_PAGE = 3;
    private static final int[] COLORS = {0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342,
            0xFDD835, 0xFB8C00, 0x6D4C41, 0x546E7A, 0xD81B60, 0x5E35B1, 0x1E88E5, 0x43A047, 0xF4511E};

    private final HttpServer http;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private String host = "localhost:8088";

    public SchoolServer(int port) throws IOException {
        this(port, DATA);
    }

    public SchoolServer(int port, String dataPath) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (same shape as school.json); lock on it while reading from another thread. */
    public JsonObject getData() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        new SchoolServer(port);
        System.out.println("school server on port " + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("img/")) {
                out = png(path);
                type = "image/png";
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject q = params(ex.getRequestURI().getRawQuery(), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                JsonObject answer;
                synchronized (data) {
                    if (ex.getRequestHeaders().getFirst("Host") != null) {
                        host = ex.getRequestHeaders().getFirst("Host");
                    }
                    answer = answer(path, q);
                }
                if (answer == null) {
                    code = 404;
                    answer = fail("未知请求");
                }
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = gson.toJson(fail("服务器错误 " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Form fields (query and x-www-form-urlencoded body) as strings, or the JSON body as it is. */
    private static JsonObject params(String query, String body, String contentType) throws Exception {
        String b = body.trim();
        if ((contentType != null && contentType.contains("json")) || b.startsWith("{")) {
            return b.isEmpty() ? new JsonObject() : JsonParser.parseString(b).getAsJsonObject();
        }
        JsonObject q = new JsonObject();
        for (String part : ((query == null ? "" : query) + "&" + b).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            q.addProperty(k, v);
        }
        return q;
    }

    private JsonObject answer(String path, JsonObject q) {
        switch (path) {
            case "login": return login(q);
            case "classes": return classes(q);
            case "parentByClass": return parentByClass(q);
            case "parentExpire": return parentExpire(q);
            case "order": return order(q);
            case "parentAction": return parentAction(q);
            case "changeClass": return changeClass(q);
            case "checkList": return checkList(q);
            case "setCheck": return setCheck(q);
            case "findParent": return findParent(q);
            case "addClass": return addClass(q);
            case "delClass": return delClass(q);
            case "classSetup": return classSetup(q);
            case "saveClassSetup": return saveClassSetup(q);
            case "copyTimes": return copyTimes(q);
            case "schoolCamera": return schoolCamera(q);
            case "historyList": return historyList(q);
            case "getSchool": return getSchool(q);
            case "setSchool": return setSchool(q);
            default: return null;
        }
    }

    // ---- the requests ----

    private JsonObject login(JsonObject q) {
        JsonObject s = school();
        if (!s.get("user").getAsString().equals(str(q, "user"))
                || !s.get("pwd").getAsString().equalsIgnoreCase(str(q, "pwd"))) {
            return fail("账号或密码错误");
        }
        JsonObject a = ok("登录成功");
        a.addProperty("ver", s.get("ver").getAsInt());
        a.addProperty("checkNum", pendingCount());
        a.addProperty("schoolId", schoolId());
        a.addProperty("schoolName", s.get("schoolName").getAsString());
        a.addProperty("schoolStatue", s.get("schoolStatue").getAsInt());
        return a;
    }

    private JsonObject classes(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("classes")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("classId").getAsLong();
            int count = 0;
            for (JsonElement p : arr("parents")) {
                JsonObject po = p.getAsJsonObject();
                if (po.get("classId").getAsLong() == id && po.get("status").getAsInt() != 0) count++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("classId", id);
            o.addProperty("className", c.get("className").getAsString());
            o.addProperty("schoolId", schoolId());
            o.addProperty("parentNum", count);
            o.addProperty("sxtNum", c.getAsJsonArray("cameras").size());
            list.add(o);
        }
        JsonObject a = ok(null);
        a.addProperty("checkNum", pendingCount());
        a.add("classes", list);
        return a;
    }

    /** The members of a class (enabled and disabled; pending applications are not members yet). */
    private JsonObject parentByClass(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return failList("parentList", "学校不存在");
        long classId = num(q, "classId");
        if (findClass(classId) == null) return failList("parentList", "班级不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("parents")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("classId").getAsLong() == classId && p.get("status").getAsInt() != 0) list.add(parentOut(p));
        }
        JsonObject a = ok(null);
        a.add("parentList", list);
        return a;
    }

    private JsonObject parentExpire(JsonObject q) {
        JsonObject p = findParent(num(q, "parentId"));
        if (num(q, "schoolId") != schoolId() || p == null) return fail("家长不存在");
        JsonObject a = ok(null);
        a.addProperty("expireTime", p.get("expireTime").getAsString());
        return a;
    }

    /** Payment orders of a parent, page 1 first, pageSize each. */
    private JsonObject order(JsonObject q) {
        JsonObject p = findParent(num(q, "parentId"));
        if (num(q, "schoolId") != schoolId() || p == null) return failList("orderList", "家长不存在");
        long page = Math.max(1, num(q, "page"));
        long size = num(q, "pageSize") > 0 ? num(q, "pageSize") : 10;
        JsonArray orders = p.getAsJsonArray("orders");
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i < page * size && i < orders.size(); i++) {
            list.add(orders.get((int) i).deepCopy());
        }
        JsonObject a = ok(null);
        a.add("orderList", list);
        return a;
    }

    /** action 0: the parents leave (removed), 1: enabled (status 1), 2: disabled (status 2). */
    private JsonObject parentAction(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        long action = num(q, "action");
        if (action < 0 || action > 2) return fail("未知操作");
        JsonArray ids = q.has("parentList") ? q.getAsJsonArray("parentList") : new JsonArray();
        if (ids.size() == 0) return fail("请先选择家长");
        for (JsonElement id : ids) {
            if (findParent(id.getAsLong()) == null) return fail("家长不存在");
        }
        for (JsonElement id : ids) {
            JsonObject p = findParent(id.getAsLong());
            if (action == 0) {
                remove(arr("parents"), p);
            } else {
                p.addProperty("status", action);
            }
        }
        return ok("操作成功");
    }

    private JsonObject changeClass(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        long classId = num(q, "classId");
        if (findClass(classId) == null) return fail("班级不存在");
        JsonArray ids = q.has("parentList") ? q.getAsJsonArray("parentList") : new JsonArray();
        if (ids.size() == 0) return fail("请先选择家长");
        for (JsonElement id : ids) {
            if (findParent(id.getAsLong()) == null) return fail("家长不存在");
        }
        for (JsonElement id : ids) {
            findParent(id.getAsLong()).addProperty("classId", classId);
        }
        return ok("调班成功");
    }

    /** Pending applications (status 0) by parentId, CHECK_PAGE at a time after nextParentId. */
    private JsonObject checkList(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return failList("parentList", "学校不存在");
        long after = q.has("nextParentId") ? num(q, "nextParentId") : -1;
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("parents")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("status").getAsInt() == 0 && p.get("parentId").getAsLong() > after
                    && list.size() < CHECK_PAGE) {
                list.add(parentOut(p));
            }
        }
        JsonObject a = ok(null);
        a.add("parentList", list);
        return a;
    }

    /** checkStatus 1: agreed, the parent joins the class enabled; 0: refused, the application goes. */
    private JsonObject setCheck(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        long status = num(q, "checkStatus");
        if (status != 0 && status != 1) return fail("参数错误");
        JsonArray items = q.has("checkList") ? q.getAsJsonArray("checkList") : new JsonArray();
        if (items.size() == 0) return fail("请先选择家长");
        for (JsonElement e : items) {
            JsonObject p = findParent(num(e.getAsJsonObject(), "parentId"));
            if (p == null || p.get("status").getAsInt() != 0) return fail("申请不存在");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = findParent(num(item, "parentId"));
            if (status == 1) {
                p.addProperty("status", 1);
                if (findClass(num(item, "classId")) != null) p.addProperty("classId", num(item, "classId"));
            } else {
                remove(arr("parents"), p);
            }
        }
        return ok("提交成功");
    }

    /** Parents whose child name, relation, nick name or mobile holds the text. */
    private JsonObject findParent(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return failList("parentList", "学校不存在");
        String text = str(q, "text").trim();
        if (text.isEmpty()) return failList("parentList", "请先输入要搜索的内容");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("parents")) {
            JsonObject p = e.getAsJsonObject();
            for (String k : new String[]{"childName", "relation", "nick", "mobile"}) {
                if (p.has(k) && p.get(k).getAsString().contains(text)) {
                    list.add(parentOut(p));
                    break;
                }
            }
        }
        JsonObject a = ok(null);
        a.add("parentList", list);
        return a;
    }

    /** Access rule in flag (or joinRule with classPwd for the password rule): 0 any, 1 password, 2 review. */
    private JsonObject addClass(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        String name = str(q, "className");
        long rule = q.has("joinRule") ? num(q, "joinRule") : num(q, "flag");
        String pwd = str(q, "classPwd");
        if (name.length() < 2) return fail("不能少于2位");
        if (rule < 0 || rule > 2) return fail("参数错误");
        for (JsonElement e : arr("classes")) {
            if (e.getAsJsonObject().get("className").getAsString().equals(name)) return fail("班级已存在");
        }
        if (rule == 1 && (pwd.length() < 6 || pwd.length() > 15)) return fail("密码6-15之间");
        long id = 1;
        for (JsonElement e : arr("classes")) id = Math.max(id, e.getAsJsonObject().get("classId").getAsLong() + 1);
        JsonObject c = new JsonObject();
        c.addProperty("classId", id);
        c.addProperty("className", name);
        c.addProperty("flag", String.valueOf(rule));
        c.addProperty("pwd", rule == 1 ? pwd : "");
        c.add("cameras", new JsonArray());
        JsonObject times = new JsonObject();
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            times.add(day, new JsonArray());
        }
        c.add("openTimes", times);
        arr("classes").add(c);
        JsonObject a = ok("添加班级成功");
        a.addProperty("classId", id);
        return a;
    }

    /** The class goes, and its parents with it. */
    private JsonObject delClass(JsonObject q) {
        JsonObject c = findClass(num(q, "classId"));
        if (c == null) return fail("班级不存在");
        remove(arr("classes"), c);
        for (Iterator<JsonElement> it = arr("parents").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("classId").getAsLong() == c.get("classId").getAsLong()) it.remove();
        }
        return ok("删除成功");
    }

    /** {state, cameraList: {cameraList: [cameras, openTimes as JSON text], flag, pwd}}. */
    private JsonObject classSetup(JsonObject q) {
        JsonObject c = findClass(num(q, "classId"));
        if (c == null) return fail("班级不存在");
        JsonArray cams = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("cameras")) {
            JsonObject cam = cameraOut(findCamera(id.getAsString()));
            cam.addProperty("openTimes", c.get("openTimes").toString());
            cams.add(cam);
        }
        JsonObject setup = new JsonObject();
        setup.add("cameraList", cams);
        setup.addProperty("flag", c.get("flag").getAsString());
        setup.addProperty("pwd", c.get("pwd").getAsString());
        JsonObject a = ok(null);
        a.add("cameraList", setup);
        return a;
    }

    /** {classId, className, flag, pwd?, cameraList: [{cameraId, openTimes}]}; a null cameraId is no camera. */
    private JsonObject saveClassSetup(JsonObject q) {
        JsonObject c = findClass(num(q, "classId"));
        if (c == null) return fail("班级不存在");
        String flag = str(q, "flag");
        if (!flag.equals("0") && !flag.equals("1") && !flag.equals("2")) return fail("参数错误");
        String pwd = q.has("pwd") ? str(q, "pwd") : c.get("pwd").getAsString();
        if (flag.equals("1") && pwd.isEmpty()) return fail("请设置班级密码");
        JsonArray ids = new JsonArray();
        JsonObject times = null;
        JsonArray list = q.has("cameraList") ? q.getAsJsonArray("cameraList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject cam = e.getAsJsonObject();
            if (times == null) times = schedule(str(cam, "openTimes"));
            String id = str(cam, "cameraId");
            if (id.isEmpty()) continue;
            if (findCamera(id) == null) return fail("摄像头不存在");
            ids.add(id);
        }
        if (!str(q, "className").isEmpty()) c.addProperty("className", str(q, "className"));
        c.addProperty("flag", flag);
        c.addProperty("pwd", flag.equals("1") ? pwd : "");
        c.add("cameras", ids);
        if (times != null) c.add("openTimes", times);
        return ok("保存成功");
    }

    /** {openTimes: JSON text, classIds: [...]}: the week schedule copied to each class. */
    private JsonObject copyTimes(JsonObject q) {
        JsonObject times = schedule(str(q, "openTimes"));
        if (times == null) return fail("时间表为空");
        JsonArray ids = q.has("classIds") ? q.getAsJsonArray("classIds") : new JsonArray();
        if (ids.size() == 0) return fail("请选择要同步的班级");
        for (JsonElement id : ids) {
            if (findClass(id.getAsLong()) == null) return fail("班级不存在");
        }
        for (JsonElement id : ids) {
            findClass(id.getAsLong()).add("openTimes", times.deepCopy());
        }
        return ok("同步成功");
    }

    private JsonObject schoolCamera(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return failList("cameraList", "学校不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("cameras")) list.add(cameraOut(e.getAsJsonObject()));
        JsonObject a = ok(null);
        a.add("cameraList", list);
        return a;
    }

    /** Who watched the camera: {parentName, parentPic, time}. */
    private JsonObject historyList(JsonObject q) {
        String id = str(q, "cameraId");
        if (findCamera(id) == null) return failList("parentList", "摄像头不存在");
        JsonArray list = new JsonArray();
        JsonArray watched = data.getAsJsonObject("watched").getAsJsonArray(id);
        for (JsonElement e : watched == null ? new JsonArray() : watched) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("parentPic", pic(o.get("parentPic").getAsString()));
            list.add(o);
        }
        JsonObject a = ok(null);
        a.add("parentList", list);
        return a;
    }

    /** schoolName, mobile, user and pwd (the md5 hex the login checks). */
    private JsonObject getSchool(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        JsonObject a = ok(null);
        for (String k : new String[]{"schoolName", "mobile", "user", "pwd"}) a.add(k, school().get(k));
        return a;
    }

    /** One of schoolName, mobile (11 digits), user (4+), pwd (plain text, 4+, kept as its md5). */
    private JsonObject setSchool(JsonObject q) {
        if (num(q, "schoolId") != schoolId()) return fail("学校不存在");
        JsonObject s = school();
        if (q.has("schoolName")) {
            if (str(q, "schoolName").trim().isEmpty()) return fail("输入不能为空");
            s.addProperty("schoolName", str(q, "schoolName"));
        } else if (q.has("mobile")) {
            if (!str(q, "mobile").matches("1\\d{10}")) return fail("电话号码不正确");
            s.addProperty("mobile", str(q, "mobile"));
        } else if (q.has("user")) {
            if (str(q, "user").length() < 4) return fail("账号不能少于4位");
            s.addProperty("user", str(q, "user"));
        } else if (q.has("pwd")) {
            if (str(q, "pwd").length() < 4) return fail("不能少于4位");
            s.addProperty("pwd", md5(str(q, "pwd")));
        } else {
            return fail("参数错误");
        }
        return ok("设置成功");
    }

    // ---- data helpers ----

    private JsonObject school() {
        return data.getAsJsonObject("school");
    }

    private long schoolId() {
        return school().get("schoolId").getAsLong();
    }

    private JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    private int pendingCount() {
        int n = 0;
        for (JsonElement e : arr("parents")) {
            if (e.getAsJsonObject().get("status").getAsInt() == 0) n++;
        }
        return n;
    }

    private JsonObject findByKey(String list, String key, String value) {
        for (JsonElement e : arr(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findClass(long classId) {
        return findByKey("classes", "classId", String.valueOf(classId));
    }

    private JsonObject findParent(long parentId) {
        return findByKey("parents", "parentId", String.valueOf(parentId));
    }

    private JsonObject findCamera(String cameraId) {
        return findByKey("cameras", "cameraId", cameraId);
    }

    private static void remove(JsonArray list, JsonObject item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                list.remove(i);
                return;
            }
        }
    }

    /** A parent as the app's Parent bean reads it. */
    private JsonObject parentOut(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"parentId", "classId", "childName", "relation", "nick", "mobile", "status"}) {
            o.add(k, p.get(k));
        }
        o.addProperty("schoolId", schoolId());
        JsonObject c = findClass(p.get("classId").getAsLong());
        if (c != null) o.addProperty("className", c.get("className").getAsString());
        o.addProperty("picUrl", pic(p.get("picUrl").getAsString()));
        return o;
    }

    private static JsonObject cameraOut(JsonObject cam) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"cameraId", "cameraName", "transIp", "transPort"}) o.add(k, cam.get(k));
        return o;
    }

    /** The week schedule from its JSON text, or null when it is not one. */
    private static JsonObject schedule(String text) {
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            return o.has("monday") ? o : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A picture URL on this server, as the client reached it. */
    private String pic(String path) {
        return "http://" + host + "/" + path;
    }

    private static JsonObject ok(String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("state", 1);
        if (msg != null) a.addProperty("msg", msg);
        return a;
    }

    private static JsonObject fail(String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("state", 0);
        a.addProperty("msg", msg);
        return a;
    }

    /** A refusal that still carries an empty list, for callers that read the list without the state. */
    private static JsonObject failList(String key, String msg) {
        JsonObject a = fail(msg);
        a.add(key, new JsonArray());
        return a;
    }

    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject q, String key) {
        try {
            return Long.parseLong(str(q, key).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- pictures: a solid 48x48 PNG, its colour picked by the number in the name ----

    static byte[] png(String name) throws IOException {
        String digits = name.replaceAll("\\D", "");
        int n = digits.isEmpty() ? Math.abs(name.hashCode()) : Integer.parseInt(digits.substring(0, Math.min(6, digits.length())));
        int rgb = COLORS[n % COLORS.length];
        int w = 48;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

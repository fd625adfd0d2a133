// Stand-in for the app's own energy/substation cloud server (and the vendor host's version, trace and
// error-log calls, the energy-system login, the prepayment login and the Lechange video cloud's
// channel lists and records). Keeps its data in one JSON file
// (stubs/server/data.json) and writes changes back to it. Start: java server.StandInServer <port> [dataFile]
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    static final String JSON_TYPE = "application/json;charset=utf-8";
    static final String ROOT = "/SubstationWEBV2/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataFile;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    /** token -> {userId, address} */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** phone -> {code, expiry millis} */
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> energyTokens = new ConcurrentHashMap<>();
    private final Map<String, String> lastPtz = new ConcurrentHashMap<>();

    /** Thrown by handlers to answer a non-200 envelope. */
    static class Reply extends RuntimeException {
        final JSONObject body;
        Reply(JSONObject body) { super(body.getString("code"), null, false, false); this.body = body; }
    }

    /** One request: path parts, merged query/form/JSON params, uploaded files, language. */
    class Req {
        HttpExchange ex;
        String address;   // host without port + path before /SubstationWEBV2
        String hostPort;  // Host header
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JSONObject jsonBody;
        boolean en;

        String param(String k) { return p.get(k); }
        String need(String k) {
            String v = p.get(k);
            if (v == null || v.trim().isEmpty()) throw new Reply(fail("300", "缺少参数 " + k, "Missing parameter " + k, this));
            return v.trim();
        }
        String t(String zh, String enText) { return en ? enText : zh; }
    }

    private StandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        // The server binds to the loopback address only, so it accepts no connections from other
        // machines on the network, unlike a deployed cloud server.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        StandInServer s = new StandInServer(port, dataFile);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseAddress() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (login or visitor registration), or null. */
    public String lastSmsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File f = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        StandInServer s = start(port, f);
        System.out.println("Stand-in server on " + s.baseAddress() + " data " + f.getAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = ex.getRequestURI().getPath();
            Object out;
            int i = path.indexOf(ROOT);
            try {
                synchronized (data) {
                    if (i >= 0) {
                        out = route(r, path.substring(i + ROOT.length()));
                    } else if (path.endsWith("/api/login")) {
                        out = energyLogin(r);
                    } else if (path.endsWith("/basic/prepayment/auth_user/ems_login")) {
                        out = prepayLogin(r);
                    } else if (path.startsWith("/lechange/")) {
                        out = lechange(r, path.substring("/lechange/".length()));
                    } else {
                        serveFile(ex, path);
                        return;
                    }
                }
            } catch (Reply rep) {
                out = rep.body;
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                JSONObject d = new JSONObject();
                d.put("stackTrace", sw.toString());
                out = env("5000", r.t("服务器异常", "Server exception"), d);
            }
            if (out == null) {
                send(ex, 404, "text/plain;charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, JSON_TYPE, JSON.toJSONString(out, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object route(Req r, String rest) throws Exception {
        switch (rest) {
            case "user/login": return login(r);
            case "main/getIpLoginInfo": return ipLoginInfo(r);
            case "main/messageService": return sendLoginSms(r);
            case "main/sendVisitSMSValid": return sendVisitSms(r);
            case "main/insertVisitorreg": return insertVisitor(r);
            case "main/uploadExceptionLog": return exceptionLog(r);
            case "sys/getAndroidVersion": return androidVersion(r);
            case "sys/getAppUpdate": return appUpdate(r);
            case "sys/insertTrack": return insertTrack(r);
        }
        String prefix = config().getJSONObject("webAPIInfo").getString("fVersion") + "/";
        if (!rest.startsWith(prefix)) return null;
        String name = rest.substring(prefix.length());
        JSONObject user = auth(r);
        switch (name) {
            case "getAppBasicConfig": return appBasicConfig(r);
            case "getRootMenu": return rootMenu(r);
            case "getUnConfirmedEventsNum": return unconfirmed(user);
            case "getUnreadWarningMessage": return unread(user);
            case "getSelectMenuChildren": return menuChildren(r, "fMenuid", "menus");
            case "getSubinfoVoByPid": return menuChildren(r, "pid", "menuList");
            case "getUserInfo": return userInfo(r, user);
            case "updateUserInfo": return updateAvatar(r, user);
            case "modifyUserPwd": return modifyPwd(r, user, "password");
            case "modifyUserSePwd": return modifyPwd(r, user, "secondPassword");
            case "getSubstationListByUser": return stationList(r, user);
            case "getSubinfoVoNew": return stationInfo(r, user);
            case "getYsProperty": return ysProperty(r, user);
            case "updateYsToken": return updateYsToken(r, user);
            case "getVideoInfoList": return videoList(r, user);
            case "getHKVideoList": return ok(station(r, user).getJSONArray("rtsp"));
            case "getHKCameraList": return hkCameras(r, user);
            case "callPostApiGetPreviewURLS": return cameraUrl(r, user, "1".equals(r.param("streamType")) ? "subStreamUrl" : "previewUrl");
            case "callPostApiGetTalkURLS": return cameraUrl(r, user, "talkUrl");
            case "callPostApiPtzsControl": return ptz(r, user);
            case "callPostApiGetPlaybackURLS": return playback(r, user);
            case "getLcVideoConfig": return ok(station(r, user).getJSONObject("lechange"));
            case "insertUserLog": return userLog(r, user, "login");
            case "logout": return userLog(r, user, "logout");
            case "editUserInfo": return editUserInfo(r, user);
            case "insertFeedback": return feedback(r, user);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- address and login

    private JSONObject config() { return data.getJSONObject("config"); }

    /** Login settings of an address "host[/path]": exact, then host only, then "default". */
    private JSONObject addressInfo(String address) {
        JSONObject all = data.getJSONObject("addresses");
        String a = address.toLowerCase();
        if (all.containsKey(a)) return all.getJSONObject(a);
        int slash = a.indexOf('/');
        if (slash > 0 && all.containsKey(a.substring(0, slash))) return all.getJSONObject(a.substring(0, slash));
        return all.getJSONObject("default");
    }

    private boolean aes(String address) { return "true".equals(addressInfo(address).getString("indexencryptAll")); }

    /** "host[:port][/path]" -> "host[/path]" */
    static String addressKey(String hostPortPath) {
        String s = hostPortPath.trim();
        if (s.contains("://")) s = s.substring(s.indexOf("://") + 3);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        int slash = s.indexOf('/');
        String host = slash < 0 ? s : s.substring(0, slash);
        String path = slash < 0 ? "" : s.substring(slash);
        int colon = host.lastIndexOf(':');
        if (colon > 0 && !host.endsWith("]")) host = host.substring(0, colon);
        return host + path;
    }

    private Object ipLoginInfo(Req r) {
        JSONObject a = addressInfo(addressKey(r.need("ipRe")));
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        for (String k : new String[]{"indexencryptAll", "loginType", "imgURL", "appIndexSets"}) d.put(k, a.get(k));
        d.put("minio", minio(r, a));
        return ok(d);
    }

    /** The address's file server; where its data names none, this server, which serves the uploaded files. */
    private String minio(Req r, JSONObject address) {
        String m = address.getString("minio");
        return m == null || m.isEmpty() ? "http://" + r.hostPort : m;
    }

    private Object login(Req r) {
        boolean aes = aes(r.address);
        JSONObject user;
        if (r.param("verifyKey") != null) {
            String phone = r.need("verifyKey");
            String code = r.need("verifyCode");
            if (aes) code = decrypt(code);
            String[] sent = smsCodes.get(phone);
            if (code == null || sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
                JSONObject d = new JSONObject();
                d.put("message", r.t("验证码错误或已过期", "Wrong or expired verification code"));
                return env("2043", "", d);
            }
            smsCodes.remove(phone);
            user = find("users", "fUserphone", phone);
            if (user == null) throw new Reply(fail("301", "该手机号未绑定用户", "No user with this phone number", r));
        } else {
            String name = r.need("fLoginname");
            String pass = r.need("fPassword");
            if (aes) pass = decrypt(pass);
            user = find("users", "fLoginname", name);
            if (user == null || pass == null || !matches(user, "password", pass)) {
                throw new Reply(fail("301", "用户名或密码错误", "Wrong user name or password", r));
            }
        }
        String token = newToken();
        sessions.put(token, new String[]{user.getString("fUserid"), r.address});
        JSONObject c = config();
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("authorization", token);
        d.put("userId", user.getString("fUserid"));
        d.put("username", user.getString("fUsername"));
        for (String k : new String[]{"fProjectname", "fCoaccountNo", "fConame"}) d.put(k, user.getString(k));
        d.put("minio", minio(r, addressInfo(r.address)));
        d.put("webAPIInfo", c.get("webAPIInfo"));
        for (String k : new String[]{"versionURL", "versionURL2", "versionURL3", "baidu_ak", "weather_key", "settingJson"}) d.put(k, c.get(k));
        d.put("trajectory", c.get("trajectoryConfig"));
        d.put("taskSignIn", user.getBoolean("taskSignIn"));
        d.put("messagePushInfo", c.get("messPushConfig"));
        String self = "http://" + r.hostPort;
        if (user.getJSONObject("energy") != null) {
            JSONObject e = new JSONObject(new LinkedHashMap<>());
            e.put("dns", self);
            e.put("accountNum", user.getJSONObject("energy").getString("accountNum"));
            e.put("password", user.getJSONObject("energy").getString("password"));
            JSONObject party = new JSONObject();
            party.put("energy", e);
            d.put("partyUserInfo", party);
        }
        if (user.getString("prepayAccount") != null) {
            JSONObject pre = new JSONObject(new LinkedHashMap<>());
            pre.put("DNS", self);
            pre.put("Account", user.getString("prepayAccount"));
            JSONObject third = new JSONObject();
            third.put("prepay", pre);
            d.put("thirdPartyUserInfos", third);
        }
        return ok(d);
    }

    private Object sendLoginSms(Req r) {
        String phone = r.need("phone");
        if (find("users", "fUserphone", phone) == null) {
            throw new Reply(fail("301", "该手机号未绑定用户", "No user with this phone number", r));
        }
        sms(phone);
        JSONObject d = new JSONObject();
        d.put("message", r.t("验证码已发送", "Verification code sent"));
        return env("2042", "", d);
    }

    private Object sendVisitSms(Req r) {
        sms(r.need("visitorPhone"));
        return env("200", r.t("验证码已发送", "Verification code sent"), null);
    }

    private Object insertVisitor(Req r) {
        String phone = r.need("fPhone");
        String company = r.need("fCompany");
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(r.param("smsCode")) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            JSONObject d = new JSONObject();
            d.put("stackTrace", "verification code mismatch for " + phone);
            return env("5000", r.t("验证码错误或已过期", "Wrong or expired verification code"), d);
        }
        smsCodes.remove(phone);
        JSONObject v = new JSONObject(new LinkedHashMap<>());
        v.put("fCompany", company);
        v.put("fPhone", phone);
        v.put("projectType", r.param("projectType"));
        v.put("time", now());
        data.getJSONArray("visitors").add(v);
        if (find("users", "fLoginname", phone) == null) {
            JSONObject u = new JSONObject(new LinkedHashMap<>());
            u.put("fUserid", String.valueOf(nextUserId()));
            u.put("fLoginname", phone);
            u.put("password", "000000");
            u.put("fUsername", phone);
            u.put("fUserphone", phone);
            u.put("fUseremail", "");
            u.put("fApppicturename", "");
            u.put("fConame", company);
            u.put("taskSignIn", true);
            u.put("stations", new JSONArray());
            data.getJSONArray("users").add(u);
        }
        save();
        return env("200", r.t("注册成功", "Registered"), null);
    }

    private void sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        long valid = config().getLongValue("smsValidMinutes") * 60000L;
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + (valid > 0 ? valid : 300000L))});
        // No text message is sent, as a real SMS gateway would send one. The six-digit code only
        // goes to standard output and into smsCodes, where lastSmsCode reads it back. It stays
        // valid for smsValidMinutes from the config, or five minutes when that value is missing or
        // not positive.
        System.out.println("SMS to " + phone + ": " + code);
    }

    private int nextUserId() {
        int max = 0;
        for (Object o : data.getJSONArray("users")) {
            try { max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("fUserid"))); } catch (NumberFormatException ignored) { }
        }
        return max + 1;
    }

    private JSONObject auth(Req r) {
        String token = r.ex.getRequestHeaders().getFirst("Authorization");
        String[] s = token == null ? null : sessions.get(token.trim());
        JSONObject user = s == null ? null : find("users", "fUserid", s[0]);
        if (user == null) throw new Reply(fail("401", "登录已过期，请重新登录", "Login expired, please log in again", r));
        r.address = s[1];
        return user;
    }

    private Object energyLogin(Req r) {
        JSONObject b = r.jsonBody == null ? new JSONObject() : r.jsonBody;
        JSONObject res = new JSONObject();
        for (Object o : data.getJSONArray("users")) {
            JSONObject e = ((JSONObject) o).getJSONObject("energy");
            if (e != null && e.getString("accountNum").equals(b.getString("name")) && e.getString("password").equals(b.getString("password"))) {
                String t = newToken();
                energyTokens.put(t, e.getString("accountNum"));
                res.put("token", t);
                return res;
            }
        }
        res.put("msg", "用户名或密码错误");
        return res;
    }

    private Object prepayLogin(Req r) {
        JSONObject res = new JSONObject();
        String[] s = r.param("token") == null ? null : sessions.get(r.param("token"));
        JSONObject user = s == null ? null : find("users", "fUserid", s[0]);
        if (user == null) {
            res.put("success", "0");
            res.put("errorMsg", "登录已过期");
        } else if (user.getString("prepayAccount") == null || !user.getString("prepayAccount").equals(r.param("account"))) {
            res.put("success", "0");
            res.put("errorMsg", "预付费账号不存在");
        } else {
            res.put("success", "1");
            res.put("account", r.param("account"));
        }
        return res;
    }

    // ---------------------------------------------------------------- config and menus

    private Object appBasicConfig(Req r) {
        JSONObject c = config();
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        for (String k : new String[]{"messPushConfig", "webAPIInfo", "trajectoryConfig", "versionURL", "versionURL2", "versionURL3", "versionURL4", "iconUrl"}) d.put(k, c.get(k));
        d.put("newToken", "");
        d.put("rootMenu", rootMenus(r));
        return ok(d);
    }

    private Object rootMenu(Req r) {
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("rootMenu", rootMenus(r));
        d.put("iconUrl", config().get("iconUrl"));
        return ok(d);
    }

    private JSONArray rootMenus(Req r) {
        String pt = r.param("projectType") == null ? "0" : r.param("projectType").trim();
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONArray("menus")) {
            JSONObject m = (JSONObject) o;
            JSONArray types = m.getJSONArray("projectTypes");
            if (types == null || types.contains(Integer.valueOf(pt))) out.add(localize(m, r.en));
        }
        return out;
    }

    private Object menuChildren(Req r, String idParam, String key) {
        int id = Integer.parseInt(r.need(idParam));
        JSONObject m = findMenu(data.getJSONArray("menus"), id);
        if (m == null) throw new Reply(fail("300", "菜单不存在", "No such menu", r));
        JSONArray list = new JSONArray();
        for (Object o : m.getJSONArray("nodes")) list.add(localize((JSONObject) o, r.en));
        JSONObject d = new JSONObject();
        d.put(key, list);
        return ok(d);
    }

    private static JSONObject findMenu(JSONArray menus, int id) {
        if (menus == null) return null;
        for (Object o : menus) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("fMenuid") == id) return m;
            JSONObject f = findMenu(m.getJSONArray("nodes"), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Copy of a menu (or info item) with names in the asked language; nodes are localized too. */
    private static JSONObject localize(JSONObject m, boolean en) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (Map.Entry<String, Object> e : m.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("EN") || k.equals("projectTypes")) continue;
            Object v = e.getValue();
            if (en && m.containsKey(k + "EN")) v = m.get(k + "EN");
            if (v instanceof JSONArray && k.equals("nodes")) {
                JSONArray a = new JSONArray();
                for (Object n : (JSONArray) v) a.add(localize((JSONObject) n, en));
                v = a;
            }
            o.put(k, v);
        }
        return o;
    }

    // ---------------------------------------------------------------- user

    private Object userInfo(Req r, JSONObject user) {
        String id = r.param("fUserid");
        JSONObject u = id == null || id.isEmpty() ? user : find("users", "fUserid", id);
        if (u == null) throw new Reply(fail("300", "用户不存在", "No such user", r));
        JSONObject info = new JSONObject(new LinkedHashMap<>());
        for (String k : new String[]{"fUserid", "fLoginname", "fUsername", "fUserphone", "fUseremail", "fApppicturename", "fConame"}) info.put(k, u.getString(k));
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("userIconUrl", config().getString("userIconUrl"));
        d.put("userInfo", info);
        return ok(d);
    }

    private JSONObject targetUser(Req r, JSONObject user) {
        String id = r.param("fUserid");
        if (id != null && !id.isEmpty() && !id.equals(user.getString("fUserid"))) {
            throw new Reply(fail("300", "只能修改本人信息", "You can only edit your own data", r));
        }
        return user;
    }

    private Object updateAvatar(Req r, JSONObject user) throws IOException {
        JSONObject u = targetUser(r, user);
        byte[] img = r.files.get("file");
        if (img == null || img.length == 0) throw new Reply(fail("300", "未收到图片", "No picture received", r));
        String name = u.getString("fUserid") + "_" + System.currentTimeMillis() + ".png";
        File dir = uploadDir();
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), img);
        u.put("fApppicturename", name);
        save();
        return ok(null);
    }

    private File uploadDir() {
        File base = dataFile.getAbsoluteFile().getParentFile();
        return new File(base, config().getString("userIconUrl"));
    }

    private Object modifyPwd(Req r, JSONObject user, String field) {
        String oldPwd = r.need("oldPwd");
        String newPwd = r.need("newPwd");
        if (aes(r.address)) {
            oldPwd = decrypt(oldPwd);
            newPwd = decrypt(newPwd);
            if (oldPwd == null || !matches(user, field, oldPwd)) throw new Reply(fail("302", "原密码错误", "Wrong old password", r));
            if (newPwd == null || newPwd.isEmpty()) throw new Reply(fail("300", "新密码无效", "Invalid new password", r));
            user.put(field, newPwd);
            user.remove(field + "Md5");
        } else {
            String stored = user.getString(field) != null ? md5(user.getString(field)) : user.getString(field + "Md5");
            if (stored == null || !stored.equalsIgnoreCase(oldPwd)) throw new Reply(fail("302", "原密码错误", "Wrong old password", r));
            user.remove(field);
            user.put(field + "Md5", newPwd.toLowerCase());
        }
        save();
        return env("200", r.t("修改成功", "Changed"), null);
    }

    /** Stored password is plain text, or only its MD5 after a change made through an MD5 address. */
    private static boolean matches(JSONObject user, String field, String plain) {
        if (user.getString(field) != null) return user.getString(field).equals(plain);
        String h = user.getString(field + "Md5");
        return h != null && h.equalsIgnoreCase(md5(plain));
    }

    private Object editUserInfo(Req r, JSONObject user) {
        JSONObject u = targetUser(r, user);
        int n = 0;
        for (String k : new String[]{"fUsername", "fUserphone", "fUseremail"}) {
            String v = r.param(k);
            if (v != null) {
                if (v.trim().isEmpty()) throw new Reply(fail("300", "内容不能为空", "Value must not be empty", r));
                u.put(k, v.trim());
                n++;
            }
        }
        if (n == 0) throw new Reply(fail("300", "没有要修改的内容", "Nothing to change", r));
        save();
        return env("200", r.t("修改成功", "Saved"), null);
    }

    private Object feedback(Req r, JSONObject user) {
        JSONObject f = new JSONObject(new LinkedHashMap<>());
        f.put("fUserid", user.getString("fUserid"));
        f.put("fMessage", r.need("fMessage"));
        f.put("time", now());
        data.getJSONArray("feedback").add(f);
        save();
        return env("200", r.t("提交成功", "Submitted"), null);
    }

    private Object userLog(Req r, JSONObject user, String type) {
        JSONObject l = new JSONObject(new LinkedHashMap<>());
        l.put("fUserid", user.getString("fUserid"));
        l.put("type", type);
        for (String k : new String[]{"deviceType", "userIp", "userAddress"}) l.put(k, r.param(k));
        l.put("time", now());
        data.getJSONArray("userLogs").add(l);
        save();
        if (type.equals("logout")) sessions.remove(r.ex.getRequestHeaders().getFirst("Authorization").trim());
        return ok(null);
    }

    // ---------------------------------------------------------------- badges

    private Object unconfirmed(JSONObject user) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Object o : data.getJSONArray("events")) {
            JSONObject e = (JSONObject) o;
            if (!e.getBooleanValue("confirmed") && user.getJSONArray("stations").contains(e.getString("fSubid"))) {
                counts.merge(e.getInteger("fMessinfotypeid"), 1, Integer::sum);
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            JSONObject x = new JSONObject(new LinkedHashMap<>());
            x.put("fMessinfotypeid", c.getKey());
            x.put("unConfirmNum", c.getValue());
            a.add(x);
        }
        JSONObject d = new JSONObject();
        d.put("unConfirmedEventsNum", a);
        return ok(d);
    }

    private Object unread(JSONObject user) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Object o : data.getJSONArray("events")) {
            JSONObject e = (JSONObject) o;
            if (!e.getBooleanValue("read") && e.getIntValue("fMessinfotypeid") != 1 && user.getJSONArray("stations").contains(e.getString("fSubid"))) {
                counts.merge(e.getInteger("fMessinfotypeid"), 1, Integer::sum);
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            JSONObject x = new JSONObject(new LinkedHashMap<>());
            x.put("fMessinfotypeid", c.getKey());
            x.put("count", c.getValue());
            a.add(x);
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- stations and video

    private Object stationList(Req r, JSONObject user) {
        String type = r.param("type");
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("stations")) {
            JSONObject s = (JSONObject) o;
            if (!user.getJSONArray("stations").contains(s.getString("fSubid"))) continue;
            if (type != null && !type.trim().isEmpty() && !type.trim().equals(s.getString("type"))) continue;
            JSONObject x = new JSONObject(new LinkedHashMap<>());
            for (String k : new String[]{"fSubid", "fSubname", "fAddress", "fConame", "firstWord", "allWord", "type"}) x.put(k, s.get(k));
            list.add(x);
        }
        JSONObject d = new JSONObject();
        d.put("list", list);
        return ok(d);
    }

    /** The station named by fSubid, if the user may see it. */
    private JSONObject station(Req r, JSONObject user) {
        String id = r.need("fSubid");
        JSONObject s = find("stations", "fSubid", id);
        if (s == null || !user.getJSONArray("stations").contains(id)) throw new Reply(fail("300", "站点不存在或无权限", "No such station or no permission", r));
        return s;
    }

    private Object stationInfo(Req r, JSONObject user) {
        JSONObject s = station(r, user);
        JSONObject pm = findMenu(data.getJSONArray("menus"), Integer.parseInt(r.need("pid")));
        JSONArray functions = new JSONArray();
        if (pm != null) for (Object o : pm.getJSONArray("nodes")) functions.add(localize((JSONObject) o, r.en));
        JSONArray info = new JSONArray();
        for (Object o : s.getJSONArray("arrayMap")) info.add(localize((JSONObject) o, r.en));
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("versionURL", config().getString("versionURL"));
        d.put("baseInfo", s.getJSONObject("baseInfo"));
        d.put("arrayMap", info);
        d.put("functions", functions);
        return ok(d);
    }

    private Object ysProperty(Req r, JSONObject user) {
        JSONObject ys = station(r, user).getJSONObject("ys");
        if (ys == null) return env("471", r.t("未配置萤石账号", "No EZVIZ account configured"), null);
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("expireTime", ys.getLongValue("expireTime"));
        d.put("ysAppKey", ys.getString("ysAppKey"));
        d.put("ysAppSecret", ys.getString("ysAppSecret"));
        return ok(d);
    }

    private Object updateYsToken(Req r, JSONObject user) {
        JSONObject s = station(r, user);
        JSONObject ys = s.getJSONObject("ys");
        if (ys == null) throw new Reply(fail("300", "未配置萤石账号", "No EZVIZ account configured", r));
        ys.put("ysToken", r.need("token"));
        ys.put("expireTime", Long.parseLong(r.need("expireTime")));
        save();
        return ok(null);
    }

    private Object videoList(Req r, JSONObject user) {
        JSONObject s = station(r, user);
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("VideoinfoList", s.getJSONArray("videos"));
        JSONObject p = new JSONObject(new LinkedHashMap<>());
        JSONObject ys = s.getJSONObject("ys");
        p.put("ysToken", ys == null ? null : ys.getString("ysToken"));
        p.put("ysAppKey", ys == null ? null : ys.getString("ysAppKey"));
        d.put("platformSetList", p);
        return ok(d);
    }

    private Object hkCameras(Req r, JSONObject user) {
        JSONArray a = new JSONArray();
        for (Object o : station(r, user).getJSONArray("hkCameras")) {
            JSONObject c = (JSONObject) o;
            JSONObject x = new JSONObject(new LinkedHashMap<>());
            x.put("fCameraindexcode", c.getString("fCameraindexcode"));
            x.put("fCameraname", c.getString("fCameraname"));
            a.add(x);
        }
        return ok(a);
    }

    private JSONObject camera(Req r, JSONObject user) {
        String code = r.need("cameraIndexCode");
        for (Object o : data.getJSONArray("stations")) {
            JSONObject s = (JSONObject) o;
            if (!user.getJSONArray("stations").contains(s.getString("fSubid")) || s.getJSONArray("hkCameras") == null) continue;
            for (Object c : s.getJSONArray("hkCameras")) {
                if (code.equals(((JSONObject) c).getString("fCameraindexcode"))) return (JSONObject) c;
            }
        }
        throw new Reply(fail("300", "监控点不存在", "No such camera", r));
    }

    private Object cameraUrl(Req r, JSONObject user, String key) {
        JSONObject d = new JSONObject();
        d.put("url", camera(r, user).getString(key));
        return ok(d);
    }

    private Object ptz(Req r, JSONObject user) {
        JSONObject c = camera(r, user);
        int action = Integer.parseInt(r.need("action"));
        // No command reaches a camera, so no lens moves as it would on a real video platform. Only
        // the last action, command and speed for each camera index code are kept in lastPtz.
        // Success is answered for any command text.
        lastPtz.put(c.getString("fCameraindexcode"), action + " " + r.need("command") + " " + r.param("speed"));
        return ok(null);
    }

    /** Clips of the camera's daily recording schedule that fall in [beginTime, endTime]. */
    private Object playback(Req r, JSONObject user) {
        // No stored recordings stand behind these clips. A real recorder lists only what it
        // actually saved, but here every day in the range gets the same schedule slots, cut to the
        // range, whether or not the camera recorded. The url only joins playbackUrl with the start
        // time.
        JSONObject c = camera(r, user);
        LocalDateTime from = LocalDateTime.parse(r.need("beginTime"), TIME);
        LocalDateTime to = LocalDateTime.parse(r.need("endTime"), TIME);
        ZoneId zone = ZoneId.systemDefault();
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
        JSONArray list = new JSONArray();
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (Object o : c.getJSONArray("recordSchedule")) {
                JSONArray slot = (JSONArray) o;
                LocalDateTime b = LocalDateTime.of(day, java.time.LocalTime.parse(slot.getString(0)));
                LocalDateTime e = LocalDateTime.of(day, java.time.LocalTime.parse(slot.getString(1)));
                if (e.isBefore(from) || b.isAfter(to)) continue;
                if (b.isBefore(from)) b = from;
                if (e.isAfter(to)) e = to;
                JSONObject clip = new JSONObject(new LinkedHashMap<>());
                clip.put("beginTime", OffsetDateTime.of(b, zone.getRules().getOffset(b)).format(iso));
                clip.put("endTime", OffsetDateTime.of(e, zone.getRules().getOffset(e)).format(iso));
                list.add(clip);
            }
        }
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("url", list.isEmpty() ? null : c.getString("playbackUrl") + "?start=" + from.format(TIME).replace(' ', 'T'));
        d.put("list", list);
        return ok(d);
    }

    // ---------------------------------------------------------------- vendor host

    private Object androidVersion(Req r) {
        JSONObject rec = find("appVersions", "fId", r.param("fId"));
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        if (rec != null && compareVersions(rec.getString("fVersion"), r.param("version")) > 0) {
            o.put("update", "Yes");
            for (String k : new String[]{"fVersion", "fUpdatelog", "fTargetsize", "fConstraints"}) o.put(k, rec.getString(k));
            String url = rec.getString("fAppurl");
            o.put("fAppurl", url.startsWith("http") ? url : "http://" + r.hostPort + "/" + url);
        } else {
            o.put("update", "No");
        }
        return o;
    }

    private Object appUpdate(Req r) {
        JSONObject rec = find("appVersions", "fId", r.param("fId"));
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("fVersion", rec == null ? null : rec.getString("fVersion"));
        d.put("update", rec != null && compareVersions(rec.getString("fVersion"), r.param("version")) > 0);
        return ok(d);
    }

    /** Dotted numeric compare; a missing or unparsable part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(x, i), num(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String[] p, int i) {
        if (i >= p.length) return 0;
        String d = p[i].replaceAll("\\D.*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private Object insertTrack(Req r) {
        JSONObject t = new JSONObject(new LinkedHashMap<>());
        for (String k : new String[]{"fProjectip", "fProjectname", "fTrackstarttime", "fTrackendtime", "fTasknumber", "tjGetherInterval",
                "tjPackInterval", "fUserid", "fUsername", "fCoaccountno", "fConame"}) t.put(k, r.param(k));
        t.put("received", now());
        data.getJSONArray("traces").add(t);
        save();
        return ok(null);
    }

    private Object exceptionLog(Req r) {
        JSONObject l = new JSONObject(new LinkedHashMap<>());
        l.put("ip", r.param("ip"));
        l.put("exceptionMessage", r.param("exceptionMessage"));
        l.put("time", now());
        data.getJSONArray("exceptionLogs").add(l);
        save();
        return ok(null);
    }

    /** The Lechange cloud: an account's (app id + token) channel lists, or one channel's local records. Code "0" is success. */
    private Object lechange(Req r, String list) {
        JSONObject account = find("lechangeCloud", "accessToken", r.param("token"));
        if (account == null || !account.getString("appId").equals(r.param("appId"))) return env("TK1002", "token invalid", null);
        if (!list.equals("records")) return account.containsKey(list) ? env("0", "", account.getJSONArray(list)) : null;
        for (String l : new String[]{"channels", "shared", "beAuth"}) {
            for (Object o : account.getJSONArray(l)) {
                if (((JSONObject) o).getString("uuid").equals(r.param("uuid"))) return env("0", "", ((JSONObject) o).getJSONArray("records"));
            }
        }
        return env("DV1002", "channel not found", null);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject find(String list, String key, String value) {
        if (value == null) return null;
        for (Object o : data.getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    static JSONObject env(String code, String msg, Object d) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", d);
        return o;
    }

    static JSONObject ok(Object d) { return env("200", "", d); }

    static JSONObject fail(String code, String zh, String en, Req r) { return env(code, r.t(zh, en), null); }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    /** AES/CBC/PKCS5Padding with the app's fixed key and IV, Base64 text; null if it doesn't decrypt. */
    static String decrypt(String b64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("substationkey016".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("substationiv0016".getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        try {
            File tmp = new File(dataFile.getAbsoluteFile().getParentFile(), dataFile.getName() + ".tmp");
            Files.write(tmp.toPath(), JSON.toJSONString(data, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue)
                    .getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + dataFile, e);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.hostPort = host == null ? "127.0.0.1:" + port() : host;
        String path = ex.getRequestURI().getPath();
        int i = path.indexOf(ROOT);
        r.address = addressKey(r.hostPort + (i > 0 ? path.substring(0, i) : ""));
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            multipart(body, type, r);
        } else if (type.contains("json") && body.length > 0) {
            r.jsonBody = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : r.jsonBody.entrySet()) r.p.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String lang = ex.getRequestHeaders().getFirst("response-lang");
        r.en = "1".equals(r.p.get("english")) || (r.p.get("english") == null && "english".equalsIgnoreCase(lang));
        return r;
    }

    private static void form(String s, Map<String, String> out) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** GET of an uploaded avatar under the user-icon folder, or of the update package a version names. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        for (Object o : data.getJSONArray("appVersions")) {
            JSONObject v = (JSONObject) o;
            if (path.equals("/" + v.getString("fAppurl"))) {
                send(ex, 200, "application/vnd.android.package-archive", updatePackage(v.getString("fVersion")));
                return;
            }
        }
        String prefix = "/" + config().getString("userIconUrl") + "/";
        String name = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        File f = new File(uploadDir(), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain;charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
        }
    }

    /** A small zip archive (an apk is one) naming the version it stands for. */
    private static byte[] updatePackage(String version) throws IOException {
        // The archive holds no manifest or compiled code, so, unlike a real update package,
        // Android cannot install it. It only gives the download something to fetch.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}

// Stand-in for the app's own back end (member service, SMS codes, MQTT-proxy device binding, version service and APK,
// file servlet, protocol pages), on the JDK's HttpServer, bound to 127.0.0.1 only. Every path is served as the app names it.
package com.kingold.community.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Members (passwords kept as the app's MD5), SMS codes, tokens, WeChat unionIDs, push devices, the latest version, uploaded
 * files. A refused request answers HTTP 200 with {"status": not "200", "message": …} as the app expects; an unknown or
 * expired token answers HTTP 401 with token_code.
 */
public class BackendServer {

    /** A member; the field names are the keys User.initWithJson reads from a member object. */
    public static class Member {
        public String id, phoneNumber, password = "", fullName = "", nickname = "", headimg = "", sex = "",
                unionID = "", isAssociation = "0", userTypes = "", supremePosition = "", sig;
    }

    /** An owner (property) record, as in the owner array of the registerMember / bindingByUnionId replies. */
    public static class Owner {
        public String ownerinfoId, ownerName, ownerPhone, ownerCardType = "1", ownerIdcard = "", ownerAddress, ownerSex = "", customerGuid;
    }

    private static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static class StoredFile {
        String name; long total; final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private static final String JSON = "application/json; charset=UTF-8";
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new LinkedHashMap<>();          // phone -> member
    private final Map<String, String> smsCodes = new HashMap<>();               // phone -> last code issued
    private final Map<String, String> tokens = new HashMap<>();                 // token -> phone
    private final Map<String, String[]> wechatCodes = new HashMap<>();          // weChatCode -> {unionID, nickname, headimg, sex}
    private final Map<String, String[]> wechatUsers = new HashMap<>();          // unionID -> {unionID, nickname, headimg, sex}
    private final Map<String, List<Owner>> owners = new HashMap<>();            // phone -> owner records
    private final Map<String, Map<String, String>> devices = new HashMap<>();   // userid -> (deviceid -> platform)
    private final Map<String, StoredFile> files = new HashMap<>();              // fileid -> bytes
    private String latestVersion = "1.0.0", versionDesc = "";
    private int nextId = 10001;
    private HttpServer server;
    private ExecutorService executor;

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DoorServer.install(server);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** The running server, for another stand-in to serve its paths on this one port (e.g. VideoServer.install). */
    public synchronized HttpServer getHttpServer() { return server; }

    public synchronized void stop() {
        if (server != null) { server.stop(0); executor.shutdownNow(); server = null; }
    }

    /** Adds a member with a plain password (stored as the app's MD5); returns it so callers may fill more fields. */
    public synchronized Member addMember(String phone, String plainPassword, String fullName, String nickname) {
        Member m = newMember(phone);
        m.password = plainPassword == null ? "" : md5(plainPassword);
        m.fullName = fullName == null ? "" : fullName;
        m.nickname = nickname == null ? "" : nickname;
        return m;
    }

    /** Adds an owner (property) record for a phone number; it is returned at register/bind and marks the member associated. */
    public synchronized Owner addOwner(String phone, String ownerName, String ownerAddress) {
        Owner o = new Owner();
        o.ownerinfoId = String.valueOf(nextId++);
        o.ownerName = ownerName; o.ownerPhone = phone; o.ownerAddress = ownerAddress;
        o.customerGuid = UUID.randomUUID().toString();
        owners.computeIfAbsent(phone, k -> new ArrayList<>()).add(o);
        if (members.containsKey(phone)) members.get(phone).isAssociation = "1";
        return o;
    }

    /** What WeChat would hand the app for an authorised login: the one-time code and the user's unionID. */
    public synchronized void addWechatUser(String weChatCode, String unionID, String nickname, String headimg, String sex) {
        String[] user = {unionID, nickname, headimg, sex};
        wechatCodes.put(weChatCode, user);
        wechatUsers.put(unionID, user);
    }

    public synchronized Member getMember(String phone) { return members.get(phone); }

    /** The last SMS code issued to the phone and not yet used, or null. */
    public synchronized String getSmsCode(String phone) { return smsCodes.get(phone); }

    /** The member's current token (each login replaces the previous one), or null. */
    public synchronized String getToken(String phone) {
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(phone)) return e.getKey();
        return null;
    }

    /** Makes the token unknown, so the next call that needs it answers 401. */
    public synchronized void expireToken(String token) { tokens.remove(token); }

    /** Devices bound through the MQTT proxy for a user id: deviceid -> platform. */
    public synchronized Map<String, String> getBoundDevices(String userId) {
        Map<String, String> d = devices.get(userId);
        return d == null ? new HashMap<>() : new HashMap<>(d);
    }

    public synchronized void setLatestVersion(String version, String desc) { latestVersion = version; versionDesc = desc; }

    /** The bytes stored so far for an uploaded file id, or null. */
    public synchronized byte[] getFile(String fileId) {
        StoredFile f = files.get(fileId);
        return f == null ? null : f.bytes.toByteArray();
    }

    /** MD5 of the UTF-8 text as 32 upper-case hex digits, as com.talvifen.library.util.MD5 gives it. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(Integer.toHexString(b & 0xff | 0x100).toUpperCase().substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (Exception e) {
            reply = json(500, envelope("500", "服务器错误: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body);
        String token = ex.getRequestHeaders().getFirst("token");
        switch (path) {
            case "/community/ownerAuthInfo/getSmsCode": return getSmsCode(p);
            case "/community/tboMemberInfo/loginMember": return loginMember(p);
            case "/community/tboMemberInfo/loginMemberByWechat": return loginByWechat(p);
            case "/community/tboMemberInfo/bindingByUnionId": return bindByUnionId(p);
            case "/community/tboMemberInfo/registerMember": return register(p);
            case "/community/tboMemberInfo/editTboMemberInfo": return editMember(p, token);
            case "/community/tboMemberInfo/changPwdByCode": return changePwdByCode(p);
            case "/MQTTProxy/redis_Redis_device.do": return bindDevice(p, token);
            case "/community/version/getLastedVerssion": return lastVersion(ex, p);
            case "/filemanager-app/FileUploadAndDownloadServlet": return fileServlet(ex, body);
            case "/protocol/userServiceProtocol.html":
                return page("用户服务协议", "欢迎使用社区服务。注册即表示您同意按本协议使用账号、门禁、缴费与报事等功能，并对账号下的操作负责。");
            case "/protocol/privacyPolicy.html":
                return page("隐私政策", "我们仅为提供社区服务收集手机号、昵称与设备标识，不向第三方出售；您可随时申请查询、更正或注销。");
        }
        if (path.startsWith("/community/version/download/")) return apk(path);
        if (path.startsWith("/filemanager-app/files/")) return storedFile(path);
        return json(404, envelope("404", "接口不存在: " + path, null));
    }

    // ---------------------------------------------------------------- member service

    private Reply getSmsCode(Map<String, String> p) {
        String phone = p.get("mobiles");
        if (!phone.matches("1\\d{10}")) return fail("400", "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // Prints the code to standard output instead of sending a text message; a caller reads it
        // back with getSmsCode(phone), where a real SMS service would deliver it to the handset.
        System.out.println("BackendServer SMS to " + phone + ": " + code);
        return ok("发送成功", null);
    }

    /** Checks the last code issued to the phone; a good code is used up. Returns an error text or null. */
    private String useSmsCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null) return "请先获取验证码";
        if (!issued.equals(code)) return "验证码错误";
        smsCodes.remove(phone);
        return null;
    }

    private Reply loginMember(Map<String, String> p) {
        Member m = members.get(p.get("username"));
        if (m == null || m.password.isEmpty() || !m.password.equalsIgnoreCase(p.get("password"))) {
            return fail("500", "账号或密码错误");
        }
        Map<String, Object> data = memberJson(m);
        data.put("token", issueToken(m));
        data.put("hasMember", true);
        return ok("登录成功", data);
    }

    private Reply loginByWechat(Map<String, String> p) {
        String[] wx = wechatCodes.remove(p.get("weChatCode"));
        if (wx == null) return fail("500", "微信授权失败，请重试");
        Member m = memberByUnionId(wx[0]);
        Map<String, Object> data;
        if (m != null) {
            data = memberJson(m);
            data.put("token", issueToken(m));
            data.put("hasMember", true);
        } else {
            data = new LinkedHashMap<>();
            data.put("hasMember", false);
            data.put("unionID", wx[0]);
            data.put("nickname", wx[1]);
            data.put("headimg", wx[2]);
            data.put("sex", wx[3]);
        }
        return ok("", data);
    }

    private Reply bindByUnionId(Map<String, String> p) {
        String phone = p.get("phoneNumber"), unionID = p.get("unionID");
        if (!wechatUsers.containsKey(unionID)) return fail("400", "微信信息无效");
        if (memberByUnionId(unionID) != null) return fail("500", "该微信已绑定其他账号");
        Member m = members.get(phone);
        if (m != null && !m.unionID.isEmpty()) return fail("500", "该手机号已绑定其他微信");
        String err = useSmsCode(phone, p.get("code"));
        if (err != null) return fail("500", err);
        if (m == null) {
            m = newMember(phone);
            m.nickname = p.get("nickname");
            m.headimg = p.get("headimg");
            m.sex = p.get("sex");
        }
        m.unionID = unionID;
        return ok("绑定成功", loginData(m));
    }

    private Reply register(Map<String, String> p) {
        String phone = p.get("phoneNumber");
        if (!phone.matches("1\\d{10}")) return fail("400", "手机号码格式不正确");
        if (p.get("password").isEmpty()) return fail("400", "密码不能为空");
        if (members.containsKey(phone)) return fail("500", "该手机号已注册");
        String err = useSmsCode(phone, p.get("code"));
        if (err != null) return fail("500", err);
        Member m = newMember(phone);
        m.password = md5(p.get("password"));
        m.fullName = p.get("fullName");
        m.nickname = p.get("nickname");
        return ok("注册成功", loginData(m));
    }

    private Reply editMember(Map<String, String> p, String token) {
        Member m = memberByToken(token);
        if (m == null) return tokenInvalid();
        if (!m.id.equals(p.get("memberId"))) return fail("403", "无权修改该会员信息");
        for (String key : new String[]{"nickname", "fullName", "headimg", "sex", "password", "isAssociation"}) {
            String v = p.get(key);
            if (v.isEmpty()) continue;
            switch (key) {
                case "nickname": m.nickname = v; break;
                case "fullName": m.fullName = v; break;
                case "headimg": m.headimg = v; break;
                case "sex": m.sex = v; break;
                case "password": m.password = v.toUpperCase(); break; // the app sends MD5 here
                default: m.isAssociation = v;
            }
        }
        return ok("修改成功", memberJson(m));
    }

    private Reply changePwdByCode(Map<String, String> p) {
        Member m = members.get(p.get("mobile"));
        if (m == null) return fail("500", "该手机号未注册");
        if (p.get("newPassword").isEmpty()) return fail("400", "新密码不能为空");
        String err = useSmsCode(m.phoneNumber, p.get("code"));
        if (err != null) return fail("500", err);
        m.password = p.get("newPassword").toUpperCase();
        return ok("修改成功", null);
    }

    // ---------------------------------------------------------------- MQTT proxy device binding

    private Reply bindDevice(Map<String, String> p, String token) {
        Member m = memberByToken(token);
        if (m == null) return tokenInvalid();
        JsonObject msg;
        try {
            msg = JsonParser.parseString(p.get("message")).getAsJsonObject();
        } catch (Exception e) {
            return fail("400", "message 不是 JSON");
        }
        String userId = str(msg.get("userid")), deviceId = str(msg.get("deviceid")), bind = str(msg.get("bind"));
        if (!m.id.equals(userId)) return fail("403", "userid 与 token 不符");
        if (deviceId.isEmpty()) return fail("400", "deviceid 为空");
        Map<String, String> mine = devices.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        if ("1".equals(bind)) {
            mine.put(deviceId, str(msg.get("platform")));
            return ok("绑定成功", null);
        }
        if ("0".equals(bind)) {
            return mine.remove(deviceId) != null ? ok("解绑成功", null) : fail("500", "设备未绑定");
        }
        return fail("400", "bind 只能是 0 或 1");
    }

    // ---------------------------------------------------------------- version service and APK

    private Reply lastVersion(HttpExchange ex, Map<String, String> p) {
        if (!"1".equals(p.get("platform"))) return fail("400", "不支持的平台");
        Map<String, Object> data = new LinkedHashMap<>();
        boolean newer = compareVersion(latestVersion, p.get("version")) > 0;
        data.put("versionId", newer ? "android-" + latestVersion : "");
        data.put("version", latestVersion);
        data.put("downloadPath", newer ? baseUrl(ex) + "/community/version/download/" + apkName() : "");
        data.put("versionDesc", newer ? versionDesc : "");
        return ok("", data);
    }

    private String apkName() { return "community-" + latestVersion + ".apk"; }

    private Reply apk(String path) {
        if (!path.endsWith("/" + apkName())) return json(404, envelope("404", "安装包不存在", null));
        byte[] head = ("PK community " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8);
        // The body is 64 KiB of generated bytes after a one-line text header, not an installable
        // Android package as a real download would be; the bytes change only with latestVersion.
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = i < head.length ? head[i] : (byte) (i * 31 + latestVersion.hashCode());
        return new Reply(200, "application/vnd.android.package-archive", apk);
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\D+"), y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return u > v ? 1 : -1;
        }
        return 0;
    }

    // ---------------------------------------------------------------- file servlet (XML replies)

    private Reply fileServlet(HttpExchange ex, byte[] body) {
        com.sun.net.httpserver.Headers h = ex.getRequestHeaders();
        String fileId = h.getFirst("fileid"), type = h.getFirst("type");
        if ("2".equals(type)) {
            StoredFile f = fileId == null ? null : files.get(fileId);
            if (f == null || f.bytes.size() < f.total) return xml(404, "Error", "<message>文件不存在</message>");
            return xml(200, "FileWebPathResult", "<fileWebPath>" + esc(baseUrl(ex) + "/filemanager-app/files/" + fileId + "/" + f.name)
                    + "</fileWebPath>");
        }
        if (!"POST".equals(ex.getRequestMethod()) || !"1".equals(type)) return uploadResult(1, "不支持的请求");
        if (fileId == null || fileId.isEmpty()) return uploadResult(2, "fileid 错误");
        long range, total;
        try {
            range = Long.parseLong(h.getFirst("range"));
            total = Long.parseLong(h.getFirst("totalsize"));
        } catch (Exception e) {
            return uploadResult(1, "range 或 totalsize 错误");
        }
        StoredFile f = files.get(fileId);
        if (f != null && f.total == total && f.bytes.size() == total) return uploadResult(2, "文件已存在");
        if (f == null || f.total != total) {
            f = new StoredFile();
            f.total = total;
            files.put(fileId, f);
        }
        String name = h.getFirst("filename");
        f.name = name == null || name.isEmpty() ? fileId : name.replaceAll("[/\\\\]", "_");
        if (range != f.bytes.size()) return uploadResult(4, "文件上传不完整，已收到 " + f.bytes.size() + " 字节");
        if (range + body.length > total) return uploadResult(1, "超出文件长度");
        f.bytes.write(body, 0, body.length);
        return uploadResult(0, f.bytes.size() == total ? "上传完成" : "已收到 " + f.bytes.size() + " 字节");
    }

    private Reply uploadResult(int code, String message) {
        return xml(200, "UploadResult", "<resultCode>" + code + "</resultCode><message>" + esc(message) + "</message>");
    }

    private Reply storedFile(String path) {
        String[] parts = path.substring("/filemanager-app/files/".length()).split("/", 2);
        StoredFile f = files.get(parts[0]);
        if (f == null || f.bytes.size() < f.total) return json(404, envelope("404", "文件不存在", null));
        return new Reply(200, "application/octet-stream", f.bytes.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private Member newMember(String phone) {
        Member m = new Member();
        m.id = String.valueOf(nextId++);
        m.phoneNumber = phone;
        m.sig = UUID.randomUUID().toString().replace("-", "");
        if (owners.containsKey(phone)) m.isAssociation = "1";
        members.put(phone, m);
        return m;
    }

    private String issueToken(Member m) {
        tokens.values().removeIf(phone -> phone.equals(m.phoneNumber));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.phoneNumber);
        return token;
    }

    private Member memberByToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : members.get(phone);
    }

    private Member memberByUnionId(String unionID) {
        for (Member m : members.values()) if (!m.unionID.isEmpty() && m.unionID.equals(unionID)) return m;
        return null;
    }

    private Map<String, Object> memberJson(Member m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id); o.put("phoneNumber", m.phoneNumber); o.put("nickname", m.nickname); o.put("fullName", m.fullName);
        o.put("headimg", m.headimg); o.put("password", m.password); o.put("sig", m.sig); o.put("isAssociation", m.isAssociation);
        o.put("unionID", m.unionID); o.put("sex", m.sex); o.put("userTypes", m.userTypes); o.put("supremePosition", m.supremePosition);
        return o;
    }

    /** {member, token, owner[]}: the reply of registerMember and bindingByUnionId. */
    private Map<String, Object> loginData(Member m) {
        Map<String, Object> d = new LinkedHashMap<>();
        Map<String, Object> member = memberJson(m);
        String token = issueToken(m);
        member.put("token", token);
        member.put("hasMember", true);
        d.put("member", member);
        d.put("token", token);
        List<Owner> mine = owners.get(m.phoneNumber);
        d.put("owner", mine == null ? new ArrayList<Owner>() : mine);
        return d;
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return "http://127.0.0.1:" + getPort();
        return (host.startsWith("127.0.0.1") || host.startsWith("localhost") ? "http://" : "https://") + host;
    }

    private Map<String, Object> envelope(String status, String message, Object data) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("status", status);
        o.put("message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    private Reply ok(String message, Object data) { return json(200, envelope("200", message, data)); }

    private Reply fail(String status, String message) { return json(200, envelope(status, message, null)); }

    private Reply tokenInvalid() {
        Map<String, Object> o = envelope("401", "登录已失效，请重新登录", null);
        o.put("token_code", "401");
        o.put("error", "invalid_token");
        o.put("error_description", "登录已失效，请重新登录");
        return json(401, o);
    }

    private Reply json(int code, Object o) { return new Reply(code, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8)); }

    private Reply xml(int code, String root, String inner) {
        String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + inner + "</" + root + ">";
        return new Reply(code, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Reply page(String title, String text) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Query and body parameters (a JSON object or a form); a missing key reads as "". */
    private static Map<String, String> params(String rawQuery, byte[] body) {
        Map<String, String> p = new HashMap<String, String>() {
            @Override public String get(Object key) { String v = super.get(key); return v == null ? "" : v; }
        };
        form(rawQuery, p);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) p.put(e.getKey(), str(e.getValue()));
        } else {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** java ... BackendServer &lt;port&gt; [phone password]... : starts the server (port 0 = any free port) with those members. */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer();
        for (int i = 1; i + 1 < args.length; i += 2) s.addMember(args[i], args[i + 1], "", "");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendServer listening on 127.0.0.1:" + s.getPort());
    }
}

// Stand-in for the door platform's server (YKOneInterface.URL_HOST, ".../door/"): the 3DES-encrypted user/login2.do that
// HttpHandler posts, answering a user's SIP account, and user/ladder/ladrlist.do with that user's doors. Plain JDK.
package com.kingold.community.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire format is AlgorithmUsers' own: DESede/CBC with the same key and IV ("DESede/CBC/PKCS7Padding" on Android; for
 * 8-byte blocks PKCS5Padding is the same bytes and is what the desktop JDK offers), cipher bytes as upper-case hex, the
 * hex as Base64 DEFAULT (76-column lines ended by '\n'). The request body is that text; the reply is that text URL-encoded,
 * as HttpHandler URL-decodes it before decrypting. Replies are {"res":"0","msg":…,"content":…}; a refusal has res not
 * "0" and no content (Response.isSuccessful, OpenDoorUtil.openDoor). Headers (hid, osc) are accepted as they come.
 */
public class DoorServer {

    /** A door-platform user: the SIP account login2 hands out and the door SIP numbers the user may call. */
    public static class User {
        public final String username, sipAccount, sipPwd, sipProxAddr, sipPort;
        public final List<String> doors;

        User(String username, String sipAccount, String sipPwd, String sipProxAddr, String sipPort, List<String> doors) {
            this.username = username; this.sipAccount = sipAccount; this.sipPwd = sipPwd;
            this.sipProxAddr = sipProxAddr; this.sipPort = sipPort; this.doors = doors;
        }
    }

    // AlgorithmUsers.keyStr / desStr (the IV is HexUtils.strToByte, the string's own bytes)
    private static final String KEY = "REPLACE_WITH_24_BYTE_KEY";
    private static final String IV = "12345678";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, User> USERS = new LinkedHashMap<>();   // username (phone) -> user
    private static final List<String> LOGINS = new ArrayList<>();

    /** Adds the /door/ contexts to a server someone else started (the back-end stand-in's). */
    public static void install(HttpServer server) {
        server.createContext("/door/", DoorServer::handle);
    }

    /** Sets up a user; sipPwd is the plain password, sent encrypted as SipUser.getDecodeSipPwd reads it. */
    public static synchronized void addUser(String username, String sipAccount, String sipPwd, String sipProxAddr,
                                            String sipPort, String... doors) {
        USERS.put(username, new User(username, sipAccount, sipPwd, sipProxAddr, sipPort, Arrays.asList(doors.clone())));
    }

    /** The user holding a SIP account, or null (for the SIP stand-in: which doors it may call). */
    public static synchronized User userBySipAccount(String sipAccount) {
        for (User u : USERS.values()) if (u.sipAccount.equals(sipAccount)) return u;
        return null;
    }

    /** The "user" of every login2 request decrypted so far, known or not, oldest first. */
    public static synchronized List<String> logins() {
        return Collections.unmodifiableList(new ArrayList<>(LOGINS));
    }

    /** Forgets all users and logins. */
    public static synchronized void reset() {
        USERS.clear();
        LOGINS.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                out = new byte[0];
            } else {
                JsonObject req = JsonParser.parseString(decrypt(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)))
                        .getAsJsonObject();
                Map<String, Object> reply;
                synchronized (DoorServer.class) {
                    switch (path) {
                        case "/door/user/login2.do": reply = login2(str(req.get("user"))); break;
                        case "/door/user/ladder/ladrlist.do": reply = ladderList(str(req.get("uid"))); break;
                        default: reply = null;
                    }
                }
                if (reply == null) {
                    code = 404;
                    out = new byte[0];
                } else {
                    out = URLEncoder.encode(encrypt(GSON.toJson(reply)), "UTF-8").getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {   // not decryptable or not JSON
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, Object> login2(String username) throws Exception {
        LOGINS.add(username);
        User u = USERS.get(username);
        if (u == null) return envelope("1", "用户不存在", null);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("sipAccount", u.sipAccount);
        content.put("sipPwd", encrypt(u.sipPwd));
        content.put("sipProxAddr", u.sipProxAddr);
        content.put("sipPort", u.sipPort);
        return envelope("0", "登录成功", content);
    }

    /** The doors in RespondOpenDoorGrant's shape; uid is the user's phone or SIP account. */
    private static Map<String, Object> ladderList(String uid) {
        User u = USERS.get(uid) != null ? USERS.get(uid) : userBySipAccount(uid);
        if (u == null) return envelope("1", "用户不存在", null);
        List<Map<String, String>> doors = new ArrayList<>();
        for (String sip : u.doors) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("sip", sip);
            d.put("ladrname", sip);
            doors.add(d);
        }
        return envelope("0", "成功", doors);
    }

    private static Map<String, Object> envelope(String res, String msg, Object content) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("res", res);
        o.put("msg", msg);
        if (content != null) o.put("content", content);
        return o;
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
        return c;
    }

    /** As AlgorithmUsers.encryptDES. */
    static String encrypt(String message) throws Exception {
        byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : enc) hex.append(String.format("%02X", b & 0xff));
        String b64 = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
        return b64.isEmpty() ? b64 : b64 + "\n";   // Android's DEFAULT also ends the last line
    }

    /** As AlgorithmUsers.des3DecodeDes. */
    static String decrypt(String text) throws Exception {
        String hex = new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

// Stand-in for the video intercom back end (ServerConfig.baseUrl) and, through SignalServer, its signalling
// server; both bind 127.0.0.1 on the ports the code names (18280, 10989), so the setting
// community.server.host=127.0.0.1 points the app at them.
//   POST /login (form cno, usr, psw)                    -> {success, message, token}
//   POST /api/jsLife/queryEquipCallStatus {p:{eventId, personId, subsystemCode}} -> {success, dataItems:[{talkStatus}]}
//   POST /api/jsLife/connectOrhandUp {p:{eventId, personId, eventState, subsystemCode}} -> {success, message}
//   POST /community/openDoor (form areaId, equipmentId, personId, subsystemCode, isVoip, operateMode) -> {success, message}
// A call event starts at talkStatus 3 (ringing). Event state "1" (answered) moves it to 4, "2" (talk ended) and
// "2003" (refused / hung up) to 5, "1001" (confirm authorisation / remote unlock) lets the caller in. The door device side moves it with
// setTalkStatus: 5 hung up, 0 cancelled, 1 timed out.
package stub.videoserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class VideoServer {
    public static final int HTTP_PORT = 18280;
    public static final int SIGNAL_PORT = 10989;
    private static VideoServer instance;

    public final SignalServer signal;
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Event> events = new HashMap<>();
    private final Map<String, String> doors = new HashMap<>();
    private final List<String> opened = new ArrayList<>();

    private static class Event {
        String personId;
        int talkStatus = 3;
        boolean doorOpened;
        final List<String> states = new ArrayList<>();
    }

    /** Starts both servers once per process and returns them with their state cleared. */
    public static synchronized VideoServer start() throws IOException {
        if (instance == null) {
            instance = new VideoServer();
        }
        instance.reset();
        return instance;
    }

    private VideoServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HTTP_PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "video-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        signal = new SignalServer(SIGNAL_PORT);
    }

    /** Serves the back end's paths on another server as well (e.g. the one local port of community.server.host=host:port). */
    public void install(HttpServer server) {
        for (String path : new String[]{"/login", "/api/jsLife/", "/community/openDoor"}) {
            server.createContext(path, this::handle);
        }
    }

    public synchronized void reset() {
        accounts.clear();
        events.clear();
        doors.clear();
        opened.clear();
        signal.reset();
    }

    public synchronized void addAccount(String cno, String usr, String psw) {
        accounts.put(cno + "/" + usr, psw);
    }

    /** A call event from the door device to the person, ringing (talkStatus 3). */
    public synchronized void addCall(String eventId, String personId) {
        Event event = new Event();
        event.personId = personId;
        events.put(eventId, event);
    }

    public synchronized void setTalkStatus(String eventId, int talkStatus) {
        events.get(eventId).talkStatus = talkStatus;
    }

    public synchronized int talkStatus(String eventId) {
        return events.get(eventId).talkStatus;
    }

    /** Event states the phone sent for the call, in order. */
    public synchronized List<String> eventStates(String eventId) {
        return new ArrayList<>(events.get(eventId).states);
    }

    public synchronized boolean doorOpened(String eventId) {
        return events.get(eventId).doorOpened;
    }

    public synchronized void addDoor(String areaId, String equipmentId) {
        doors.put(equipmentId, areaId);
    }

    /** Equipment ids of the doors opened by /community/openDoor, in order. */
    public synchronized List<String> openedDoors() {
        return Collections.unmodifiableList(new ArrayList<>(opened));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        JsonObject reply;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/login":
                    reply = login(form(body));
                    break;
                case "/api/jsLife/queryEquipCallStatus":
                    reply = queryStatus(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("p"));
                    break;
                case "/api/jsLife/connectOrhandUp":
                    reply = handleEvent(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("p"));
                    break;
                case "/community/openDoor":
                    reply = openDoor(form(body));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject login(Map<String, String> f) {
        String psw = accounts.get(f.get("cno") + "/" + f.get("usr"));
        if (psw == null || !psw.equals(f.get("psw"))) {
            return result(false, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        JsonObject r = result(true, "登录成功");
        r.addProperty("token", token);
        return r;
    }

    private Event event(JsonObject p) {
        Event event = events.get(string(p, "eventId"));
        return event != null && event.personId.equals(string(p, "personId")) ? event : null;
    }

    private JsonObject queryStatus(JsonObject p) {
        Event event = event(p);
        if (event == null) {
            return result(false, "呼叫事件不存在");
        }
        JsonObject item = new JsonObject();
        item.addProperty("talkStatus", event.talkStatus);
        JsonObject r = result(true, "查询成功");
        r.add("dataItems", new Gson().toJsonTree(Collections.singletonList(item)));
        return r;
    }

    private JsonObject handleEvent(JsonObject p) {
        Event event = event(p);
        if (event == null) {
            return result(false, "呼叫事件不存在");
        }
        String state = string(p, "eventState");
        boolean ringing = event.talkStatus == 3 || event.talkStatus == 4;
        if (!ringing && !"2".equals(state) && !"2003".equals(state)) {
            return result(false, "呼叫已结束");
        }
        event.states.add(state);
        switch (state) {
            case "1":
                event.talkStatus = 4;
                break;
            case "2":
            case "2003":
                event.talkStatus = 5;
                break;
            case "1001":
                event.doorOpened = true;
                break;
            default:
                return result(false, "未知的事件状态");
        }
        return result(true, "操作成功");
    }

    private JsonObject openDoor(Map<String, String> f) {
        String area = doors.get(f.get("equipmentId"));
        if (area == null || !area.equals(f.get("areaId"))) {
            return result(false, "设备不存在");
        }
        if (f.get("personId") == null || f.get("personId").isEmpty()) {
            return result(false, "无开门权限");
        }
        opened.add(f.get("equipmentId"));
        return result(true, "开门成功");
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        return r;
    }

    private static String string(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}

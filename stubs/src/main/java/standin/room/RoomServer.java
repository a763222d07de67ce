/* Stand-in room server for the live-room app: the ClientAPI HTTP calls and the signalling socket
 * (socket.io, netty-socketio). It relays, it does not judge: rooms come from rooms.json; joins,
 * leaves, published messages (kept ones replayed to who joins later), property changes and chat go
 * to those a message's toID names; publish / subscribe answer SDP offers from what the publisher
 * sends (it carries no media); each room's files (from rooms.json, uploaded, renamed, deleted) are kept. */
package standin.room;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.security.KeyStore;

public final class RoomServer {
    /** Result codes of checkroom (as the client's RoomNetService names them). */
    static final int OK = 0, EXPIRED = 3003, NOT_EXIST = 4007, PASSWORD_ERROR = 4008, NEED_PASSWORD = 4110;

    private final Map<String, JsonObject> rooms;
    /** rooms.json whole: also the translation languages and server areas. */
    private final JsonObject lists;
    private final Map<String, Room> live = new ConcurrentHashMap<>();
    private final Map<UUID, Member> bySession = new ConcurrentHashMap<>();
    /** Each room's files (ShareDoc fields), by serial, and the uploaded bytes by swfpath. */
    private final Map<String, List<Map<String, Object>>> files = new HashMap<>();
    private final Map<String, byte[]> uploaded = new HashMap<>();
    /** Each live room's questions, in the order asked (with the asker's userid). */
    private final Map<String, List<Map<String, Object>>> questions = new HashMap<>();
    /** The big class commands (sendBigClassroomMsg) by the rooms they name: 0 dismissed, 1 assembled. */
    private final Map<String, Integer> bigClass = new HashMap<>();
    private long nextFileId = 1000;
    private final HttpServer http;
    /** The ClientAPI again on the port the app fixes for sendBigClassroomMsg (443), once asked for. */
    private HttpServer fixedPort;
    /** The room's web server (https, a self-signed certificate for 127.0.0.1 in room-tls.p12): its pages and the ClientAPI again. */
    private final HttpsServer https;
    private final SocketIOServer socket;
    private final int socketPort;

    /** One user in a room: its socket and properties (those of RoomUser, "id" its peer id). */
    static final class Member {
        final String serial;
        final String peerId;
        final SocketIOClient client;
        final Map<String, Object> properties;

        Member(String serial, String peerId, SocketIOClient client, Map<String, Object> properties) {
            this.serial = serial;
            this.peerId = peerId;
            this.client = client;
            this.properties = properties;
        }

        int role() {
            Object r = properties.get("role");
            return r instanceof Number ? ((Number) r).intValue() : -1;
        }

        Map<String, Object> describe() {
            Map<String, Object> m = new LinkedHashMap<>(properties);
            m.put("id", peerId);
            return m;
        }
    }

    /** A room in use: its members in joining order, its kept messages, its published streams' offers. */
    static final class Room {
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> kept = new LinkedHashMap<>();
        final Map<String, String> published = new HashMap<>();
        /** Subscriptions to a member's stream asked before it was published: answered (subscribeAnswer) when it is. */
        final Map<String, List<Object[]>> waiting = new HashMap<>();
    }

    private RoomServer(int httpPort) throws IOException {
        lists = load();
        rooms = new LinkedHashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : lists.getAsJsonObject("rooms").entrySet()) {
            rooms.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonObject> r : rooms.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (r.getValue().has("files")) {
                for (com.google.gson.JsonElement f : r.getValue().getAsJsonArray("files")) {
                    list.add(new Gson().fromJson(f, LinkedHashMap.class));
                }
            }
            files.put(r.getKey(), list);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/ClientAPI/", this::api);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/ClientAPI/", this::api);
        https.setExecutor(http.getExecutor());
        try (ServerSocket free = new ServerSocket(0)) {
            socketPort = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.setTransports(Transport.WEBSOCKET, Transport.POLLING);
        socket = new SocketIOServer(config);
        listen();
    }

    /** Starts on 127.0.0.1 (port 0: any free port). */
    public static RoomServer start(int httpPort) throws IOException {
        RoomServer s = new RoomServer(httpPort);
        s.socket.start();
        s.http.start();
        s.https.start();
        return s;
    }

    /** The certificate's key store (PKCS12, password "standin-room"): a client that is to trust the web server trusts it. */
    public static InputStream trustStore() {
        return RoomServer.class.getResourceAsStream("/standin/room-tls.p12");
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = trustStore()) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin-room".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin-room".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The port of the ClientAPI (the app's room server setting). */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Serves the ClientAPI on this port too (plain HTTP, as the app asks it: the big class's sub-room commands go to 443). */
    public void listenAlsoOn(int port) throws IOException {
        fixedPort = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fixedPort.createContext("/ClientAPI/", this::api);
        fixedPort.setExecutor(http.getExecutor());
        fixedPort.start();
    }

    /** The last big class command for the room (0 dismissed, 1 assembled), or null. */
    public synchronized Integer bigClassCommand(String serial) {
        return bigClass.get(serial);
    }

    public void stop() {
        if (fixedPort != null) fixedPort.stop(0);
        http.stop(0);
        https.stop(0);
        socket.stop();
    }

    /** The peer ids in a room, in joining order. */
    public synchronized List<String> members(String serial) {
        Room r = live.get(serial);
        return r == null ? new ArrayList<>() : new ArrayList<>(r.members.keySet());
    }

    /** A member's properties as the server keeps them, or null. */
    public synchronized Map<String, Object> properties(String serial, String peerId) {
        Room r = live.get(serial);
        Member m = r == null ? null : r.members.get(peerId);
        return m == null ? null : new LinkedHashMap<>(m.properties);
    }

    /** Whether a member's published stream sends the kind of media ("audio", "video"). */
    public synchronized boolean sends(String serial, String peerId, String kind) {
        Room r = live.get(serial);
        String offer = r == null ? null : r.published.get(peerId);
        String[] line = offer == null ? null : Sdp.line(offer, kind);
        return line != null && line[1] != null && (line[0].equals("sendrecv") || line[0].equals("sendonly"));
    }

    /** The kept messages of a room by id. */
    public synchronized Map<String, Map<String, Object>> kept(String serial) {
        Room r = live.get(serial);
        return r == null ? new LinkedHashMap<>() : new LinkedHashMap<>(r.kept);
    }

    private static JsonObject load() throws IOException {
        try (InputStream in = RoomServer.class.getResourceAsStream("/standin/rooms.json")) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- HTTP: ClientAPI ----

    private void api(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = form(ex);
            String call = ex.getRequestURI().getPath().substring("/ClientAPI/".length());
            Object reply;
            switch (call) {
                case "checkroom":
                    reply = checkRoom(p, ex.getRequestHeaders().getFirst("Host"));
                    break;
                case "getconfig":
                    reply = Map.of("result", OK, "config", "{}");
                    break;
                case "equipment":
                    reply = Map.of("result", OK);
                    break;
                case "getserverarea":
                    reply = Map.of("result", OK, "serverarealist", List.of());
                    break;
                case "systemtime":
                    reply = Map.of("result", OK, "time", now());
                    break;
                case "getroomfile":
                    reply = Map.of("result", OK, "roomfile", roomFiles(p.getOrDefault("serial", "")));
                    break;
                case "uploaddocument":
                    reply = upload(p);
                    break;
                case "delroomfile":
                    reply = Map.of("result", removeFile(p.getOrDefault("serial", ""), p.getOrDefault("fileid", "")) ? OK : NOT_EXIST);
                    break;
                case "getTranslateList":
                    reply = Map.of("result", OK, "data", named("translatelanguages", "code", p.getOrDefault("lang", "en")));
                    break;
                case "getAreaList":
                    reply = Map.of("result", OK, "data", named("areas", "abbreviation", p.getOrDefault("lang", "en")));
                    break;
                case "askquestion":
                    reply = ask(p);
                    break;
                case "getquestions":
                    reply = questions(p);
                    break;
                case "getCatalog":
                    reply = catalog(p);
                    break;
                case "bandDucument":
                    reply = Map.of("code", bind(p) ? OK : NOT_EXIST);
                    break;
                case "delBandDucument":
                    reply = Map.of("status", removeFile(p.getOrDefault("serial", ""), p.getOrDefault("fileid", "")) ? OK : NOT_EXIST);
                    break;
                case "getplaybacklist":
                    reply = Map.of("result", OK, "recordlist", recordings(p.getOrDefault("serial", "")));
                    break;
                case "sendBigClassroomMsg":
                    reply = Map.of("result", bigClassCommand(p) ? OK : NOT_EXIST);
                    break;
                case "setFileName":
                    reply = Map.of("result", rename(p.getOrDefault("fileid", ""), p.getOrDefault("filename", "")) ? OK : NOT_EXIST);
                    break;
                default:
                    reply = null;
            }
            if (reply == null) {
                send(ex, 404, "not found");
            } else {
                send(ex, 200, new Gson().toJson(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    /** The room's recordings (rooms.json "recordings"), each with its length as h:mm:ss. */
    private List<Map<String, Object>> recordings(String serial) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonObject room = rooms.get(serial);
        if (room == null || !room.has("recordings")) return out;
        for (com.google.gson.JsonElement e : room.getAsJsonArray("recordings")) {
            JsonObject r = e.getAsJsonObject();
            int seconds = r.get("duration").getAsInt();
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("recordid", r.get("recordid").getAsString());
            one.put("record_title", r.get("title").getAsString());
            one.put("duration_text", String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            one.put("playpath", r.get("playpath").getAsString());
            out.add(one);
        }
        return out;
    }

    /** Dismisses (msgType 0) or assembles (1) the rooms named: serial, or with isAppoint the appointSerial list; all must exist. */
    private synchronized boolean bigClassCommand(Map<String, String> p) {
        List<String> named = new ArrayList<>();
        if ("1".equals(p.get("isAppoint"))) {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("appointSerial")) named.add(e.getValue());
            }
        } else if (p.containsKey("serial")) {
            named.add(p.get("serial"));
        }
        if (named.isEmpty() || !rooms.keySet().containsAll(named) || !p.containsKey("msgType")) return false;
        for (String serial : named) bigClass.put(serial, Integer.parseInt(p.get("msgType")));
        return true;
    }

    /** A question of the live room's audience, kept with a new id. */
    private synchronized Map<String, Object> ask(Map<String, String> p) {
        if (!rooms.containsKey(p.getOrDefault("serial", "")) || p.getOrDefault("content", "").isEmpty()) {
            return Map.of("result", NOT_EXIST);
        }
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", String.valueOf(nextFileId++));
        q.put("content", p.get("content"));
        q.put("userName", p.getOrDefault("username", ""));
        q.put("type", Integer.parseInt(p.getOrDefault("type", "1")));
        q.put("createTime", System.currentTimeMillis());
        q.put("userid", p.getOrDefault("userid", ""));
        questions.computeIfAbsent(p.get("serial"), k -> new ArrayList<>()).add(q);
        return Map.of("result", OK, "data", q);
    }

    /** A page (20, the newest first page, oldest first within it) of the room's questions: the user's own (type_my_question) or all. */
    private synchronized Map<String, Object> questions(Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> q : questions.getOrDefault(p.getOrDefault("serial", ""), List.of())) {
            if (!"type_my_question".equals(p.get("type")) || q.get("userid").equals(p.get("userid"))) {
                all.add(q);
            }
        }
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int to = Math.max(0, all.size() - 20 * (page - 1));
        return Map.of("result", OK, "count", all.size(), "data", all.subList(Math.max(0, to - 20), to));
    }

    /** A list of rooms.json ({key: {language: name}}) as [{key field: key, name: its name in lang, else in English}]. */
    private List<Map<String, Object>> named(String list, String keyField, String lang) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : lists.getAsJsonObject(list).entrySet()) {
            JsonObject names = e.getValue().getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put(keyField, e.getKey());
            item.put("name", (names.has(lang) ? names.get(lang) : names.get("en")).getAsString());
            out.add(item);
        }
        return out;
    }

    /** Lets in a user for an existing room whose authorisation has not expired, with its password if it has one. */
    private Map<String, Object> checkRoom(Map<String, String> p, String host) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject room = rooms.get(p.getOrDefault("serial", ""));
        if (room == null) {
            reply.put("result", NOT_EXIST);
            reply.put("msg", "room does not exist");
            return reply;
        }
        if (room.has("endtime") && room.get("endtime").getAsLong() * 1000 < System.currentTimeMillis()) {
            reply.put("result", EXPIRED);
            reply.put("msg", "authorisation expired");
            return reply;
        }
        String password = room.has("password") ? room.get("password").getAsString() : "";
        if (!password.isEmpty() && !p.containsKey("password")) {
            reply.put("result", NEED_PASSWORD);
            return reply;
        }
        if (!password.isEmpty() && !password.equals(p.get("password"))) {
            reply.put("result", PASSWORD_ERROR);
            return reply;
        }
        JsonObject settings = room.deepCopy();
        settings.remove("password");
        settings.addProperty("serial", p.get("serial"));
        settings.addProperty("webport", https.getAddress().getPort());
        reply.put("result", OK);
        reply.put("room", new Gson().toJson(settings));
        reply.put("nickname", p.getOrDefault("nickname", ""));
        reply.put("roomrole", Integer.parseInt(p.getOrDefault("userrole", "2")));
        reply.put("thirdid", p.getOrDefault("userid", ""));
        reply.put("signalhost", host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", ""));
        reply.put("signalport", socketPort);
        return reply;
    }

    // ---- the room's files ----

    private synchronized List<Map<String, Object>> roomFiles(String serial) {
        return new ArrayList<>(files.getOrDefault(serial, new ArrayList<>()));
    }

    /** A file sent as multipart form data (filedata): kept as a file of the room (writedb 1) or only stored (a chat picture). */
    private synchronized Map<String, Object> upload(Map<String, String> p) {
        List<Map<String, Object>> list = files.get(p.getOrDefault("serial", ""));
        byte[] data = p.containsKey("filedata") ? p.get("filedata").getBytes(StandardCharsets.ISO_8859_1) : null;
        if (list == null || data == null) {
            return Map.of("result", NOT_EXIST);
        }
        String name = p.getOrDefault("fileoldname", "upload");
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        long id = nextFileId++;
        String path = "/upload/" + p.get("serial") + "/" + id + (ext.isEmpty() ? "" : "." + ext);
        uploaded.put(path, data);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("fileid", id);
        f.put("filename", name);
        f.put("filetype", ext);
        f.put("pagenum", 1);
        f.put("swfpath", path);
        f.put("downloadpath", path);
        f.put("size", data.length);
        f.put("filecategory", 0);
        f.put("fileprop", 0);
        f.put("uploadthirduserid", p.getOrDefault("userid", ""));
        if (!"0".equals(p.get("writedb"))) {
            list.add(f);
        }
        Map<String, Object> reply = new LinkedHashMap<>(f);
        reply.put("result", OK);
        return reply;
    }

    /** The company's library items under a folder (pid, root 0), or all below it whose title has the keyword; a page of pagesize after the item index ("type_id"). */
    private Map<String, Object> catalog(Map<String, String> p) {
        String pid = p.getOrDefault("pid", "").isEmpty() ? "0" : p.get("pid");
        String keyword = p.getOrDefault("keyword", "");
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> library = library(p.getOrDefault("companyid", ""));
        for (JsonObject item : library) {
            if (keyword.isEmpty() ? item.get("pid").getAsString().equals(pid)
                    : under(item, pid, library) && item.get("title").getAsString().contains(keyword)) {
                found.add(item);
            }
        }
        int from = 0;
        for (int i = 0; i < found.size(); i++) {
            if ((found.get(i).get("type").getAsString() + "_" + found.get(i).get("id").getAsString()).equals(p.get("index"))) {
                from = i + 1;
            }
        }
        int to = Math.min(found.size(), from + Integer.parseInt(p.getOrDefault("pagesize", "20")));
        return Map.of("code", OK, "data", found.subList(Math.min(from, to), to), "fileCount", found.size());
    }

    private List<JsonObject> library(String companyid) {
        List<JsonObject> items = new ArrayList<>();
        if (lists.has("library") && lists.getAsJsonObject("library").has(companyid)) {
            for (com.google.gson.JsonElement e : lists.getAsJsonObject("library").getAsJsonArray(companyid)) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    private static boolean under(JsonObject item, String pid, List<JsonObject> library) {
        for (String up = item.get("pid").getAsString(); ; ) {
            if (up.equals(pid)) {
                return true;
            }
            String at = up;
            JsonObject parent = library.stream().filter(i -> i.get("id").getAsString().equals(at)).findFirst().orElse(null);
            if (parent == null) {
                return false;
            }
            up = parent.get("pid").getAsString();
        }
    }

    /** Adds the library's files (fileids[i]) and the files below its folders (catalogs[i]) to the room's files, once each. */
    private synchronized boolean bind(Map<String, String> p) {
        List<Map<String, Object>> list = files.get(p.getOrDefault("serial", ""));
        if (list == null) {
            return false;
        }
        List<JsonObject> library = library(p.getOrDefault("companyid", ""));
        for (JsonObject item : library) {
            String id = item.get("id").getAsString();
            boolean chosen = p.entrySet().stream().anyMatch(e -> e.getValue().equals(id) && e.getKey().matches("fileids(\\[\\d*])?"))
                    || p.entrySet().stream().anyMatch(e -> e.getKey().matches("catalogs(\\[\\d*])?") && under(item, e.getValue(), library));
            if (!chosen || !"fileinfo".equals(item.get("type").getAsString())
                    || list.stream().anyMatch(f -> fileId(f).equals(id))) {
                continue;
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("fileid", Long.parseLong(id));
            f.put("filename", item.get("title").getAsString());
            for (String field : new String[]{"filetype", "pagenum", "swfpath", "fileprop", "size"}) {
                f.put(field, new Gson().fromJson(item.get(field), Object.class));
            }
            f.put("filecategory", 1);
            list.add(f);
        }
        return true;
    }

    /** A room file's id as text (rooms.json numbers come back from Gson as doubles: 101.0). */
    private static String fileId(Map<String, Object> f) {
        return String.valueOf(f.get("fileid")).replaceAll("\\.0$", "");
    }

    private synchronized boolean removeFile(String serial, String fileid) {
        List<Map<String, Object>> list = files.get(serial);
        return list != null && list.removeIf(f -> fileId(f).equals(fileid));
    }

    private synchronized boolean rename(String fileid, String name) {
        boolean found = false;
        for (List<Map<String, Object>> list : files.values()) {
            for (Map<String, Object> f : list) {
                if (fileId(f).equals(fileid)) {
                    f.put("filename", name);
                    found = true;
                }
            }
        }
        return found;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String text = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(b);
            }
            if (type != null && type.startsWith("multipart/form-data")) {
                return multipart(b.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            text = text.isEmpty() ? b.toString("UTF-8") : text + "&" + b.toString("UTF-8");
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    /** The fields of a multipart body; the file part's bytes as ISO-8859-1 text under its field name. */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> p = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!n.find()) continue;
            if (headers.contains("filename=")) {
                p.put(n.group(1), value);
            } else {
                p.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ---- the signalling socket ----

    @SuppressWarnings("unchecked")
    private void listen() {
        socket.addEventListener("joinRoom", Map.class, (client, data, ack) -> join(client, data, ack));
        socket.addEventListener("leaveRoom", Map.class, (client, data, ack) -> leave(client.getSessionId()));
        socket.addEventListener("pubMsg", Map.class, (client, data, ack) -> publishMessage(client, data));
        socket.addEventListener("delMsg", Map.class, (client, data, ack) -> deleteMessage(client, data));
        socket.addEventListener("setProperty", Map.class, (client, data, ack) -> setProperty(client, data));
        socket.addEventListener("sendMessage", Map.class, (client, data, ack) -> chat(client, data));
        socket.addEventListener("publish", Map.class, (client, data, ack) -> media(client, data, ack, true));
        socket.addEventListener("subscribe", Map.class, (client, data, ack) -> media(client, data, ack, false));
        socket.addEventListener("unpublish", Map.class, (client, data, ack) -> unpublish(client, data));
        socket.addDisconnectListener(client -> leave(client.getSessionId()));
    }

    private synchronized void join(SocketIOClient client, Map<String, Object> data, AckRequest ack) {
        String serial = String.valueOf(data.get("serial"));
        String peerId = String.valueOf(data.get("peerId"));
        if (!rooms.containsKey(serial)) {
            ack.sendAckData(Map.of("result", NOT_EXIST));
            return;
        }
        Room room = live.computeIfAbsent(serial, k -> new Room());
        Member old = room.members.get(peerId);
        if (old != null) {
            // the same user logged in again: the older connection goes
            old.client.sendEvent("participantEvicted", Map.of("id", peerId, "reason", 2));
            bySession.remove(old.client.getSessionId());
            room.members.remove(peerId);
        }
        Map<String, Object> props = data.get("properties") instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) data.get("properties")) : new LinkedHashMap<>();
        props.remove("id");
        Member me = new Member(serial, peerId, client, props);
        List<Object> users = new ArrayList<>();
        for (Member m : room.members.values()) {
            users.add(m.describe());
            m.client.sendEvent("participantJoined", me.describe());
        }
        List<Object> msgs = new ArrayList<>();
        for (Map<String, Object> msg : room.kept.values()) {
            if (addressed(me, String.valueOf(msg.get("toID")), String.valueOf(msg.get("fromID")))) {
                msgs.add(msg);
            }
        }
        room.members.put(peerId, me);
        bySession.put(client.getSessionId(), me);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", OK);
        reply.put("users", users);
        reply.put("msglist", msgs);
        ack.sendAckData(reply);
    }

    private synchronized void leave(UUID session) {
        Member me = bySession.remove(session);
        if (me == null) {
            return;
        }
        Room room = live.get(me.serial);
        if (room == null || room.members.get(me.peerId) != me) {
            return;
        }
        room.members.remove(me.peerId);
        room.published.keySet().removeIf(id -> id.startsWith(me.peerId));
        for (Member m : room.members.values()) {
            m.client.sendEvent("participantLeft", me.peerId);
        }
        // messages tied to the user go with it
        List<String> gone = new ArrayList<>();
        for (Map<String, Object> msg : room.kept.values()) {
            if (me.peerId.equals(msg.get("associatedUserID"))) gone.add(String.valueOf(msg.get("id")));
        }
        for (String id : gone) withdraw(room, id, me.peerId, true);
        if (room.members.isEmpty()) {
            live.remove(me.serial);
        }
    }

    /** Whether a message to toID from fromID reaches member m. */
    private static boolean addressed(Member m, String toID, String fromID) {
        int role = m.role();
        switch (toID) {
            case "__all":
                return true;
            case "__allExceptSender":
                return !m.peerId.equals(fromID);
            case "__allExceptAuditor":
                return role != 98;
            case "__allExceptAuditorAndSender":
                return role != 98 && !m.peerId.equals(fromID);
            case "__allSuperUsers":
                return role == 0 || role == 1 || role == 5;
            case "__none":
                return false;
            default:
                // "__group:<id>": the members of a discussion group (their "group" property)
                return toID.startsWith("__group:") ? inGroup(m, toID.substring("__group:".length())) : m.peerId.equals(toID);
        }
    }

    private static boolean inGroup(Member m, String group) {
        Object g = m.properties.get("group");
        return g instanceof List ? ((List<?>) g).contains(group) : group.equals(String.valueOf(g));
    }

    private void relay(Room room, String event, Object payload, String toID, String fromID) {
        for (Member m : room.members.values()) {
            if (addressed(m, toID, fromID)) {
                m.client.sendEvent(event, payload);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private synchronized void publishMessage(SocketIOClient client, Map<String, Object> data) {
        Member me = bySession.get(client.getSessionId());
        if (me == null) return;
        Room room = live.get(me.serial);
        Map<String, Object> msg = new LinkedHashMap<>(data);
        msg.put("fromID", me.peerId);
        msg.put("ts", now());
        if (Boolean.TRUE.equals(data.get("save"))) {
            room.kept.remove(String.valueOf(msg.get("id")));
            room.kept.put(String.valueOf(msg.get("id")), msg);
        }
        relay(room, "pubMsg", msg, String.valueOf(msg.get("toID")), me.peerId);
    }

    private synchronized void deleteMessage(SocketIOClient client, Map<String, Object> data) {
        Member me = bySession.get(client.getSessionId());
        if (me == null) return;
        Room room = live.get(me.serial);
        Map<String, Object> msg = new LinkedHashMap<>(data);
        msg.put("fromID", me.peerId);
        msg.put("ts", now());
        String id = String.valueOf(msg.get("id"));
        room.kept.remove(id);
        relay(room, "delMsg", msg, String.valueOf(msg.get("toID")), me.peerId);
        // what was published in association with it goes too
        List<String> tied = new ArrayList<>();
        for (Map<String, Object> k : room.kept.values()) {
            if (id.equals(k.get("associatedMsgID"))) tied.add(String.valueOf(k.get("id")));
        }
        for (String t : tied) withdraw(room, t, me.peerId, true);
    }

    private void withdraw(Room room, String id, String fromID, boolean byServer) {
        Map<String, Object> msg = room.kept.remove(id);
        if (msg == null) return;
        Map<String, Object> del = new LinkedHashMap<>();
        for (String k : new String[]{"name", "id", "toID", "data"}) del.put(k, msg.get(k));
        del.put("fromID", fromID);
        del.put("ts", now());
        del.put("byServer", byServer);
        relay(room, "delMsg", del, String.valueOf(msg.get("toID")), fromID);
    }

    @SuppressWarnings("unchecked")
    private synchronized void setProperty(SocketIOClient client, Map<String, Object> data) {
        Member me = bySession.get(client.getSessionId());
        if (me == null || !(data.get("properties") instanceof Map)) return;
        Room room = live.get(me.serial);
        Member target = room.members.get(String.valueOf(data.get("id")));
        if (target == null) return;
        Map<String, Object> changed = (Map<String, Object>) data.get("properties");
        String toID = String.valueOf(data.get("toID"));
        // a change the member itself is not told of is the view of those told: the member's state stays
        boolean told = addressed(target, toID, me.peerId);
        for (Iterator<Map.Entry<String, Object>> it = changed.entrySet().iterator(); told && it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            // a new publish state the member is told of: its stream is offered anew (subscribers wait for that offer)
            if (e.getKey().equals("publishstate")
                    && !String.valueOf(e.getValue()).equals(String.valueOf(target.properties.get("publishstate")))) {
                room.published.remove(target.peerId);
            }
            if (e.getValue() == null) target.properties.remove(e.getKey());
            else target.properties.put(e.getKey(), e.getValue());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", target.peerId);
        out.put("fromID", me.peerId);
        out.put("properties", changed);
        relay(room, "setProperty", out, toID, me.peerId);
    }

    private synchronized void chat(SocketIOClient client, Map<String, Object> data) {
        Member me = bySession.get(client.getSessionId());
        if (me == null) return;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("fromID", me.peerId);
        out.put("message", data.get("message"));
        out.put("ts", now());
        relay(live.get(me.serial), "sendMessage", out, String.valueOf(data.getOrDefault("toID", "__all")), me.peerId);
    }

    /** publish: the SFU receives what the offer sends; subscribe: it sends what the stream's publisher sends. */
    private synchronized void media(SocketIOClient client, Map<String, Object> data, AckRequest ack, boolean publish) {
        Member me = bySession.get(client.getSessionId());
        String streamId = String.valueOf(data.get("streamId"));
        String offer = String.valueOf(data.get("sdp"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("streamId", streamId);
        if (me != null) {
            Room room = live.get(me.serial);
            if (publish) {
                room.published.put(streamId, offer);
                reply.put("sdp", Sdp.answer(offer, null));
                for (Object[] w : room.waiting.getOrDefault(streamId, List.of())) {
                    Map<String, Object> late = new LinkedHashMap<>();
                    late.put("streamId", streamId);
                    late.put("sdp", Sdp.answer((String) w[1], offer));
                    ((SocketIOClient) w[0]).sendEvent("subscribeAnswer", late);
                }
                room.waiting.remove(streamId);
            } else if (!room.published.containsKey(streamId) && room.members.containsKey(streamId)) {
                // not published yet: the answer comes as subscribeAnswer once it is
                room.waiting.computeIfAbsent(streamId, k -> new ArrayList<>()).add(new Object[]{client, offer});
                reply.put("waiting", true);
            } else {
                reply.put("sdp", Sdp.answer(offer, room.published.get(streamId)));
            }
        }
        ack.sendAckData(reply);
    }

    private synchronized void unpublish(SocketIOClient client, Map<String, Object> data) {
        Member me = bySession.get(client.getSessionId());
        if (me != null) {
            live.get(me.serial).published.remove(String.valueOf(data.get("streamId")));
        }
    }

    /** The few SDP lines the answers need: per media line its kind, direction and msid. */
    static final class Sdp {
        private Sdp() {
        }

        /** An answer to offer: with source (a publisher's offer), it sends what the source sends; without, it only receives. */
        static String answer(String offer, String source) {
            // The answer holds only each m= line, its direction and its msid, on port 9. It has no
            // connection, ICE (a=ice-ufrag, a=ice-pwd) or DTLS fingerprint lines. A real WebRTC
            // answer over UDP/TLS/RTP/SAVPF must carry those before any media can flow, so no
            // transport can be set up from this one.
            StringBuilder sb = new StringBuilder("v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=room\r\nt=0 0\r\n");
            for (String kind : new String[]{"audio", "video"}) {
                String[] asked = line(offer, kind);
                String[] sent = source == null ? null : line(source, kind);
                boolean offerSends = asked != null && (asked[0].equals("sendrecv") || asked[0].equals("sendonly"));
                boolean offerReceives = asked != null && (asked[0].equals("sendrecv") || asked[0].equals("recvonly"));
                boolean weSend = offerReceives && sent != null && sent[1] != null
                        && (sent[0].equals("sendrecv") || sent[0].equals("sendonly"));
                String dir = weSend ? (offerSends ? "sendrecv" : "sendonly") : (offerSends ? "recvonly" : "inactive");
                sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? 111 : 96).append("\r\n");
                sb.append("a=").append(dir).append("\r\n");
                if (weSend) sb.append("a=msid:").append(sent[1]).append("\r\n");
            }
            return sb.toString();
        }

        /** The direction and msid of the media line of this kind, or null. */
        static String[] line(String sdp, String kind) {
            String[] found = null;
            boolean in = false;
            for (String l : sdp.split("\r?\n")) {
                if (l.startsWith("m=")) {
                    if (in) break;
                    in = l.startsWith("m=" + kind + " ");
                    if (in) found = new String[]{"inactive", null};
                } else if (in && l.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    found[0] = l.substring(2);
                } else if (in && l.startsWith("a=msid:")) {
                    found[1] = l.substring(7);
                }
            }
            return found;
        }
    }

    /** Runs the server until stopped: the start command's room server. */
    public static void main(String[] args) throws Exception {
        RoomServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("room server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}

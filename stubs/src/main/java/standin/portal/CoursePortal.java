/* Stand-in course portal: the cloud classroom's server, which is not rebuilt here. It answers the
 * device API (/tm/device/*.do), serves course files and simple web pages, from state in memory that
 * portal.json seeds. Reach it by pointing the JVM's http.proxyHost / http.proxyPort at it (useAsProxy),
 * so the app's *.example URLs stay as written. */
package standin.portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CoursePortal {
    /** The DES key the device API shares with the app. */
    static final String KEY = "CloudStudy";

    interface Endpoint {
        Object handle(Http.Request r) throws Exception;
    }

    /** A reply that is a file: its bytes and content type. */
    static final class FileReply {
        final String type;
        final byte[] data;

        FileReply(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    final JsonObject db;
    /** Files put on the portal (avatars, photos, the app package), by path. */
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.concurrent.ExecutorService workers = java.util.concurrent.Executors.newCachedThreadPool();
    final Map<String, Endpoint> routes = new HashMap<>();
    private final HttpServer server;

    private CoursePortal(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                CoursePortal.class.getResourceAsStream("/standin/portal.json"), StandardCharsets.UTF_8)) {
            db = relativeDates(new JsonParser().parse(in)).getAsJsonObject();
        }
        Account.register(this);
        Catalogue.register(this);
        Study.register(this);
        Classes.register(this);
        Files.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(workers);
        server.start();
    }

    /** Starts the portal on 127.0.0.1 (port 0: any free port). */
    public static CoursePortal start(int port) throws IOException {
        return new CoursePortal(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's plain-HTTP traffic to the portal. */
    public CoursePortal useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow(); // also ends replies still being sent slowly (pause_ms)
        // the proxy setting stays: a request still running after the stop is refused at once by the
        // closed port instead of looking up an *.example name (the next portal sets its own port)
    }

    /** Publishes a new app package, which version_check.do announces once data()'s app_version is raised. */
    public void publishApp(byte[] apk) {
        uploads.put(Files.APK, apk);
    }

    /** The portal's state, for a test to read or change (e.g. the newest app version). */
    public JsonObject data() {
        return db;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Http.Request r = new Http.Request(ex);
            Endpoint e = routes.get(r.path);
            if (e == null) e = Files.find(this, r.path);
            Object reply;
            int pause;
            synchronized (this) {
                reply = e == null ? null : e.handle(r);
                if (reply instanceof FileReply && r.range != null) db.addProperty("last_range", r.path + " " + r.range);
                pause = db.has("pause_ms") ? db.get("pause_ms").getAsInt() : 0;
            }
            if (reply == null) {
                Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof FileReply) {
                Http.sendFile(ex, r, ((FileReply) reply).type, ((FileReply) reply).data, pause);
            } else {
                String type = reply instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
                Http.send(ex, 200, type, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception err) {
            err.printStackTrace();
            Http.send(ex, 500, "text/plain", String.valueOf(err).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Dates in portal.json are relative to today, so lists by date keep their meaning: "@D<n>" is the
     * date and time n days ago, "@Y<n>" the year n years ago ("@Y-1": next year).
     */
    private static JsonElement relativeDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(relativeDates(f.getValue()));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, relativeDates(e.getAsJsonArray().get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@")) {
            String s = e.getAsString();
            java.util.Calendar c = java.util.Calendar.getInstance();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("@([DY])([+-]?\\d+)(.*)").matcher(s);
            if (!m.matches()) return e;
            int n = Integer.parseInt(m.group(2));
            if (m.group(1).equals("D")) {
                c.add(java.util.Calendar.DAY_OF_MONTH, -n);
                return new com.google.gson.JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()) + m.group(3));
            }
            return new com.google.gson.JsonPrimitive((c.get(java.util.Calendar.YEAR) - n) + m.group(3));
        }
        return e;
    }

    // ---- shared helpers of the endpoint groups ----

    JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    JsonObject find(String array, String field, long value) {
        for (JsonElement e : arr(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsLong() == value) return o;
        }
        return null;
    }

    JsonObject user(Http.Request r) {
        return find("users", "id", r.i("user_id", -1));
    }

    int nextId(String array) {
        int max = 0;
        for (JsonElement e : arr(array)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    String url(String path) {
        return db.get("host").getAsString() + path;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        return o;
    }

    static JsonArray ids(JsonObject o, String field) {
        if (!o.has(field)) o.add(field, new JsonArray());
        return o.getAsJsonArray(field);
    }

    static boolean contains(JsonArray a, long v) {
        for (JsonElement e : a) if (e.getAsLong() == v) return true;
        return false;
    }

    static void remove(JsonArray a, long v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsLong() == v) a.remove(i);
    }

    static String des(int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static final Gson GSON = new Gson();

    public static void main(String[] args) throws Exception {
        CoursePortal p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("course portal on 127.0.0.1:" + p.port());
    }
}

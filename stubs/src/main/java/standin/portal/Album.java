/* Stand-in course portal: class albums (list, likes, delete, upload). */
package standin.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Album {
    private Album() {
    }

    /** type 1: up to count photos older than id (id 0: the newest); type 2: those newer than id. Newest first. */
    static JsonObject photos(CoursePortal p, Http.Request r) {
        int id = r.i("id", 0), count = r.i("count", 20), user = r.i("user_id", -1);
        boolean older = r.i("type", 1) == 1;
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (int i = p.arr("photos").size() - 1; i >= 0 && a.size() < count; i--) {
            JsonObject ph = p.arr("photos").get(i).getAsJsonObject();
            if (!ph.get("relation_id").getAsString().equals(r.p("relation_id"))) continue;
            int pid = ph.get("id").getAsInt();
            if (older ? (id == 0 || pid < id) : pid > id) a.add(shown(p, ph, user));
        }
        o.add("photo", a);
        JsonArray deleted = new JsonArray();
        if (p.db.has("deleted_photos")) {
            for (JsonElement e : p.db.getAsJsonArray("deleted_photos")) {
                if (e.getAsJsonObject().get("relation_id").getAsString().equals(r.p("relation_id"))) deleted.add(e.getAsJsonObject().get("id"));
            }
        }
        o.add("delete_photo", deleted);
        return o;
    }

    private static JsonObject shown(CoursePortal p, JsonObject ph, int user) {
        JsonObject u = p.find("users", "id", ph.get("user_id").getAsInt());
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "title", "create_time", "user_id"}) o.add(f, ph.get(f));
        o.addProperty("realname", u.get("realname").getAsString());
        o.addProperty("zan_count", CoursePortal.ids(ph, "likes").size());
        o.addProperty("zan", CoursePortal.contains(CoursePortal.ids(ph, "likes"), user) ? 1 : 0);
        o.addProperty("url", p.url("/tm/upload/photo/" + ph.get("id").getAsInt() + ".jpg"));
        return o;
    }

    static JsonObject likeCounts(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("photos")) {
            JsonObject ph = e.getAsJsonObject();
            if (!ph.get("relation_id").getAsString().equals(r.p("relation_id"))) continue;
            JsonObject c = new JsonObject();
            c.add("id", ph.get("id"));
            c.addProperty("zan_count", CoursePortal.ids(ph, "likes").size());
            a.add(c);
        }
        o.add("photo", a);
        return o;
    }

    /** The new like count, or "0" when the user liked it before. */
    static Object like(CoursePortal p, Http.Request r) {
        JsonObject ph = p.find("photos", "id", r.i("photo_id", -1));
        if (ph == null || p.user(r) == null || CoursePortal.contains(CoursePortal.ids(ph, "likes"), r.i("user_id", -1))) return "0";
        CoursePortal.ids(ph, "likes").add(r.i("user_id", -1));
        return String.valueOf(CoursePortal.ids(ph, "likes").size());
    }

    /** Only the uploader may delete a photo. */
    static Object delete(CoursePortal p, Http.Request r) {
        JsonObject ph = p.find("photos", "id", r.i("photo_id", -1));
        if (ph == null || ph.get("user_id").getAsInt() != r.i("user_id", -1)) return "0";
        p.arr("photos").remove(ph);
        if (!p.db.has("deleted_photos")) p.db.add("deleted_photos", new JsonArray());
        JsonObject d = new JsonObject();
        d.add("id", ph.get("id"));
        d.add("relation_id", ph.get("relation_id"));
        p.db.getAsJsonArray("deleted_photos").add(d);
        return "1";
    }

    static Object upload(CoursePortal p, Http.Request r) {
        if (p.user(r) == null || r.files.isEmpty()) return "0";
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            JsonObject ph = new JsonObject();
            int id = p.nextId("photos");
            ph.addProperty("id", id);
            ph.addProperty("relation_id", r.p("relation_id"));
            ph.addProperty("user_id", r.i("user_id", -1));
            ph.addProperty("title", r.p("title"));
            ph.addProperty("create_time", CoursePortal.now());
            ph.add("likes", new JsonArray());
            p.arr("photos").add(ph);
            p.uploads.put("/tm/upload/photo/" + id + ".jpg", f.getValue());
        }
        return "1";
    }
}

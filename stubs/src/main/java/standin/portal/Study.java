/* Stand-in course portal: a course's detail, enrolment, comments, notes and the study-record sync. */
package standin.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;

final class Study {
    private Study() {
    }

    static void register(CoursePortal p) {
        p.routes.put("/tm/device/course.do", r -> {
            JsonObject o = CoursePortal.ok();
            JsonArray a = new JsonArray();
            JsonObject c = p.find("courses", "id", r.i("course_id", -1));
            if (c != null) a.add(Catalogue.course(p, c));
            o.add("course", a);
            return o;
        });
        p.routes.put("/tm/device/course!elective.do", r -> elective(p, r));
        p.routes.put("/tm/device/course!unelective.do", r -> unelective(p, r));
        p.routes.put("/tm/device/comment!list.do", r -> comments(p, r));
        p.routes.put("/tm/device/comment!send.do", r -> {
            if (r.p("comment").trim().isEmpty() || p.user(r) == null) return "0";
            JsonObject c = new JsonObject();
            c.addProperty("id", p.nextId("comments"));
            c.addProperty("course_id", r.i("course_id", -1));
            c.addProperty("user_id", r.i("user_id", -1));
            c.addProperty("score", r.i("score", 0));
            c.addProperty("comment", r.p("comment"));
            c.addProperty("create_time", CoursePortal.now());
            p.arr("comments").add(c);
            return "1";
        });
        p.routes.put("/tm/device/course_note.do", r -> {
            JsonElement n = p.db.getAsJsonObject("notes").get(r.p("user_id") + "_" + r.p("course_id"));
            return n == null ? "" : n.getAsString();
        });
        p.routes.put("/tm/device/course_note!save.do", r -> {
            p.db.getAsJsonObject("notes").addProperty(r.p("user_id") + "_" + r.p("course_id"), r.p("note"));
            return "1";
        });
        p.routes.put("/tm/device/datetime.do", r -> CoursePortal.now());
        p.routes.put("/tm/device/study_sync.do", r -> sync(p, r));
    }

    private static JsonObject elective(CoursePortal p, Http.Request r) {
        JsonObject reply = new JsonObject();
        int user = r.i("user_id", -1), course = r.i("course_id", -1);
        if (p.user(r) == null || p.find("courses", "id", course) == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "课程不存在");
            return reply;
        }
        JsonObject uc = Catalogue.enrolment(p, user, course);
        if (uc == null) {
            uc = new JsonObject();
            uc.addProperty("id", p.nextId("user_courses"));
            uc.addProperty("user_id", user);
            uc.addProperty("course_id", course);
            uc.addProperty("status", 0);
            uc.addProperty("elective_time", CoursePortal.now());
            int assign = r.i("assign_id", 0);
            uc.addProperty("assign_id", assign);
            uc.addProperty("assign_name", assign == 0 ? "" : assignName(p, assign));
            uc.addProperty("class_id", 0);
            uc.addProperty("class_name", "");
            uc.addProperty("progress", 0);
            uc.addProperty("complete_year", "");
            p.arr("user_courses").add(uc);
        }
        reply.addProperty("status", 1);
        reply.addProperty("message", "选课成功");
        reply.addProperty("user_course_id", uc.get("id").getAsInt());
        reply.addProperty("elective_count", Catalogue.course(p, p.find("courses", "id", course)).get("elective_count").getAsInt());
        return reply;
    }

    private static String assignName(CoursePortal p, int assign) {
        JsonObject a = p.find("assigns", "assign_id", assign);
        return a == null ? "" : a.get("assign_name").getAsString();
    }

    private static JsonObject unelective(CoursePortal p, Http.Request r) {
        JsonObject reply = new JsonObject();
        JsonObject uc = p.find("user_courses", "id", r.i("user_course_id", -1));
        if (uc == null || uc.get("user_id").getAsInt() != r.i("user_id", -1)) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "未参加该课程");
            return reply;
        }
        p.arr("user_courses").remove(uc);
        reply.addProperty("status", 1);
        reply.addProperty("message", "退选成功");
        reply.addProperty("user_course_id", -1);
        reply.addProperty("elective_count", Catalogue.course(p, p.find("courses", "id", uc.get("course_id").getAsInt())).get("elective_count").getAsInt());
        return reply;
    }

    /** Ten comments a page, newest first; comment_id asks for those older than it. */
    private static JsonObject comments(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray page = new JsonArray();
        int before = r.i("comment_id", Integer.MAX_VALUE);
        JsonObject mine = null;
        for (int i = p.arr("comments").size() - 1; i >= 0; i--) {
            JsonObject c = p.arr("comments").get(i).getAsJsonObject();
            if (c.get("course_id").getAsInt() != r.i("course_id", -1)) continue;
            JsonObject shown = shown(p, c);
            if (c.get("user_id").getAsInt() == r.i("user_id", -1) && mine == null) mine = shown;
            if (c.get("id").getAsInt() < before && page.size() < 10) page.add(shown);
        }
        o.add("comment", page);
        if (mine != null) o.add("mycomment", mine);
        return o;
    }

    private static JsonObject shown(CoursePortal p, JsonObject c) {
        JsonObject u = p.find("users", "id", c.get("user_id").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.addProperty("realname", u.get("realname").getAsString());
        o.addProperty("avatar", Account.avatarUrl(p, u));
        o.add("score", c.get("score"));
        o.add("comment", c.get("comment"));
        o.add("create_time", c.get("create_time"));
        return o;
    }

    /**
     * The app sends DES(json) with a digest MD5(datatime + user uuid + "CloudStudy"). The seconds studied
     * raise each enrolment's progress by seconds / 60 / period (a course is done at 1), and the reply
     * (also DES) gives the new progress of each course.
     */
    private static Object sync(CoursePortal p, Http.Request r) throws Exception {
        JsonObject body = new JsonParser().parse(CoursePortal.des(Cipher.DECRYPT_MODE, r.p("data"))).getAsJsonObject();
        JsonObject sync = body.getAsJsonObject("study_sync");
        JsonObject user = p.find("users", "id", Long.parseLong(sync.get("user_id").getAsString()));
        JsonObject reply = new JsonObject();
        String expected = user == null ? "" : md5(sync.get("datatime").getAsString() + user.get("uuid").getAsString() + "CloudStudy");
        if (!expected.equals(sync.get("digest").getAsString())) {
            reply.addProperty("status", 0);
            return CoursePortal.des(Cipher.ENCRYPT_MODE, reply.toString());
        }
        JsonArray out = new JsonArray();
        if (!p.db.has("study_records")) p.db.add("study_records", new JsonArray());
        for (JsonElement e : sync.getAsJsonArray("course")) {
            JsonObject cs = e.getAsJsonObject();
            JsonObject uc = p.find("user_courses", "id", cs.get("user_course_id").getAsInt());
            if (uc == null) continue;
            JsonObject course = p.find("courses", "id", uc.get("course_id").getAsInt());
            int seconds = 0;
            for (JsonElement d : cs.getAsJsonArray("scorm_data")) {
                JsonObject rec = d.getAsJsonObject().deepCopy();
                rec.add("user_course_id", cs.get("user_course_id"));
                p.db.getAsJsonArray("study_records").add(rec);
                seconds += rec.get("session_time").getAsInt();
            }
            double progress = Math.min(1, uc.get("progress").getAsDouble() + seconds / 60.0 / course.get("period").getAsDouble());
            uc.addProperty("progress", progress);
            if (progress >= 1 && uc.get("status").getAsInt() == 0) {
                uc.addProperty("status", 1);
                uc.addProperty("complete_year", CoursePortal.now().substring(0, 4));
            }
            JsonObject cd = new JsonObject();
            cd.add("course_id", uc.get("course_id"));
            cd.add("user_course_id", uc.get("id"));
            cd.addProperty("progress", progress);
            out.add(cd);
        }
        reply.addProperty("status", 1);
        reply.add("course", out);
        return CoursePortal.des(Cipher.ENCRYPT_MODE, reply.toString());
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}

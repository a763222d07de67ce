/* Stand-in course portal: training classes, their courses, rosters, albums, chats, notices,
 * discussion groups, teaching resources and schedules. */
package standin.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Classes {
    private Classes() {
    }

    static void register(CoursePortal p) {
        p.routes.put("/tm/device/user_class.do", r -> classes(p, r, "user_class", true));
        p.routes.put("/tm/device/teacher_class.do", r -> classes(p, r, "user_class", true));
        p.routes.put("/tm/device/clazz.do", r -> classes(p, r, "class", false));
        p.routes.put("/tm/device/clazz!sign.do", r -> sign(p, r));
        p.routes.put("/tm/device/clazz!course.do", r -> classCourses(p, r));
        p.routes.put("/tm/device/clazz!user.do", r -> users(p, p.find("classes", "id", r.i("class_id", -1))));
        p.routes.put("/tm/device/group!user.do", r -> users(p, p.find("groups", "id", r.i("group_id", -1))));
        p.routes.put("/tm/device/group!list.do", r -> groups(p, r));
        p.routes.put("/tm/device/group!join.do", r -> member(p, r, true));
        p.routes.put("/tm/device/group!quit.do", r -> member(p, r, false));
        p.routes.put("/tm/device/photo.do", r -> Album.photos(p, r));
        p.routes.put("/tm/device/photo!zancount.do", r -> Album.likeCounts(p, r));
        p.routes.put("/tm/device/photo!zan.do", r -> Album.like(p, r));
        p.routes.put("/tm/device/photo!delete.do", r -> Album.delete(p, r));
        p.routes.put("/tm/device/photo!upload.do", r -> Album.upload(p, r));
        p.routes.put("/tm/device/chat.do", r -> chats(p, r));
        p.routes.put("/tm/device/chat!submit.do", r -> {
            if (r.p("content").trim().isEmpty() || p.user(r) == null) return "0";
            JsonObject c = new JsonObject();
            c.addProperty("id", p.nextId("chats"));
            c.addProperty("relation_id", r.p("relation_id"));
            c.addProperty("user_id", r.i("user_id", -1));
            c.addProperty("content", r.p("content"));
            c.addProperty("create_time", CoursePortal.now());
            p.arr("chats").add(c);
            return chats(p, r);
        });
        p.routes.put("/tm/device/notice.do", r -> notices(p, r));
        p.routes.put("/tm/device/notice!register.do", r -> {
            JsonObject o = CoursePortal.ok();
            JsonArray a = new JsonArray();
            for (String uuid : relations(p, r.i("user_id", -1))) a.add(uuid);
            o.add("uuid", a);
            return o;
        });
        p.routes.put("/tm/device/notice!send.do", r -> {
            JsonObject cls = p.find("classes", "id", r.i("class_id", -1));
            if (cls == null || r.p("content").trim().isEmpty()) return "0";
            JsonObject n = new JsonObject();
            n.addProperty("id", p.nextId("notices"));
            n.addProperty("uuid", cls.get("uuid").getAsString());
            n.addProperty("content", r.p("content"));
            n.addProperty("create_time", CoursePortal.now());
            p.arr("notices").add(n);
            return "1";
        });
        p.routes.put("/tm/device/resource.do", r -> resources(p, r));
        p.routes.put("/tm/device/clazz!schedule.do", r -> {
            JsonObject o = CoursePortal.ok();
            JsonArray a = new JsonArray();
            for (JsonElement e : p.arr("schedule")) {
                if (e.getAsJsonObject().get("class_id").getAsInt() != r.i("class_id", -1)) continue;
                JsonObject day = e.getAsJsonObject().deepCopy();
                String d = day.get("course_date").getAsString();
                day.addProperty("course_date", d.substring(0, 4) + "年" + d.substring(5, 7) + "月" + d.substring(8, 10) + "日");
                a.add(day);
            }
            o.add("course", a);
            return o;
        });
    }

    /** mine: the classes the user is in (status 0 while running, 1 after its end); else the classes open for sign-up. */
    private static JsonObject classes(CoursePortal p, Http.Request r, String key, boolean mine) {
        int user = r.i("user_id", -1);
        String today = CoursePortal.now().substring(0, 10);
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("classes")) {
            JsonObject c = e.getAsJsonObject();
            boolean member = CoursePortal.contains(CoursePortal.ids(c, "members"), user);
            JsonObject signs = c.has("signs") ? c.getAsJsonObject("signs") : new JsonObject();
            if (mine ? !member : c.get("sign_open").getAsInt() == 0 && !signs.has(String.valueOf(user))) continue;
            JsonObject out = c.deepCopy();
            out.remove("members");
            out.remove("courses");
            out.remove("signs");
            if (mine) {
                boolean over = c.get("end").getAsString().compareTo(today) < 0;
                out.addProperty("status", over ? 1 : 0);
                out.addProperty("message", over ? "该班已结束，不能进行学习" : "");
            } else {
                out.addProperty("status", member ? 1 : 0);
                out.addProperty("sign_verify", signs.has(String.valueOf(user)) ? signs.get(String.valueOf(user)).getAsInt() : 0);
                out.addProperty("message", "");
            }
            a.add(out);
        }
        o.add(key, a);
        return o;
    }

    /** "-1" when sign-up is closed, the class full or the user unknown; a class without verification takes the user at once. */
    private static Object sign(CoursePortal p, Http.Request r) {
        JsonObject c = p.find("classes", "id", r.i("class_id", -1));
        int user = r.i("user_id", -1);
        if (c == null || p.user(r) == null || c.get("sign_open").getAsInt() == 0
                || CoursePortal.ids(c, "members").size() >= c.get("sign_limit").getAsInt()) return "-1";
        if (!c.has("signs")) c.add("signs", new JsonObject());
        if (c.get("sign_verify").getAsInt() == 0) {
            if (!CoursePortal.contains(CoursePortal.ids(c, "members"), user)) CoursePortal.ids(c, "members").add(user);
            c.getAsJsonObject("signs").addProperty(String.valueOf(user), 2);
        } else {
            c.getAsJsonObject("signs").addProperty(String.valueOf(user), 1);
        }
        return "1";
    }

    /** The class's courses with the user's class enrolment in each (made on first request). */
    private static JsonObject classCourses(CoursePortal p, Http.Request r) {
        JsonObject c = p.find("classes", "id", r.i("class_id", -1));
        int user = r.i("user_id", -1);
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        if (c != null && CoursePortal.contains(CoursePortal.ids(c, "members"), user)) {
            for (JsonElement id : CoursePortal.ids(c, "courses")) {
                JsonObject uc = Catalogue.enrolment(p, user, id.getAsInt());
                if (uc == null) {
                    uc = new JsonObject();
                    uc.addProperty("id", p.nextId("user_courses"));
                    uc.addProperty("user_id", user);
                    uc.addProperty("course_id", id.getAsInt());
                    uc.addProperty("status", 0);
                    uc.addProperty("elective_time", CoursePortal.now());
                    uc.addProperty("assign_id", 0);
                    uc.addProperty("assign_name", "");
                    uc.add("class_id", c.get("id"));
                    uc.add("class_name", c.get("class_name"));
                    uc.addProperty("progress", 0);
                    uc.addProperty("complete_year", "");
                    p.arr("user_courses").add(uc);
                }
                JsonObject row = Catalogue.userCourse(p, uc);
                row.add("class_id", c.get("id"));
                a.add(row);
            }
        }
        o.add("user_course", a);
        return o;
    }

    private static JsonObject users(CoursePortal p, JsonObject owner) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        if (owner != null) {
            for (JsonElement id : CoursePortal.ids(owner, "members")) {
                JsonObject u = p.find("users", "id", id.getAsInt());
                JsonObject out = new JsonObject();
                out.add("user_id", u.get("id"));
                for (String f : new String[]{"realname", "introduction", "sex", "folk", "email", "mobile"}) out.add(f, u.get(f));
                // the roster's avatars are paths below the portal's /tm
                out.addProperty("avatar", Account.avatarUrl(p, u).substring(p.url("/tm").length()));
                a.add(out);
            }
        }
        o.add("users", a);
        return o;
    }

    private static JsonObject groups(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String f : new String[]{"id", "uuid", "group_name", "introduction"}) out.add(f, g.get(f));
            out.addProperty("status", CoursePortal.contains(CoursePortal.ids(g, "members"), r.i("user_id", -1)) ? 1 : 0);
            out.addProperty("user_count", CoursePortal.ids(g, "members").size());
            a.add(out);
        }
        o.add("group", a);
        return o;
    }

    private static Object member(CoursePortal p, Http.Request r, boolean join) {
        JsonObject g = p.find("groups", "id", r.i("group_id", -1));
        if (g == null || p.user(r) == null) return "0";
        CoursePortal.remove(CoursePortal.ids(g, "members"), r.i("user_id", -1));
        if (join) CoursePortal.ids(g, "members").add(r.i("user_id", -1));
        return "1";
    }

    /** type 2: messages newer than id; otherwise older than it; deleted ones are named in delete_chat. */
    private static JsonObject chats(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        int id = r.i("id", 0);
        boolean newer = r.i("type", 2) == 2;
        int count = r.i("count", 20);
        for (JsonElement e : p.arr("chats")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("relation_id").getAsString().equals(r.p("relation_id"))) continue;
            int cid = c.get("id").getAsInt();
            if ((newer ? cid > id : cid < id) && a.size() < count) {
                JsonObject u = p.find("users", "id", c.get("user_id").getAsInt());
                JsonObject out = c.deepCopy();
                out.addProperty("realname", u.get("realname").getAsString());
                out.addProperty("avatar", Account.avatarUrl(p, u));
                a.add(out);
            }
        }
        o.add("chat", a);
        o.add("delete_chat", new JsonArray());
        return o;
    }

    /** The system notices and those of the user's classes and groups. */
    private static JsonObject notices(CoursePortal p, Http.Request r) {
        java.util.List<String> mine = relations(p, r.i("user_id", -1));
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("notices")) if (mine.contains(e.getAsJsonObject().get("uuid").getAsString())) a.add(e);
        o.add("notice", a);
        return o;
    }

    static java.util.List<String> relations(CoursePortal p, int user) {
        java.util.List<String> list = new java.util.ArrayList<>();
        list.add(p.db.get("system_uuid").getAsString());
        for (String arr : new String[]{"classes", "groups"}) {
            for (JsonElement e : p.arr(arr)) {
                if (CoursePortal.contains(CoursePortal.ids(e.getAsJsonObject(), "members"), user)) list.add(e.getAsJsonObject().get("uuid").getAsString());
            }
        }
        return list;
    }

    private static JsonObject resources(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("resources")) {
            JsonObject res = e.getAsJsonObject();
            if (!res.get("relation_id").getAsString().equals(r.p("relation_id"))) continue;
            JsonObject out = res.deepCopy();
            String path = "/resource/" + res.get("id").getAsString() + (res.get("doc_type").getAsInt() == 1 ? ".pdf" : ".ppt.pdf");
            out.addProperty("url", path);
            out.addProperty("size", Files.resourceSize(res) + "B");
            a.add(out);
        }
        o.add("resource", a);
        return o;
    }
}

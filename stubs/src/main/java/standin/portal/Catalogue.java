/* Stand-in course portal: the catalogue (home page, categories, subjects, searches, channels,
 * teachers) and the user's course lists, all computed from the portal's state. */
package standin.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class Catalogue {
    private Catalogue() {
    }

    static void register(CoursePortal p) {
        p.routes.put("/tm/device/recommend.do", r -> recommend(p, r));
        p.routes.put("/tm/device/category.do", r -> categories(p));
        p.routes.put("/tm/device/subject.do", r -> subjects(p, s -> s.get("category_id").getAsInt() == r.i("category_id", -1)));
        p.routes.put("/tm/device/subject!microcourse.do", r -> subjects(p, s -> s.get("type").getAsInt() == 2));
        p.routes.put("/tm/device/recommend!subject.do", r -> {
            JsonObject o = CoursePortal.ok();
            o.add("category", category(p, r.i("category_id", -1)));
            return o;
        });
        p.routes.put("/tm/device/course!list.do", r -> courses(p, r, c -> inSubject(c, r.i("subject_id", -1))));
        p.routes.put("/tm/device/search.do", r -> courses(p, r, c -> matches(p, c, r.p("keyword"))));
        p.routes.put("/tm/device/course!type.do", r -> courses(p, r, c -> c.get("course_type").getAsInt() == r.i("type", -1)));
        p.routes.put("/tm/device/course!year.do", r -> courses(p, r, c -> c.get("create_time").getAsString().startsWith(r.p("year"))));
        p.routes.put("/tm/device/channel!course.do", r -> courses(p, r, c -> CoursePortal.contains(CoursePortal.ids(c, "channels"), r.i("channel_id", -1))));
        p.routes.put("/tm/device/channel!newCourse.do", r -> courses(p, r, c -> isNew(c, r)));
        p.routes.put("/tm/device/channel!hot.do", r -> {
            JsonObject o = courses(p, r, c -> CoursePortal.contains(CoursePortal.ids(c, "channels"), 2));
            sort(o.getAsJsonArray("course"), Comparator.comparingInt((JsonObject c) -> -c.get("elective_count").getAsInt()));
            return o;
        });
        p.routes.put("/tm/device/channel.do", r -> {
            JsonObject o = CoursePortal.ok();
            JsonArray a = new JsonArray();
            for (JsonElement e : p.arr("channels")) {
                if (e.getAsJsonObject().get("channel_type").getAsString().equals(r.p("channel_type"))) a.add(e);
            }
            o.add("channel", a);
            return o;
        });
        p.routes.put("/tm/device/teacher.do", r -> {
            JsonObject o = CoursePortal.ok();
            o.add("teacher", teachers(p));
            return o;
        });
        p.routes.put("/tm/device/teacher!course.do", r -> courses(p, r, c -> c.get("teacher_id").getAsInt() == r.i("teacher_id", -1)));
        p.routes.put("/tm/device/course_zhanyi.do", r -> {
            JsonObject o = CoursePortal.ok();
            o.add("recommend", p.arr("zhanyi"));
            return o;
        });
        p.routes.put("/tm/device/course_zhanyi!course.do", r -> courses(p, r, c -> CoursePortal.contains(CoursePortal.ids(c, "zhanyi"), r.i("recommend_type", -1))));
        p.routes.put("/tm/device/course!assign.do", r -> assigned(p, r));
        p.routes.put("/tm/device/user_course!all.do", r -> userCourses(p, r, uc -> true));
        p.routes.put("/tm/device/user_course.do", r -> userCourses(p, r, uc -> uc.get("status").getAsInt() == 0));
        p.routes.put("/tm/device/user_course!complete.do", r -> {
            JsonObject o = userCourses(p, r, uc -> uc.get("status").getAsInt() == 1
                    && uc.get("complete_year").getAsString().startsWith(r.p("year")));
            o.add("course", o.remove("user_course"));
            for (JsonElement e : o.getAsJsonArray("course")) e.getAsJsonObject().add("id", e.getAsJsonObject().get("course_id"));
            return o;
        });
        // the hours of the courses the user completed in the year (all years without one): assigned ones are
        // required, a class's are class hours, the rest elective
        p.routes.put("/tm/device/user_record.do", r -> {
            double[] hours = new double[3];
            for (JsonElement e : p.arr("user_courses")) {
                JsonObject uc = e.getAsJsonObject();
                if (uc.get("user_id").getAsInt() != r.i("user_id", -1) || uc.get("status").getAsInt() != 1
                        || r.p("year") != null && !uc.get("complete_year").getAsString().startsWith(r.p("year"))) continue;
                int kind = uc.get("class_id").getAsInt() != 0 ? 2 : uc.get("assign_id").getAsInt() != 0 ? 0 : 1;
                hours[kind] += p.find("courses", "id", uc.get("course_id").getAsInt()).get("period").getAsDouble();
            }
            JsonObject o = CoursePortal.ok();
            o.addProperty("required_period", hours[0]);
            o.addProperty("elective_period", hours[1]);
            o.addProperty("class_course_period", hours[2]);
            return o;
        });
    }

    // ---- the shapes the app parses ----

    static JsonObject course(CoursePortal p, JsonObject c) {
        JsonObject o = new JsonObject();
        int id = c.get("id").getAsInt();
        JsonObject teacher = p.find("teachers", "id", c.get("teacher_id").getAsInt());
        int count = 0;
        double score = 0;
        for (JsonElement e : p.arr("comments")) {
            if (e.getAsJsonObject().get("course_id").getAsInt() == id) {
                count++;
                score += e.getAsJsonObject().get("score").getAsDouble();
            }
        }
        int electives = 0;
        for (JsonElement e : p.arr("user_courses")) if (e.getAsJsonObject().get("course_id").getAsInt() == id) electives++;
        o.addProperty("id", id);
        for (String f : new String[]{"course_no", "course_name", "category", "course_introduction", "create_time"}) o.add(f, c.get(f));
        o.addProperty("logo1", p.url("/tm/upload/logo/" + c.get("course_no").getAsString() + ".png"));
        o.addProperty("logo2", p.url("/tm/upload/logo/" + c.get("course_no").getAsString() + ".png"));
        for (String f : new String[]{"course_type", "courseware_type", "lecturer_introduction", "period", "credit", "is_test", "definition"}) o.add(f, c.get(f));
        o.addProperty("lecturer", teacher.get("teacher_name").getAsString());
        o.addProperty("lecturer_avatar", p.url("/tm/upload/avatar/t" + teacher.get("id").getAsInt() + ".png"));
        o.addProperty("elective_count", electives);
        o.addProperty("comment_score", count == 0 ? 0 : score / count);
        o.addProperty("comment_count", count);
        o.addProperty("deleted", 0);
        o.addProperty("sn", id);
        return o;
    }

    /** A course with the user's enrolment in it (id is the enrolment's). */
    static JsonObject userCourse(CoursePortal p, JsonObject uc) {
        JsonObject c = course(p, p.find("courses", "id", uc.get("course_id").getAsInt()));
        JsonObject o = c.deepCopy();
        o.addProperty("course_id", c.get("id").getAsInt());
        o.addProperty("id", uc.get("id").getAsInt());
        o.addProperty("user_course_id", uc.get("id").getAsInt());
        for (String f : new String[]{"status", "complete_year", "elective_time", "assign_id", "assign_name", "class_id", "class_name"}) {
            o.add(f, uc.get(f));
        }
        o.addProperty("progress", uc.get("progress").getAsString());
        return o;
    }

    static JsonArray teachers(CoursePortal p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("teachers")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("avatar", p.url("/tm/upload/avatar/t" + t.get("id").getAsInt() + ".png"));
            a.add(t);
        }
        return a;
    }

    static JsonObject subject(CoursePortal p, JsonObject s) {
        JsonObject o = s.deepCopy();
        int count = 0;
        for (JsonElement e : p.arr("courses")) if (inSubject(e.getAsJsonObject(), s.get("id").getAsInt())) count++;
        o.addProperty("course_count", count);
        o.addProperty("logo1", p.url("/tm/upload/subject/" + s.get("id").getAsInt() + ".png"));
        o.addProperty("logo2", p.url("/tm/upload/subject/" + s.get("id").getAsInt() + ".png"));
        return o;
    }

    static JsonObject category(CoursePortal p, int id) {
        JsonObject o = new JsonObject();
        for (JsonElement g : p.arr("category_groups")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").getAsInt() == id) o.addProperty("category_name", c.getAsJsonObject().get("name").getAsString());
            }
        }
        o.addProperty("category_id", String.valueOf(id));
        JsonArray subjects = new JsonArray();
        for (JsonElement e : p.arr("subjects")) {
            if (e.getAsJsonObject().get("category_id").getAsInt() == id) subjects.add(subject(p, e.getAsJsonObject()));
        }
        o.add("subject", subjects);
        return o;
    }

    static boolean inSubject(JsonObject c, int subject) {
        for (String s : c.get("category").getAsString().split(",")) if (s.trim().equals(String.valueOf(subject))) return true;
        return false;
    }

    private static boolean matches(CoursePortal p, JsonObject c, String keyword) {
        if (keyword.isEmpty()) return false;
        String lecturer = p.find("teachers", "id", c.get("teacher_id").getAsInt()).get("teacher_name").getAsString();
        return c.get("course_name").getAsString().contains(keyword) || lecturer.contains(keyword)
                || c.get("course_introduction").getAsString().contains(keyword);
    }

    /** type 1: created in the last "date" days; type 2: created in the month "date" (yyyy-MM). */
    private static boolean isNew(JsonObject c, Http.Request r) {
        String created = c.get("create_time").getAsString();
        if (r.i("type", 1) == 2) return created.startsWith(r.p("date"));
        long days = r.i("date", 30);
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
        return created.compareTo(since) >= 0;
    }

    private static JsonObject courses(CoursePortal p, Http.Request r, Predicate<JsonObject> which) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("courses")) {
            if (which.test(e.getAsJsonObject())) {
                JsonObject c = course(p, e.getAsJsonObject());
                JsonObject uc = enrolment(p, r.i("user_id", -1), c.get("id").getAsInt());
                c.addProperty("user_course_id", uc == null ? -1 : uc.get("id").getAsInt());
                a.add(c);
            }
        }
        o.add("course", a);
        return o;
    }

    static JsonObject enrolment(CoursePortal p, int user, int course) {
        for (JsonElement e : p.arr("user_courses")) {
            JsonObject uc = e.getAsJsonObject();
            if (uc.get("user_id").getAsInt() == user && uc.get("course_id").getAsInt() == course) return uc;
        }
        return null;
    }

    private static JsonObject userCourses(CoursePortal p, Http.Request r, Predicate<JsonObject> which) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("user_courses")) {
            JsonObject uc = e.getAsJsonObject();
            if (uc.get("user_id").getAsInt() == r.i("user_id", -1) && which.test(uc)) a.add(userCourse(p, uc));
        }
        o.add("user_course", a);
        return o;
    }

    /** The required courses of the user's assignment batches that the user has not started. */
    private static JsonObject assigned(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("assigns")) {
            JsonObject as = e.getAsJsonObject();
            if (as.get("user_id").getAsInt() != r.i("user_id", -1)) continue;
            for (JsonElement id : as.getAsJsonArray("course_ids")) {
                if (enrolment(p, r.i("user_id", -1), id.getAsInt()) != null) continue;
                JsonObject c = course(p, p.find("courses", "id", id.getAsInt()));
                c.add("assign_id", as.get("assign_id"));
                c.add("assign_name", as.get("assign_name"));
                a.add(c);
            }
        }
        o.add("course", a);
        return o;
    }

    private static JsonObject categories(CoursePortal p) {
        JsonObject o = CoursePortal.ok();
        JsonArray groups = new JsonArray();
        for (JsonElement e : p.arr("category_groups")) {
            JsonObject g = new JsonObject();
            JsonArray names = new JsonArray();
            JsonObject name = new JsonObject();
            name.add("name", e.getAsJsonObject().get("name"));
            names.add(name);
            g.add("group_name", names);
            g.add("category", e.getAsJsonObject().get("categories"));
            groups.add(g);
        }
        o.add("category_group", groups);
        return o;
    }

    private static JsonObject subjects(CoursePortal p, Predicate<JsonObject> which) {
        JsonObject o = CoursePortal.ok();
        JsonArray a = new JsonArray();
        for (JsonElement e : p.arr("subjects")) if (which.test(e.getAsJsonObject())) a.add(subject(p, e.getAsJsonObject()));
        o.add("subject", a);
        return o;
    }

    /** Banners (a course, a subject, a web page), a channel per channel, the teachers and the categories. */
    private static JsonObject recommend(CoursePortal p, Http.Request r) {
        JsonObject o = CoursePortal.ok();
        JsonArray big = new JsonArray();
        JsonObject first = p.arr("courses").get(0).getAsJsonObject();
        big.add(banner(p, 1, first.get("id").getAsString(), first.get("course_name").getAsString()));
        JsonObject subject = p.arr("subjects").get(0).getAsJsonObject();
        big.add(banner(p, 2, subject.get("id").getAsString(), subject.get("name").getAsString()));
        JsonObject web = banner(p, 3, "", "平台公告");
        web.addProperty("url", p.url("/portal/info!mobileInfoList.action?info.category_id=notice"));
        big.add(web);
        o.add("recommend_big", big);
        JsonArray small = new JsonArray();
        for (JsonElement ch : p.arr("channels")) {
            JsonObject s = new JsonObject();
            s.add("category_name", ch.getAsJsonObject().get("channel_name"));
            JsonArray list = new JsonArray();
            for (JsonElement e : p.arr("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (!CoursePortal.contains(CoursePortal.ids(c, "channels"), ch.getAsJsonObject().get("id").getAsInt())) continue;
                JsonObject full = course(p, c);
                JsonObject rc = new JsonObject();
                rc.add("course_id", full.get("id"));
                for (String f : new String[]{"course_name", "lecturer", "logo2", "create_time", "elective_count"}) rc.add(f, full.get(f));
                list.add(rc);
            }
            s.add("course", list);
            small.add(s);
        }
        o.add("recommend_small", small);
        JsonObject teacher = new JsonObject();
        teacher.addProperty("category_name", "名师");
        teacher.add("teacher", teachers(p));
        o.add("recommend_teacher", teacher);
        JsonArray cats = new JsonArray();
        for (JsonElement g : p.arr("category_groups")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("categories")) cats.add(category(p, c.getAsJsonObject().get("id").getAsInt()));
        }
        o.add("category", cats);
        return o;
    }

    private static JsonObject banner(CoursePortal p, int type, String param, String name) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("param", param);
        b.addProperty("url", "");
        b.addProperty("logo2_phone", p.url("/tm/upload/banner/" + type + ".png"));
        b.addProperty("category", "");
        b.addProperty("category_name", name);
        return b;
    }

    static void sort(JsonArray a, Comparator<JsonObject> by) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        list.sort(by);
        while (a.size() > 0) a.remove(0);
        for (JsonObject o : list) a.add(o);
    }
}

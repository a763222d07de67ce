/* Stand-in course portal: log in, account state, passwords, version check, crash reports, avatar. */
package standin.portal;

import com.google.gson.JsonObject;

import javax.crypto.Cipher;

final class Account {
    private Account() {
    }

    static void register(CoursePortal p) {
        p.routes.put("/tm/device/login.do", r -> login(p, r));
        p.routes.put("/tm/device/user_status.do", r -> status(p, r));
        p.routes.put("/tm/device/reset_password.do", r -> reset(p, r));
        p.routes.put("/tm/device/change_password.do", r -> change(p, r));
        p.routes.put("/tm/device/version_check.do", r -> version(p, r));
        p.routes.put("/tm/device/exception!push.do", r -> {
            JsonObject e = new JsonObject();
            e.addProperty("exception", r.p("exception"));
            e.addProperty("device", r.p("device"));
            p.arr("exceptions").add(e);
            return "1";
        });
        p.routes.put("/tm/device/upload_avatar.do", r -> avatar(p, r));
    }

    /** Strong: 8 or more characters with upper- and lower-case letters and digits. */
    static boolean strong(String pw) {
        return pw.length() >= 8 && pw.chars().anyMatch(Character::isUpperCase)
                && pw.chars().anyMatch(Character::isLowerCase) && pw.chars().anyMatch(Character::isDigit);
    }

    private static JsonObject byLogin(CoursePortal p, String login) {
        for (com.google.gson.JsonElement e : p.arr("users")) {
            if (e.getAsJsonObject().get("login").getAsString().equals(login)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object login(CoursePortal p, Http.Request r) throws Exception {
        JsonObject u = byLogin(p, r.p("username"));
        String pw;
        try {
            pw = CoursePortal.des(Cipher.DECRYPT_MODE, r.p("password"));
        } catch (Exception e) {
            pw = null;
        }
        JsonObject reply = new JsonObject();
        if (u == null || !u.get("enabled").getAsBoolean() || !u.get("password").getAsString().equals(pw)) {
            reply.addProperty("status", 0);
            reply.addProperty("message", u != null && !u.get("enabled").getAsBoolean() ? "账号已停用" : "用户名或密码错误");
            return reply;
        }
        reply.addProperty("status", 1);
        reply.addProperty("message", "登录成功");
        reply.addProperty("system_uuid", p.db.get("system_uuid").getAsString());
        reply.addProperty("is_class_teacher", u.get("is_class_teacher").getAsString());
        JsonObject user = new JsonObject();
        user.addProperty("id", u.get("id").getAsInt());
        user.addProperty("uuid", u.get("uuid").getAsString());
        user.addProperty("status", u.get("status").getAsInt());
        user.addProperty("realname", u.get("realname").getAsString());
        user.addProperty("avatar", avatarUrl(p, u));
        user.addProperty("message", u.get("status").getAsInt() == 2
                ? "您的登录密码过于简单，请修改密码（8位以上，包含大小写字母和数字）" : "");
        reply.add("user", user);
        return reply;
    }

    static String avatarUrl(CoursePortal p, JsonObject u) {
        return u.has("avatar") ? u.get("avatar").getAsString() : p.url("/tm/upload/avatar/" + u.get("id").getAsInt() + ".png");
    }

    private static Object status(CoursePortal p, Http.Request r) {
        JsonObject u = p.user(r);
        JsonObject reply = new JsonObject();
        String status = u == null || !u.get("enabled").getAsBoolean() ? "0" : u.get("status").getAsInt() == 2 ? "2" : "1";
        reply.addProperty("status", status);
        reply.addProperty("clientid", u == null ? "" : u.get("uuid").getAsString());
        reply.addProperty("message", "0".equals(status) ? "账号已停用，请重新登录" : "");
        reply.addProperty("course_share", p.url("/tm/course/"));
        return reply;
    }

    /** A user who names both the login and the real name gets the password "Abc12345". */
    private static Object reset(CoursePortal p, Http.Request r) {
        JsonObject u = byLogin(p, r.p("login_name"));
        if (u == null || !u.get("realname").getAsString().equals(r.p("user_name"))) return "0";
        u.addProperty("password", "Abc12345");
        u.addProperty("status", 1);
        return "1";
    }

    private static Object change(CoursePortal p, Http.Request r) throws Exception {
        JsonObject u = p.user(r);
        JsonObject reply = new JsonObject();
        if (u == null || !u.get("password").getAsString().equals(CoursePortal.des(Cipher.DECRYPT_MODE, r.p("old_password")))) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "原密码错误");
            return reply;
        }
        String pw = CoursePortal.des(Cipher.DECRYPT_MODE, r.p("new_password"));
        if (!strong(pw)) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "密码长度应在8位以上，且包含大小写字母和数字");
            return reply;
        }
        u.addProperty("password", pw);
        u.addProperty("status", 1);
        reply.addProperty("status", 1);
        reply.addProperty("message", "修改成功");
        return reply;
    }

    /** "1:<message>" when the portal has a newer version than the app's, else "0". */
    private static Object version(CoursePortal p, Http.Request r) {
        String latest = p.db.get("app_version").getAsString();
        return compare(latest, r.p("version")) > 0 ? "1:发现新版本" + latest + "，请升级" : "0";
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object avatar(CoursePortal p, Http.Request r) {
        JsonObject u = p.user(r);
        byte[] image = r.files.get("image");
        JsonObject reply = new JsonObject();
        if (u == null || image == null) {
            reply.addProperty("status", 0);
            return reply;
        }
        String path = "/tm/upload/avatar/" + u.get("id").getAsInt() + "_" + System.nanoTime() + ".jpg";
        p.uploads.put(path, image);
        u.addProperty("avatar", p.url(path));
        reply.addProperty("status", 1);
        reply.addProperty("avatar", p.url(path));
        return reply;
    }
}

/*
 * Drives the login screen and the screens around it against the portal held by the shared test
 * base, then checks the toasts, started intents and saved preferences that each flow leaves
 * behind. Most tests log in first and then change the portal's JSON user record, so the next
 * screen that is built sees a different account state. The first entry of the portal's "users"
 * array is the account that logs in as "tom". Saved credentials sit in the private "config"
 * preferences, and the password is stored there only in encrypted form, readable through DesUtil.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.callerix.cloudclassroom_gaojian.tools.DesUtil;
import com.callerix.cloudclassroom_gaojian.ui.ChangePasswordActivity;
import com.callerix.cloudclassroom_gaojian.ui.LoginActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;
import com.callerix.cloudclassroom_gaojian.ui.ResetPasswordActivity;
import com.callerix.cloudclassroom_gaojian.ui.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Log in, forced and voluntary password changes, reset and log out. */
public class LoginTest extends AppTest {
    /**
     * Opens the same private "config" preferences file that the login screen writes to, so
     * assertions read the exact values the app stored.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity a = enter("tom", "nope");
        // The portal's reply arrives asynchronously, so the toast text is polled until it matches
        // instead of being read once.
        waitFor("the reply", () -> "用户名或密码错误".equals(toast()));
        // The screen neither finishing nor starting another activity is what shows that a failed
        // login keeps the user on this screen.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rightPasswordSavesTheUserAndOpensTheFiveTabs() throws Exception {
        LoginActivity a = enter("tom", "Passw0rd1");
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The name and user id are stored as plain strings, but the password is stored encrypted,
        // which is why it is decrypted before the comparison.
        assertEquals("tom", config().getString("username", null));
        assertEquals("1001", config().getString("user_id", null));
        assertEquals("Passw0rd1", DesUtil.decrypt(config().getString("password", null)));
        assertTrue(a.isFinishing());
        // The main screen is built from the intent the login started, so it receives whatever
        // extras the login put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        // Each tab tag must be registered on the TabHost; passing the tag as the assertion message
        // makes a failure name the absent tab.
        for (String tab : new String[]{"推荐", "分类", "学习中心", "班级", "考试"}) assertNotNull(tab, shadowOf(tabs).getSpecByTag(tab));
    }

    @Test
    public void weakPasswordAtLoginOffersTheChange() {
        // The "weak" account logs in with a simple numeric password, and confirming the dialog
        // that follows must lead to the change screen rather than to the main screen.
        LoginActivity a = enter("weak", "123456");
        clickInDialog("确定");
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void mainScreenForcesTheChangeWhileThePasswordIsWeak() {
        nextStarted(enter("tom", "Passw0rd1"));
        // The status is raised only after the login has succeeded, so only the main screen's own
        // check can react to it.
        portal.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("status", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickInDialog("修改密码");
        Intent change = nextStarted(main);
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // The extra's default here is 0, so reading 1 shows that the main screen marked this
        // change as its forced path.
        assertEquals(1, change.getIntExtra("type", 0));
    }

    @Test
    public void aDisabledAccountIsLoggedOut() {
        nextStarted(enter("tom", "Passw0rd1"));
        // The account is disabled only after login, so the log-out has to come from the main
        // screen's own account check.
        portal.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("enabled", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it finds, because a lambda can
        // capture only effectively final locals.
        Intent[] login = new Intent[1];
        waitFor("the log-out", () -> {
            // Each call consumes one started intent, so any other screens the main screen starts
            // are skipped until the login screen appears.
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) login[0] = i;
            return login[0] != null;
        });
        assertEquals("账号已停用，请重新登录", toast());
    }

    @Test
    public void changePasswordSendsBothAndKeepsTheNewOne() throws Exception {
        loggedIn("tom", "Passw0rd1");
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.old_password)).setText("Passw0rd1");
        ((EditText) c.findViewById(R.id.new_password)).setText("NewPassw0rd");
        ((EditText) c.findViewById(R.id.again_password)).setText("NewPassw0rd");
        c.findViewById(R.id.Change_password).performClick();
        waitFor("the change", c::isFinishing);
        // The change must land in two places: the encrypted local copy and the portal's record of
        // the account.
        assertEquals("NewPassw0rd", DesUtil.decrypt(config().getString("password", null)));
        assertEquals("NewPassw0rd", portal.data().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() {
        loggedIn("tom", "Passw0rd1");
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.old_password)).setText("bad");
        ((EditText) c.findViewById(R.id.new_password)).setText("NewPassw0rd");
        ((EditText) c.findViewById(R.id.again_password)).setText("NewPassw0rd");
        c.findViewById(R.id.Change_password).performClick();
        waitFor("the reply", () -> "原密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After a wrong old password the screen stays open so the user can retry; nothing is sent
        // as a change.
        assertFalse(c.isFinishing());
    }

    @Test
    public void resetPasswordNeedsTheLoginAndTheRealName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_reset_password).performClick();
        Intent i = shadowOf(login).getNextStartedActivity();
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, i).setup().get();
        ((EditText) r.findViewById(R.id.tv_identity)).setText("tom");
        ((EditText) r.findViewById(R.id.tv_realname)).setText("别人");
        // The first attempt uses a real name that does not match the account, so the portal
        // refuses it; the second attempt uses the matching name.
        r.findViewById(R.id.reset_password).performClick();
        waitFor("the refusal", () -> "重置密码失败，请核对登录名和姓名".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((EditText) r.findViewById(R.id.tv_realname)).setText("汤姆");
        r.findViewById(R.id.reset_password).performClick();
        waitFor("the reset", r::isFinishing);
        // A successful reset sets the portal's password for the account to "Abc12345".
        assertEquals("Abc12345", portal.data().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void logOutFromSettingsReturnsToLoginKeepingTheName() {
        loggedIn("tom", "Passw0rd1");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.iv_exit).performClick();
        Intent i = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // CLEAR_TOP makes an existing login screen in the task come to the front with the screens
        // above it closed, instead of stacking a second copy.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(set.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        // The login field is filled with the last user name, whether it comes from the intent or
        // from the preferences that log-out left in place.
        assertEquals("tom", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
    }
}

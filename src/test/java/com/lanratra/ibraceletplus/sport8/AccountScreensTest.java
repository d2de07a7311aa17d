package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Server;

import static com.lanratra.ibraceletplus.sport8.TestUtil.click;
import static com.lanratra.ibraceletplus.sport8.TestUtil.type;
import static com.lanratra.ibraceletplus.sport8.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first screens: register, log in, forgotten password, permission guide. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Before
    public void setUp() {
        Server.start();
        Server.reset();
    }

    /**
     * The toast count is read before the click, so the wait ends on a toast raised by this press
     * and not on one left over from an earlier call. A null password skips the password field, for
     * screens that have only a name.
     */
    private static Intent submit(Class<? extends Activity> screen, int button, String name, String password) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        type(activity, R.id.etName, name);
        if (password != null) type(activity, R.id.etPassword, password);
        int toasts = ShadowToast.shownToastCount();
        click(activity, button);
        waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String runningData(String key) {
        // A new helper is opened on the app database for each call, and a missing key reads as the
        // empty string.
        IBraceletplusSQLiteHelper helper = new IBraceletplusSQLiteHelper(RuntimeEnvironment.getApplication(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        return IBraceletplusSQLiteHelper.getRunningData(helper, key, "");
    }

    @Test
    public void registerThenLogInOpensTheMainScreen() {
        // Registering goes back to the login screen and creates the account on the server.
        Intent next = submit(RegisterActivity.class, R.id.llRegister, "ann@example.com", "secret1");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Server.account("ann@example.com"));

        next = submit(LoginActivity.class, R.id.llLogin, "ann@example.com", "secret1");
        assertEquals(PremierMainActivity.class.getName(), next.getComponent().getClassName());
        // The passport stored at login must equal the tid the server holds for the account.
        assertEquals(Server.account("ann@example.com").tid, runningData("passport"));
    }

    @Test
    public void wrongPasswordOrUnknownNameIsRefused() {
        Server.addAccount("bob@example.com", "secret1");
        // A wrong password and an unknown name both leave the screen open. The first shows
        // app_login_error_499, and after both no passport has been stored.
        assertNull(submit(LoginActivity.class, R.id.llLogin, "bob@example.com", "secret2"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_login_error_499), ShadowToast.getTextOfLatestToast());
        assertNull(submit(LoginActivity.class, R.id.llLogin, "nobody@example.com", "secret1"));
        assertEquals("", runningData("passport"));
    }

    @Test
    public void registeringATakenNameFails() {
        Server.addAccount("bob@example.com", "secret1");
        assertNull(submit(RegisterActivity.class, R.id.llRegister, "bob@example.com", "other12"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_register_error_499), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsMarkedBeforeAnythingIsSent() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etName, "not-an-address");
        type(register, R.id.etPassword, "secret1");
        click(register, R.id.llRegister);
        // A name without an address form is marked on etName first, then a three-character
        // password is marked on etPassword.
        assertNotNull(((EditText) register.findViewById(R.id.etName)).getError());
        type(register, R.id.etName, "ann@example.com");
        type(register, R.id.etPassword, "abc");
        click(register, R.id.llRegister);
        assertNotNull(((EditText) register.findViewById(R.id.etPassword)).getError());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.llLogin);
        assertNotNull(((EditText) login.findViewById(R.id.etName)).getError());
        // None of these presses reached the server, so the input checks run before anything is
        // sent.
        assertTrue(Server.commands().isEmpty());
    }

    @Test
    public void noServerMeansNoLogin() {
        Server.addAccount("ann@example.com", "secret1");
        Server.stop();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, "ann@example.com");
        type(login, R.id.etPassword, "secret1");
        click(login, R.id.llLogin);
        // With the server stopped, the test waits until loginThread is null, which marks the end
        // of the attempt, and then expects the timeout toast.
        waitFor(() -> ((LoginActivity) login).loginThread == null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", runningData("passport"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_network_error_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsAskedFor() {
        Server.addAccount("ann@example.com", "secret1");
        // The forgotten-password screen has only a name, hence the null password. A known name
        // goes back to login with a success toast, and an unknown one stays put with an error
        // toast.
        Intent next = submit(ForgetPwdActivity.class, R.id.llForgetPwd, "ann@example.com", null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_getback_pwd_success), ShadowToast.getTextOfLatestToast());

        assertNull(submit(ForgetPwdActivity.class, R.id.llForgetPwd, "nobody@example.com", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_getback_pwd_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGuideOpensFromLoginAndShowsItsSteps() {
        // MANUFACTURER must be set before the login screen is built, because the guide intent has
        // already been started by the time setup returns.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent guide = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity guideScreen = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
        click(guideScreen, R.id.ll_bootcompleted);
        Intent settings = shadowOf(guideScreen).getNextStartedActivity();
        // The first start goes to that maker's settings package. The detail screen is started
        // later, hence the wait.
        assertEquals("com.samsung.android.sm", settings.getComponent().getPackageName());
        assertTrue(waitFor(() -> shadowOf(guideScreen).peekNextStartedActivity() != null));
        Intent detail = shadowOf(guideScreen).getNextStartedActivity();
        // The detail intent carries the maker's layout for the boot-completed step, and the detail
        // screen shows exactly one child in ll_main.
        assertEquals(R.layout.permission_samsung, detail.getIntExtra("resId_bootcompleted", -1));

        Activity detailScreen = Robolectric.buildActivity(PermissionGuideDetailActivity.class, detail).setup().get();
        assertEquals(1, ((LinearLayout) detailScreen.findViewById(R.id.ll_main)).getChildCount());
    }
}

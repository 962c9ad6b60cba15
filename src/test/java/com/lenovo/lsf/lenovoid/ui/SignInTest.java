/*
 * Robolectric tests that drive the sign-in, password-reset and rename screens against a
 * SignInServer, started fresh for each test with one account. The server's base URL goes to the
 * code under test through a system property, and sign-in results come back through a static
 * listener into results. waitUntil polls while idling the main looper, so callbacks from
 * background work can run; next follows the activity a screen starts. Views are found by resource
 * name through ResourceHelper.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SignInServer;

/** The sign-in screens against the sign-in server stand-in. The device's locale is en-US (overseas: mail accounts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {
    private SignInServer server;
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty list.
     */
    private final List<STInfo> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SignInServer().addAccount("ann@example.com", "secret1").start();
        // tearDown clears this property, so no later test sees a stopped server.
        System.setProperty("lenovoid.base.url", server.getBaseUrl());
        // The listener is static; each test registers the add method of its own list.
        PsLoginActivity.setOnSTInfoListener(results::add);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("lenovoid.base.url");
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // 10 seconds in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        boolean ok;
        // ok keeps the last check, so a condition that becomes true on the final pass still
        // passes; idling runs main-looper callbacks, and the sleep gives background threads time.
        while (!(ok = done.getAsBoolean()) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited for " + what, ok);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the screen `from` opens, checks its class and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        // A one-element array lets the lambda store the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the value found in the poll is kept for
        // use below.
        waitUntil(cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return start(cls, started[0]);
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) a.findViewById(ResourceHelper.getIdentifier(a, "id", id))).setText(text);
    }

    private static void click(Activity a, String id) {
        a.findViewById(ResourceHelper.getIdentifier(a, "id", id)).performClick();
    }

    private PsLoginActivity login(String password) {
        PsLoginActivity login = start(PsLoginActivity.class, new Intent().putExtra("rid", "tv.example"));
        type(login, "et_countrycity", "ann@example.com");
        type(login, "et_login_or_psw_edit", password);
        // Returns without waiting; each test waits for its own outcome.
        click(login, "bt_login_next_or_login");
        return login;
    }

    @Test
    public void signInWithAKnownAccountReturnsItsTokenToTheCaller() throws Exception {
        PsLoginActivity login = login("secret1");
        waitUntil("the result", () -> !results.isEmpty());
        STInfo info = results.get(0);
        assertTrue(info.isStinfo());
        // The server maps the returned token back to its account.
        assertEquals("ann@example.com", server.accountOf(info.getSt()));
        assertEquals("ann@example.com", NormalSingleUserAuth.getUserName(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndKeepsThePage() throws Exception {
        PsLoginActivity login = login("guess12");
        // The expected text is looked up through the same resource name the screen uses.
        String error = login.getString(ResourceHelper.getIdentifier(login, "string", "error_uname_psw"));
        waitUntil("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        assertFalse(login.isFinishing());
        assertNull(PsLoginActivity.getLoginTask(login));
        assertNull(NormalSingleUserAuth.getUserName(login));
    }

    @Test
    public void findPasswordSetsTheNewPasswordAndSignsIn() throws Exception {
        IncludeAreaCodeActivity account = start(IncludeAreaCodeActivity.class, new Intent()
                .putExtra("fromFindPwd", true).putExtra("current_account", "ann@example.com"));
        click(account, "bt_common");
        FindPasswordConfirmActivity confirm = next(account, FindPasswordConfirmActivity.class);
        // codeFor gives the verification code the server issued for that account.
        type(confirm, "et_common_input", server.codeFor("ann@example.com"));
        click(confirm, "bt_common_button");
        FindPasswordFinalActivity last = next(confirm, FindPasswordFinalActivity.class);
        type(last, "et_common_input", "newpass1");
        click(last, "bt_common_button");
        waitUntil("the reset", last::isFinishing);

        // The result goes back the way it came: final step, code step, account page.
        Intent data = shadowOf(last).getResultIntent();
        assertEquals(3, shadowOf(last).getResultCode());
        // Robolectric does not pass results between activities, so each result is fed by hand to
        // the activity that started the screen for a result.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, 3, data);
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
                shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // The account page answers with code 8 and the new token in the "st" extra.
        assertEquals(8, shadowOf(account).getResultCode());
        assertEquals("ann@example.com", server.accountOf(shadowOf(account).getResultIntent().getStringExtra("st")));
        // The old password is now refused: signIn returns null.
        assertNull(server.signIn("ann@example.com", "secret1"));
        assertNotNull(server.signIn("ann@example.com", "newpass1"));
    }

    @Test
    public void renameChangesTheAccountNameOnTheServerAndHere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String st = server.signIn("ann@example.com", "secret1");
        // Stores a signed-in session with the server's token, so the rename steps can act for the
        // account.
        LoginDataHelper.saveAccount(app, "ann@example.com", st, "7200", "10000", 0, false);

        UpdateAccountNameActivityStepSecond second = start(UpdateAccountNameActivityStepSecond.class,
                new Intent().putExtra("current_account", "ann@example.com"));
        type(second, "et_common_input", "anna@example.com");
        click(second, "bt_common_button");
        UpdateAccountNameActivityStepThird third = next(second, UpdateAccountNameActivityStepThird.class);
        type(third, "et_common_input", server.codeFor("anna@example.com"));
        // No click here: the test expects the third step to open the fourth once the code is
        // typed.
        UpdateAccountNameActivityStepForth done = next(third, UpdateAccountNameActivityStepForth.class);

        // The rename shows both on the server and in the locally stored user name.
        assertEquals("anna@example.com", server.accountOf(st));
        assertEquals("anna@example.com", NormalSingleUserAuth.getUserName(app));
        click(done, "bt_common_button");
        next(done, AccountInfoActivity.class);
    }
}

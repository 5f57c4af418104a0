/*
 * Drives the registration, login and logout screens under Robolectric against the test server in
 * `server`, then checks which activity each flow starts, what the server's data holds and whether
 * an `auth` key is kept in SPUtils storage. The `errors` helper sends raw requests through the
 * app's HttpRequest and collects each onError message. It marks any message that arrives off the
 * main looper, so tests can see which failures lead to a LoginActivity redirect. Started
 * activities are read from the Robolectric shadow application's queue, which `allStarted` drains
 * after `StartTest.settle` so that activities started by late answers are counted too.
 */
package com.renvirel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.renvirel.android.activity.*;
import com.renvirel.android.base.AppConstants;
import com.renvirel.android.base.bean.base.ApiResponse;
import com.renvirel.android.http.HttpRequest;
import com.renvirel.stub.ShopData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import session.UserSession;

public class AuthTest extends AppTestBase {
    /**
     * Registration inputs in the order the form checks them; the validation test pairs each index
     * with the toast label at the same index, so both arrays must stay aligned and hold nine
     * entries.
     */
    private static final int[] FIELDS = {R.id.et_first_name, R.id.et_last_name, R.id.et_email, R.id.et_password,
            R.id.et_confirm_password, R.id.et_company, R.id.et_address, R.id.et_tel, R.id.et_zipcode};

    /**
     * Sets the text directly, with no key events; the cast throws ClassCastException if the id is
     * not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** xUtils drops a click on an @Event view that comes within 300 ms of the last one. */
    private static String name(Intent i) {
        // Keeps only the simple class name: the greedy `.*\.` removes everything up to the last
        // dot, so "com.renvirel.android.activity.MainActivity" becomes "MainActivity".
        return i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Names of the activities started so far, once every answer is handled. */
    private static List<String> allStarted() {
        StartTest.settle();
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue and a
        // later call sees only activities started after this one; intents without a component are
        // skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null)
                names.add(name(i));
        return names;
    }

    private String storedEmail() {
        // Maps the token kept under the `auth` key back to an email through the server's data;
        // with no key stored, null is passed and the tests expect null back.
        return server.data.emailOf(SPUtils.getInstance().getString("auth", null));
    }

    @Test
    public void register() {
        RegisterActivity a = launch(RegisterActivity.class);
        for (int id : FIELDS)
            type(a, id, id == R.id.et_email ? "new@example.com" : "x1");
        click(a.findViewById(R.id.btn_login));
        assertEquals("MainActivity", name(nextStarted()));
        // The company typed on the form must reach the server's record for the new email.
        assertEquals("x1", server.data.user("new@example.com").getString("company"));
        assertEquals("new@example.com", storedEmail());
    }

    @Test
    public void registerChecksFieldsInOrderAndRefusesTakenEmail() {
        RegisterActivity a = launch(RegisterActivity.class);
        String[] toasts = {"First name", "Last name", "Email", "Password", "Confirm Password", "Company", "Address", "Tel", "Zip code"};
        // Each round clicks submit while field i is still empty, expects its toast, and then fills
        // it, so the toasts prove the form checks fields in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) {
            click(a.findViewById(R.id.btn_login));
            assertEquals(toasts[i] + " cannot be empty", latestToast());
            // The email gets an address the server already has; the confirmation first gets a
            // value unlike the password, which makes the mismatch toast appear, and is then set to
            // match.
            type(a, FIELDS[i], FIELDS[i] == R.id.et_email ? ShopData.WHOLESALE : FIELDS[i] == R.id.et_confirm_password ? "other" : "x1");
            if (FIELDS[i] == R.id.et_confirm_password) {
                click(a.findViewById(R.id.btn_login));
                assertEquals("Two times the password is not consistent", latestToast());
                type(a, FIELDS[i], "x1");
            }
        }
        click(a.findViewById(R.id.btn_login));
        // Every local check now passes, so the refusal comes from the server; the screen stays
        // open, nothing is started and no token is stored.
        waitForToast("The e-mail " + ShopData.WHOLESALE + " is already taken");
        assertEquals(List.of(), allStarted());
        assertFalse(a.isFinishing());
        assertNull(storedEmail());
    }

    @Test
    public void logIn() {
        LoginActivity a = launch(LoginActivity.class);
        a.findViewById(R.id.btn_right).performClick();
        // The registration intent is taken off the queue here, so the next nextStarted sees the
        // intent from the login.
        assertEquals("RegisterActivity", name(nextStarted()));
        type(a, R.id.et_email, ShopData.WHOLESALE);
        type(a, R.id.et_password, ShopData.PASSWORD);
        click(a.findViewById(R.id.btn_login));
        assertEquals("MainActivity", name(nextStarted()));
        assertEquals(ShopData.WHOLESALE, storedEmail());
    }

    @Test
    public void wrongLogInStaysAndStoresNothing() {
        LoginActivity a = launch(LoginActivity.class);
        type(a, R.id.et_email, ShopData.WHOLESALE);
        type(a, R.id.et_password, "wrong");
        click(a.findViewById(R.id.btn_login));
        waitForToast("Wrong e-mail or password");
        assertEquals(List.of(), allStarted());
        assertFalse(a.isFinishing());
        // Only the key's absence is checked, so a wrong password must not write even an empty
        // token.
        assertFalse(SPUtils.getInstance().contains("auth"));
    }

    @Test
    public void logOutFromMenu() {
        signInWholesale();
        MainActivity a = launch(MainActivity.class);
        click(a.findViewById(R.id.btn_menu));
        // The menu fragment is added while the click is handled; settling lets it attach before
        // its view is looked up by the "right_menu" tag.
        StartTest.settle();
        click(a.getSupportFragmentManager().findFragmentByTag("right_menu").getView().findViewById(R.id.btn_logout));
        assertEquals(List.of("LoginActivity"), allStarted());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("right_menu"));
        assertNull(UserSession.user);
        assertFalse(SPUtils.getInstance().contains("auth"));
        // A call that needs the session now answers "Please log in"; showLogin is false, so this
        // check starts no redirect of its own.
        assertEquals(List.of("Please log in"), errors(false, "user&extra=get_user_info"));
    }

    /**
     * Sends every call at once with the given showLogin flag, then waits until each has reached
     * onError; onSuccess records nothing, so the wait can only end when every call has failed.
     */
    private static List<String> errors(boolean showLogin, String... calls) {
        List<String> errors = new ArrayList<>();
        for (String call : calls)
            HttpRequest.newInstance().setUri("/api.php?mod=" + call).setShowLogin(showLogin).setCallback(new HttpRequest.ResponseCallback() {
                public void onSuccess(ApiResponse result) {
                }

                public void onError(String message) {
                    // Prefixing messages that arrive off the main looper makes the assertion
                    // itself show where the callback ran.
                    errors.add(Looper.myLooper() == Looper.getMainLooper() ? message : "off the main thread: " + message);
                }
            }).execute();
        waitFor("answers", () -> errors.size() == calls.length);
        return errors;
    }

    @Test
    public void signedOutOrdersRedirectToLogin() {
        launch(OrderActivity.class);
        assertEquals(List.of("LoginActivity"), allStarted());
    }

    @Test
    public void redirectOnlyOnceAndOnlyFor300WithShowLogin() {
        launch(RegisterActivity.class);
        // The first two calls start nothing: a session failure without showLogin, and a failure of
        // another kind (wrong login) with it. The third call pair fails twice with showLogin but
        // starts only one LoginActivity.
        assertEquals(List.of("Please log in"), errors(false, "order&extra=order_list"));
        assertEquals(List.of("Wrong e-mail or password"), errors(true, "user&extra=login"));
        assertEquals(List.of(), allStarted());
        assertEquals(List.of("Please log in", "Please log in"), errors(true, "order&extra=order_list", "cart&extra=index"));
        assertEquals(List.of("LoginActivity"), allStarted());
    }

    @Test
    public void redirectWithNoScreenLeftStillAnswers() {
        // The only activity is finished first, so the redirect has no screen to start from; the
        // callback must still receive the error, and nothing is started.
        launch(RegisterActivity.class).finish();
        assertEquals(List.of("Please log in"), errors(true, "order&extra=order_list"));
        assertEquals(List.of(), allStarted());
    }

    @Test
    public void noConnectionOrACutOffAnswerReachesOnError() throws IOException {
        launch(RegisterActivity.class);
        // Port 0 lets the system pick a free port; the thread answers once with headers that
        // promise 99 bytes, sends 10 of them and closes, so the client reads a cut-off body.
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n{\"status\":".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // The base URL still points here for the second call, which runs after the socket is
            // closed, so that call finds nothing listening and the connection fails.
            AppConstants.baseUrl = "http://127.0.0.1:" + cut.getLocalPort();
            assertEquals(List.of("系统错误"), errors(false, "user&extra=login"));
        }
        // The refused connection must give the same onError message as the truncated answer did.
        assertEquals(List.of("系统错误"), errors(false, "user&extra=login"));
    }
}

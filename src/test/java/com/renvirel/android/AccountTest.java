/*
 * Robolectric tests of the account screen against the stub shop server. The first test opens the
 * screen through the e-mail entry in the main menu and checks that the form is filled from the
 * server's record. It then edits six fields and checks that the server stored each one. The second
 * test walks through the change-password checks, then confirms that the new password is stored and
 * the saved auth is replaced.
 */
package com.renvirel.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.renvirel.android.activity.MainActivity;
import com.renvirel.android.activity.UserDetailActivity;
import com.renvirel.stub.ShopData;

import org.junit.Test;

public class AccountTest extends AppTestBase {
    private static final String W = ShopData.WHOLESALE;

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** xUtils drops an @Event click that comes within 300 ms of the last one. */
    private static void submit(Activity a, String password, String confirm) {
        field(a, R.id.et_password).setText(password);
        field(a, R.id.et_confirm_password).setText(confirm);
        click(a.findViewById(R.id.tv_submit));
    }

    private UserDetailActivity openFromMenu() {
        signInWholesale();
        MainActivity main = launch(MainActivity.class);
        // The menu can show the e-mail only once the user has loaded, so the test waits for the
        // session user before opening it.
        waitFor("user", () -> session.UserSession.user != null);
        click(main.findViewById(R.id.btn_menu));
        idle();
        TextView email = main.findViewById(R.id.tv_usename);
        waitFor("menu e-mail", () -> W.equals(email.getText().toString()));
        click(email);
        // Robolectric records the start instead of running it, so the intent is checked here and
        // the activity is launched by hand with it.
        Intent next = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        return launch(UserDetailActivity.class, next);
    }

    @Test
    public void accountSettingsFillFromServerAndSave() {
        UserDetailActivity a = openFromMenu();
        waitFor("form filled", () -> "Wendy".equals(field(a, R.id.et_first_name).getText().toString()));
        assertEquals(W, field(a, R.id.et_email).getText().toString());
        assertFalse(field(a, R.id.et_email).isEnabled());
        assertEquals("Example Wholesale Ltd", field(a, R.id.et_company).getText().toString());
        String[] values = {"Ann", "Lee", "New Co", "555-0222", "9 Dock Lane", "20002"};
        int[] ids = {R.id.et_first_name, R.id.et_last_name, R.id.et_company, R.id.et_tel, R.id.et_address, R.id.et_zipcode};
        String[] keys = {"first_name", "last_name", "company", "tel", "address", "zip_code"};
        for (int i = 0; i < ids.length; i++) {
            field(a, ids[i]).setText(values[i]);
        }
        click(a.findViewById(R.id.tv_submit));
        // The save answers on another thread, so the test first waits on one changed field and
        // then checks every field against its server key.
        waitFor("saved", () -> "New Co".equals(server.data.user(W).getString("company")));
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], server.data.user(W).getString(keys[i]));
        }
        // Saving leaves the disabled e-mail field unchanged on the server.
        assertEquals(W, server.data.user(W).getString("email_address"));
    }

    @Test
    public void changePasswordChecksThenStoresNewAuth() {
        String old = signInWholesale();
        UserDetailActivity a = launch(UserDetailActivity.class);
        click(a.findViewById(R.id.btn_change_password));
        idle();
        // A password of only spaces counts as empty, so the first check trips.
        submit(a, "  ", "");
        waitForToast(a.getString(R.string.str_password_null));
        submit(a, "newpass1", "");
        waitForToast(a.getString(R.string.str_confirm_password_null));
        submit(a, "newpass1", "newpass2");
        waitForToast(a.getString(R.string.str_passwor_not_match));
        // None of the rejected attempts reached the server.
        assertTrue(server.data.passwordIs(W, ShopData.PASSWORD));
        // A confirmation with surrounding spaces is accepted, so both entries are compared after
        // trimming.
        submit(a, "newpass1", " newpass1 ");
        waitFor("password changed", () -> server.data.passwordIs(W, "newpass1"));
        waitFor("fields cleared", () -> field(a, R.id.et_password).getText().length() == 0);
        assertEquals("", field(a, R.id.et_confirm_password).getText().toString());
        // Changing the password issues a new token: the stored auth differs from the old one and
        // maps to the same account, while the old token no longer resolves.
        String auth = SPUtils.getInstance().getString("auth");
        assertNotEquals(old, auth);
        assertEquals(W, server.data.emailOf(auth));
        assertNull(server.data.emailOf(old));
    }
}

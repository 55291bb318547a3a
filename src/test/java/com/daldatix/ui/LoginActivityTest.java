/*
 * Tests the login screen. The clerk enters a mobile number, requests an SMS code, which the test
 * server records and exposes through lastCode, and logs in with that code. The @Before method
 * registers the device and opens LoginActivity through a controller, so a test can later pause,
 * stop and destroy it. The tests check the countdown on the code button, the saved login state,
 * the input checks made before any request, the server's error message, a code reply that arrives
 * late, and a silent re-registration when the token has expired.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LoginActivityTest extends AppTestBase {
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void openLogin() {
        register();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void requestCode(String mobile) {
        type(R.id.usermobile_txt, mobile);
        click(R.id.get_code_btn);
    }

    private boolean countdownStarted() {
        // While counting down, the code button's label starts with "(". That prefix is the only
        // sign of the countdown used here.
        return ((TextView) activity.findViewById(R.id.get_code_btn)).getText().toString().startsWith("(");
    }

    @Test
    public void codeThenLoginSavesClerkAndOpensGestureSetup() {
        requestCode(ONE_STORE_CLERK);
        waitFor(this::countdownStarted);
        // The button stays unclickable during the countdown, so a second code cannot be requested.
        assertFalse(activity.findViewById(R.id.get_code_btn).isClickable());

        type(R.id.coode_txt, server.lastCode(ONE_STORE_CLERK));
        click(R.id.login_btn);
        waitFor(activity::isFinishing);
        assertEquals(GestureEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The login state and the mobile number are written to the "usermodel" preferences, where
        // the next start reads them.
        assertTrue(activity.getSharedPreferences("usermodel", Context.MODE_PRIVATE).getBoolean("loginStatus", false));
        assertEquals(ONE_STORE_CLERK, activity.getSharedPreferences("usermodel", Context.MODE_PRIVATE).getString("mobile", ""));

        controller.pause().stop().destroy(); // the countdown stops with the screen
        String shown = ((TextView) activity.findViewById(R.id.get_code_btn)).getText().toString();
        // Three seconds on the main looper would change a running countdown label. An unchanged
        // label shows the countdown stopped when the screen was destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, ((TextView) activity.findViewById(R.id.get_code_btn)).getText().toString());
    }

    @Test
    public void codeReplyLandingAfterLoginTapIsReadAsCodeReply() throws Exception {
        requestCode(ONE_STORE_CLERK);
        // Busy-waits on the wall clock for up to 15 s, because waitFor would run the looper and
        // let the code reply be handled too soon.
        long end = System.currentTimeMillis() + 15000;
        while (server.lastCode(ONE_STORE_CLERK) == null) { // the main looper holds the reply back
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        type(R.id.coode_txt, server.lastCode(ONE_STORE_CLERK));
        click(R.id.login_btn);
        // Both replies have to land here: login finishing the screen and the delayed code reply
        // starting the countdown.
        waitFor(() -> activity.isFinishing() && countdownStarted());
        assertEquals(GestureEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only one activity is started, so the late code reply was not treated as a second
        // successful login.
        assertNull(nextStarted());
    }

    @Test
    public void badNumberAndEmptyCodeAreRefusedWithoutRequest() {
        requestCode("12345");
        assertEquals(activity.getString(R.string.txt_write_check_number), latestToast());
        type(R.id.usermobile_txt, ONE_STORE_CLERK);
        click(R.id.login_btn);
        assertEquals(activity.getString(R.string.import_note_code), latestToast());
        // No code was issued for the clerk, so neither click reached the server's code request.
        assertNull(server.lastCode(ONE_STORE_CLERK));
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        requestCode(ONE_STORE_CLERK);
        waitFor(this::countdownStarted);
        // Picks a code that is sure to differ from the real one. If the real code is "000000" it
        // types "111111", and otherwise it types "000000".
        type(R.id.coode_txt, "000000".equals(server.lastCode(ONE_STORE_CLERK)) ? "111111" : "000000");
        click(R.id.login_btn);
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("验证码错误", latestDialogMessage());
        assertFalse(activity.isFinishing());
        // A refused code leaves the clerk logged out.
        assertFalse(app.getUserModel().loginStatus);
    }

    @Test
    public void expiredTokenRegistersAgainSilently() {
        app.getUserModel().token = "expired";
        requestCode(ONE_STORE_CLERK);
        // Requesting a code with an expired token ends with a new token in the model.
        waitFor(() -> !app.getUserModel().token.equals("expired"));
        assertNotEquals("", app.getUserModel().token);
        assertNull(latestDialogMessage());
        // No dialog was shown and no code was issued, so the code request was not completed after
        // re-registering.
        assertNull(server.lastCode(ONE_STORE_CLERK));
    }
}

/*
 * Tests the launcher screen. On start it registers the device to get a token, then after about two
 * seconds it routes to the login screen, gesture setup or gesture check depending on the login and
 * gesture state. The startAndRoute helper drives the main looper on a fake clock to pin down when
 * the routing happens and returns the intent that was started.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;
import com.daldatix.model.UserModel;
import com.daldatix.model.UserService;
import com.daldatix.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    /** Starts the launcher, waits for its register reply, then lets the 2 s pass. */
    private Intent startAndRoute() {
        // Clearing the token makes the wait below detect the new token from this start's register
        // reply.
        app.getUserModel().token = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for either a new token or a toast, because a failed register shows a toast instead
        // of setting a token.
        waitFor(() -> app.getUserModel().token != null && !app.getUserModel().token.equals("")
                || latestToast() != null);
        // At 1900 ms nothing has started yet, and by 2100 ms the screen has routed and is
        // finishing. This places the delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(true, activity.isFinishing());
        return nextStarted();
    }

    @Test
    public void registersThenOpensLoginWhenLoggedOut() {
        Intent next = startAndRoute();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The device secret in the model is 16 characters long after registering.
        assertEquals(16, app.getUserModel().secret.length());
        String savedToken = app.getSharedPreferences("usermodel", Context.MODE_PRIVATE).getString("token", "");
        assertEquals(app.getUserModel().token, savedToken);
        assertFalse(savedToken.isEmpty());

        UserModel restarted = new UserModel(); // what the next start loads
        // A fresh model loaded through UserService reads back the saved values, which checks that
        // custom_id was persisted.
        new UserService(app, restarted).loadUser();
        assertEquals(app.getUserModel().custom_id, restarted.custom_id);
    }

    @Test
    public void loggedInClerkGoesToGestureSetupThenToGestureCheck() {
        app.getUserModel().loginStatus = true;
        app.getUserModel().mobile = ONE_STORE_CLERK;
        assertEquals(GestureEditActivity.class.getName(), startAndRoute().getComponent().getClassName());

        // Once a gesture is saved for the clerk, the next start goes to the check screen instead
        // of setup.
        Utils.saveGesture(app, ONE_STORE_CLERK, "0124");
        assertEquals(GestureVerifyActivity.class.getName(), startAndRoute().getComponent().getClassName());
    }

    @Test
    public void failedRegisterShowsToastAndStillRoutes() {
        // Points the service at a port with nothing listening, so the register request fails.
        app.getSettingsModel().service_Url = "https://localhost:1";
        Intent next = startAndRoute();
        assertEquals(app.getString(R.string.msg_communication_failed), latestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

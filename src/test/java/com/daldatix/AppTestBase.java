package com.daldatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;

import com.daldatix.stubserver.StubServer;
import com.daldatix.utils.BASE64Decod;
import com.daldatix.utils.Base64;
import com.daldatix.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app against the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ONE_STORE_CLERK = "13800000001";
    protected static final String TWO_STORE_CLERK = "13800000002";
    protected static final String NO_STORE_CLERK = "13800000003";

    protected StubServer server;
    protected UIApplication app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        app = (UIApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app.getSettingsModel().service_Url = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the replies come from pool threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends one request through the app's RequestBuilder and returns the reply message. */
    protected Message send(Consumer<Handler> request) {
        final Message[] reply = new Message[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    protected String url(String path) {
        return server.getBaseUrl() + path;
    }

    /** Awards points for a new receipt in the saved store through the app's request. */
    protected void award(String ticketNo, String amount) {
        send(h -> app.getRequestBuilder().sendCalculateIntegralRequest(0, h,
                url("/smartMall/appapi/merchantApp/account/calculateIntegral"), ticketNo, amount, app));
    }

    /** Registers this device, as MainActivity does. */
    protected void register() {
        Message reply = send(h -> app.getRequestBuilder().sendRegisterRequest(0, h,
                url("/appapi/authorize/register?app_code=YOUR_APP_CODE"), Utils.getAndroidId(app)));
        app.getParseResponce().RegisterResponce(reply.getData().getByteArray("resp"));
    }

    /** Registers and logs the clerk in by SMS code, as MainActivity and LoginActivity do. */
    protected void loginAs(String mobile) {
        register();
        send(h -> app.getRequestBuilder().sendMobilecodeRequest(0, h,
                url("/smartMall/appapi/merchantApp/merchant/clerk/sendSmsCaptcha"), mobile, app));
        Message reply = send(h -> app.getRequestBuilder().sendLoginRequest(0, h,
                url("/smartMall/appapi/merchantApp/merchant/clerk/login"), mobile, server.lastCode(mobile), app));
        assertTrue(app.getParseResponce().loginResponce(reply.getData().getByteArray("resp")) != null);
        app.getUserModel().mobile = mobile;
        app.getUserModel().loginStatus = true;
    }

    /** Logs in a clerk of store 101 with that store saved, as the home page leaves it. */
    protected void loginWithStore() {
        loginAs(ONE_STORE_CLERK);
        app.getUserModel().shop_id = "101";
    }

    /** A successful reply carrying data sealed with the clerk's secret, as the server sends it. */
    protected byte[] reply(JSONObject data) throws Exception {
        String sealed = BASE64Decod.encode(Base64.encrypt(data.toString().getBytes("UTF-8"),
                app.getUserModel().secret.getBytes()));
        return new JSONObject().put("result", "true").put("data", sealed).toString().getBytes("UTF-8");
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}

/*
 * Tests quick point awarding. A logged-in clerk enters a receipt number and an amount and
 * confirms. The award reply opens an info screen with the amount, store, receipt, points and a QR
 * code, and the QR image is decoded with ZXing to check that it encodes the reply's qcode. The
 * other tests cover input checks, a receipt that was already used, a reply without a qcode fed
 * straight into the activity's handler, and a logged-out clerk.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;
import com.daldatix.http.HttpEngine;
import com.daldatix.model.RapidIntegrationInfoModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RapidIntegrationActivityTest extends AppTestBase {

    private RapidIntegrationActivity confirm(String ticketNo, String amount) {
        RapidIntegrationActivity activity = Robolectric.buildActivity(RapidIntegrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ticket_no_txt)).setText(ticketNo);
        ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
        activity.findViewById(R.id.confirm_btn).performClick();
        return activity;
    }

    @Test
    public void awardsPointsAndShowsThemWithQrCode() throws Exception {
        loginWithStore();
        confirm("T20270101001", "88.5");
        // A one-element array lets the lambda store the started intent, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(RapidIntegrationInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // The award reply travels to the info screen as a serialized model under the
        // "RapidIntegration" extra.
        String qcode = ((RapidIntegrationInfoModel) next[0].getSerializableExtra("RapidIntegration")).getQcode();

        Activity info = Robolectric.buildActivity(RapidIntegrationInfoActivity.class, next[0]).setup().get();
        // The amount is shown with two decimals, so "88.5" appears as "¥88.50".
        assertEquals("¥88.50", text(info, R.id.tv_amount));
        assertEquals("商户：欢乐城一号店", text(info, R.id.tv_store_name));
        assertEquals("小票编码：T20270101001", text(info, R.id.tv_ticket_no));
        assertEquals("88", text(info, R.id.tv_integral));
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
        // Copies the QR bitmap's ARGB pixels into one row-major array, which RGBLuminanceSource
        // takes as its input.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals(qcode, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void emptyFieldsAreRefusedAndUsedReceiptShowsServerMessage() throws Exception {
        loginWithStore();
        confirm("", "10");
        assertEquals("小票编码不能为空", latestToast());
        confirm("T20270101002", "");
        assertEquals("金额不能为空", latestToast());
        // No dialog after the two refusals means neither empty-field case reached the server.
        assertNull(latestDialogMessage());

        RapidIntegrationActivity activity = confirm("R20261105001", "10");
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("小票编码已使用", latestDialogMessage());
        assertNull(nextStarted());

        // Calls the handler directly with a received-object message whose reply has amount, ticket
        // number and merchant id but no qcode.
        activity.handler.handleMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_OBJECT,
                reply(new JSONObject().put("amount", "10").put("ticketNo", "T20270101004").put("merchantId", "9"))));
        assertEquals(app.getString(R.string.msg_communication_failed), latestDialogMessage()); // no qcode
        assertNull(nextStarted());
    }

    /**
     * A logged-out clerk who already has a store id is still sent to login when confirming.
     */
    @Test
    public void loggedOutClerkIsSentToLogin() {
        register();
        app.getUserModel().shop_id = "101";
        RapidIntegrationActivity activity = confirm("T20270101003", "10");
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

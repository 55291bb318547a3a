/*
 * Exercises refunding a receipt's points against the StubServer. A receipt is awarded points, its
 * QR code reaches CaptureActivity as a preview frame, and BackIntegrationActivity shows the order,
 * previews points for a typed amount, refuses bad amounts without sending a request, and shows the
 * server's error text.
 */
package com.daldatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.cimen.daldatix.R;
import com.daldatix.AppTestBase;
import com.daldatix.http.HttpEngine;
import com.daldatix.model.BackIntegrtionInfoModel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class BackIntegrationActivityTest extends AppTestBase {
    private static final String ACCOUNT = "/smartMall/appapi/merchantApp/account/";

    /**
     * Asks the server for a receipt's current state, so a case can tell whether a refund was
     * actually sent.
     */
    private BackIntegrtionInfoModel order(String ticketNo) {
        return app.getParseResponce().scanOrderResponce(send(h -> app.getRequestBuilder().scanOrderRequest(0, h,
                url(ACCOUNT + "scanOrder"), ticketNo, app)).getData().getByteArray("resp"));
    }

    private BackIntegrationActivity open(Intent intent) {
        return Robolectric.buildActivity(BackIntegrationActivity.class, intent).setup().get();
    }

    /** A 640x480 NV21 preview frame whose Y plane holds the text's QR code. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 is a full Y plane of 640 * 480 bytes followed by half as many chroma bytes, 460800
        // in all; 128 is the neutral chroma value.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 400 by 400 code is centered: (640 - 400) / 2 = 120 and (480 - 400) / 2 = 40
                // are the left and top margins, and black cells become luminance 0.
                boolean black = x >= 120 && x < 520 && y >= 40 && y < 440 && qr.get(x - 120, y - 40);
                nv21[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void scannedReceiptGivesPointsBack() throws Exception {
        loginWithStore();
        award("T20270201001", "200");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Firing surfaceCreated on each registered callback is what opens the camera in
        // CaptureActivity.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // camera is private, so it is read by reflection to push one frame through its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame("T20270201001"));
        Intent next = nextStarted();
        assertEquals(BackIntegrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T20270201001", next.getStringExtra("resultString"));

        BackIntegrationActivity back = open(next);
        waitFor(() -> text(back, R.id.tv_baxk_merchant_order).equals("小票编码   T20270201001"));
        assertTrue(text(back, R.id.tv_back_create_time).matches("创建时间   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // 200 was paid and nothing has been refunded, so all 200.00 may still be refunded, and the
        // receipt earned 200 points.
        assertEquals("可退款金额  200.00", text(back, R.id.tv_back_original_amount));
        assertEquals("获取积分   200", text(back, R.id.back_value_tv));
        ((EditText) back.findViewById(R.id.txt_amount)).setText("50");
        assertEquals("50.0分", text(back, R.id.tv_back_value));

        back.findViewById(R.id.back_integration_btn).performClick();
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("退回积分成功", latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handler run, which finishes the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
        BackIntegrtionInfoModel order = order("T20270201001");
        // Refunding 50 of 200 leaves 150 paid and 150 points on the order.
        assertEquals(150f, order.getPaid_amount(), 0.001f);
        assertEquals("150", order.getValue());
    }

    @Test
    public void emptyOrTooLargeAmountIsRefusedWithoutRequest() {
        loginWithStore();
        award("T20270201002", "100");
        BackIntegrationActivity back = open(new Intent().putExtra("resultString", "T20270201002"));
        waitFor(() -> text(back, R.id.back_value_tv).equals("获取积分   100"));
        back.findViewById(R.id.back_integration_btn).performClick();
        // An empty amount is refused with a toast.
        assertEquals("请输入正确的退款金额", latestToast());
        ((EditText) back.findViewById(R.id.txt_amount)).setText(".");
        // A lone "." is not a number, so no points preview is shown.
        assertEquals("", text(back, R.id.tv_back_value));
        back.findViewById(R.id.back_integration_btn).performClick();
        assertEquals("请输入正确的退款金额", latestToast());
        ((EditText) back.findViewById(R.id.txt_amount)).setText("100.5");
        back.findViewById(R.id.back_integration_btn).performClick();
        // 100.5 exceeds the 100 paid and is refused the same way.
        assertEquals("请输入正确的退款金额", latestToast());

        BackIntegrtionInfoModel order = order("T20270201002");
        assertEquals(100f, order.getPaid_amount(), 0.001f);
        // The order is unchanged and no dialog appeared, which shows that none of the three
        // refusals reached the server.
        assertNull(latestDialogMessage());

        // Refunds the full 100 directly, so nothing remains refundable.
        send(h -> app.getRequestBuilder().backIntegralRequest(0, h, url(ACCOUNT + "backIntegral"), "100",
                "" + order.getOrder_id(), app));
        BackIntegrationActivity refunded = open(new Intent().putExtra("resultString", "T20270201002"));
        waitFor(() -> text(refunded, R.id.tv_back_original_amount).equals("可退款金额  0.00"));
        ((EditText) refunded.findViewById(R.id.txt_amount)).setText("1");
        // With nothing left to refund, even 1 previews 0.0 points and is refused.
        assertEquals("0.0分", text(refunded, R.id.tv_back_value));
        refunded.findViewById(R.id.back_integration_btn).performClick();
        assertEquals("请输入正确的退款金额", latestToast());
    }

    @Test
    public void unknownReceiptShowsServerMessage() throws Exception {
        loginWithStore();
        BackIntegrationActivity back = open(new Intent().putExtra("resultString", "T20279999999"));
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("订单不存在", latestDialogMessage());

        // The handler is fed a sealed reply directly; without a paid amount in its data, the page
        // shows the communication-failed message instead of the order.
        back.handler.handleMessage(HttpEngine.createHttpMessage(HttpEngine.HTTP_RECEIVE_OBJECT,
                reply(new JSONObject().put("order_id", 5).put("original_amount", "10").put("value", "10"))));
        assertEquals(app.getString(R.string.msg_communication_failed), latestDialogMessage()); // no paid amount
    }
}

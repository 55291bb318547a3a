package com.daldatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.daldatix.http.HttpMsg;
import com.daldatix.http.HttpTaskPool;
import com.daldatix.http.HttpsEngine;
import com.daldatix.utils.BASE64Decod;
import com.daldatix.utils.Base64;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * The public calls that no screen makes yet.
 */
public class PublicCallsTest extends AppTestBase {

    @Test
    public void filesAreSavedAndReadBackWhole() throws Exception {
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String path = File.createTempFile("img", ".bin").getPath();
        app.saveBytesToFile(data, path);
        assertArrayEquals(data, app.getBytesFromFile(path));
    }

    @Test
    public void httpsEngineAndBodilessRequestReachTheServer() throws Exception {
        String body = BASE64Decod.encode(Base64.encrypt("{\"client_code\":\"device-2\"}".getBytes(),
                "REPLACE_WITH_AES_KEY".getBytes()));
        Message reply = send(h -> {
            HttpsEngine engine = new HttpsEngine(url("/appapi/authorize/register"), body, "POST", app);
            engine.setHttpListener(h);
            HttpTaskPool.getInstance().submit(engine);
        });
        assertEquals(HttpsEngine.HTTP_RECEIVE_OBJECT, reply.what);
        assertEquals(16, app.getParseResponce().RegisterResponce(reply.getData().getByteArray("resp")).getSecret().length());

        loginAs(ONE_STORE_CLERK);
        reply = send(h -> app.getRequestBuilder().sendLoginCodeaRequest(h,
                url("/smartMall/appapi/merchantApp/merchant/store/clerkRelatedStoreList"), app));
        assertEquals(1, app.getParseResponce().clerkRelatedStoreListModelResponce2(reply.getData().getByteArray("resp")).size());
    }

    @Test
    public void memberInfoIsReadFromTheSecretsData() throws Exception {
        app.getUserModel().secret = "0123456789abcdef";
        JSONObject member = new JSONObject().put("custom_id", "7").put("balance", "12.50")
                .put("member_name", "王芳").put("level_name", "金卡");
        String data = BASE64Decod.encode(Base64.encrypt(member.toString().getBytes("UTF-8"), "0123456789abcdef".getBytes()));
        assertNotNull(app.getParseResponce().MemberInfoResponce(
                new JSONObject().put("result", "true").put("data", data).toString().getBytes("UTF-8")));

        assertNull(app.getParseResponce().MemberInfoResponce(new JSONObject().put("result", "false")
                .put("error_code", "999").put("error_msg", "请重新登录").toString().getBytes("UTF-8")));
        assertEquals("999", HttpMsg.result_code);
    }
}

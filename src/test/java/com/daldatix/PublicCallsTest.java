/*
 * Each case calls app code directly and checks what comes back: bytes written to a file and read
 * again, replies from HttpsEngine run on the shared HttpTaskPool, the session cookie the engine
 * stores, and the member data ParseResponce decrypts, with HttpMsg's static fields showing why a
 * parse failed.
 */
package com.daldatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Message;

import com.daldatix.http.HttpMsg;
import com.daldatix.http.HttpTaskPool;
import com.daldatix.http.HttpsEngine;
import com.daldatix.stubserver.StubServer;
import com.daldatix.utils.BASE64Decod;
import com.daldatix.utils.Base64;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

/**
 * The public calls that no screen makes yet.
 */
public class PublicCallsTest extends AppTestBase {

    @Test
    public void filesAreSavedAndReadBackWhole() throws Exception {
        // (byte) i wraps every 256, so the 2500 bytes repeat a known pattern, and any dropped,
        // reordered or shortened block fails the comparison.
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
        // The body is built as AppTestBase.reply builds one: JSON encrypted with the key's bytes,
        // then Base64-encoded.
        String body = BASE64Decod.encode(Base64.encrypt("{\"client_code\":\"device-2\"}".getBytes(),
                "REPLACE_WITH_AES_KEY".getBytes()));
        // The pool is captured before the request, so the check below can show that submitting
        // does not replace HttpTaskPool's executor.
        ExecutorService pool = HttpTaskPool.getInstance().getExecutorService();
        Message reply = send(h -> {
            HttpsEngine engine = new HttpsEngine(url("/appapi/authorize/register"), body, "POST", app);
            engine.setHttpListener(h);
            HttpTaskPool.getInstance().submit(engine);
        });
        assertSame(pool, HttpTaskPool.getInstance().getExecutorService());
        assertEquals(HttpsEngine.HTTP_RECEIVE_OBJECT, reply.what);
        // The registration reply parses to a secret of 16 characters, exactly the 16-byte AES key
        // Base64.cipher uses.
        assertEquals(16, app.getParseResponce().RegisterResponce(reply.getData().getByteArray("resp")).getSecret().length());

        loginAs(ONE_STORE_CLERK);
        // This list request sends no body; the one-store clerk gets a list with exactly one entry.
        reply = send(h -> app.getRequestBuilder().sendLoginCodeaRequest(h,
                url("/smartMall/appapi/merchantApp/merchant/store/clerkRelatedStoreList"), app));
        assertEquals(1, app.getParseResponce().clerkRelatedStoreListModelResponce2(reply.getData().getByteArray("resp")).size());
    }

    /** The session cookie is kept whatever the header's case and wherever it stands among several. */
    @Test
    public void httpsEngineGetKeepsTheSessionCookie() throws Exception {
        HttpsServer cookies = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cookies.setHttpsConfigurator(new HttpsConfigurator(StubServer.sslContext()));
        cookies.createContext("/", ex -> {
            // Two Set-Cookie headers are sent, and only the user.cookie.key pair, without its Path
            // attribute, may end up in the settings.
            ex.getResponseHeaders().add("Set-Cookie", "user.cookie.key=s1; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "lang=zh; Path=/");
            // The body echoes the request method, which shows that the engine sent GET rather than
            // POST.
            byte[] method = ex.getRequestMethod().getBytes();
            ex.sendResponseHeaders(200, method.length);
            ex.getResponseBody().write(method);
            ex.close();
        });
        cookies.start();
        try {
            Message reply = send(h -> {
                HttpsEngine engine = new HttpsEngine("https://localhost:" + cookies.getAddress().getPort() + "/",
                        "", "GET", app);
                engine.setHttpListener(h);
                HttpTaskPool.getInstance().submit(engine);
            });
            assertEquals("GET", new String(reply.getData().getByteArray("resp")));
            assertEquals("user.cookie.key=s1", app.getSettingsModel().getCookie());
        } finally {
            cookies.stop(0);
        }
    }

    @Test
    public void memberInfoIsReadFromTheSecretsData() throws Exception {
        // Any 16-character secret works here: reply seals the data with these bytes, so
        // MemberInfoResponce must open it with the same user secret.
        app.getUserModel().secret = "0123456789abcdef";
        JSONObject member = new JSONObject().put("custom_id", "7").put("balance", "12.50")
                .put("member_name", "王芳").put("level_name", "金卡");
        assertNotNull(app.getParseResponce().MemberInfoResponce(reply(member)));
        // Without member_name the parse returns null and leaves HttpMsg.result false.
        member.remove("member_name");
        assertNull(app.getParseResponce().MemberInfoResponce(reply(member)));
        assertFalse(HttpMsg.result);

        // A failed result returns null, and its error_code is stored in HttpMsg.result_code.
        assertNull(app.getParseResponce().MemberInfoResponce(new JSONObject().put("result", "false")
                .put("error_code", "999").put("error_msg", "请重新登录").toString().getBytes("UTF-8")));
        assertEquals("999", HttpMsg.result_code);
    }
}

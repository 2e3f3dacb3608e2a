/*
 * Tests what NeDeviceSdkHelper sends to and keeps from the report server: a stored id is used
 * without a request, a token is traded for the server's id, failed exchanges leave an empty id,
 * and each sid is reported at most once a day. The helper answers on other threads, so
 * fetchDeviceId and waitFor poll every 50 ms for up to 200 rounds, about ten seconds.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The exchange with the report server. The real plug can't get a token here, so a plug of the
 * test's own answers {"code":"1","msg":token} in the place NeDeviceSdkHelper takes its plug from;
 * a server on localhost answers, and the settings point there.
 */
@RunWith(RobolectricTestRunner.class)
public class NeDeviceSdkHelperTest {
    /**
     * Holds '+', '/' and '=', so the request must carry it percent-encoded, as AesUtil.transStr
     * gives it.
     */
    private static final String TOKEN = "tok+en/with=signs";

    private Application app;
    private HttpServer server;
    /**
     * Server threads add while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Set by each test before a request; volatile so the server thread sees the newest text.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Only this context path is handled; a request to any other path gets HttpServer's 404 and
        // records no body.
        server.createContext("/yidun_device_log/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    bodies.add(read(exchange.getRequestBody()));
                    byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, reply.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(reply);
                    }
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        server.start();
        // Writes into the Properties object PropertiesUtil caches, so the helper reads this
        // address without touching the file.
        PropertiesUtil.getProperties().setProperty(PropertiesUtil.LOGMONITOR_URL,
                "http://localhost:" + server.getAddress().getPort());
        setPlug(new TokenPlug());
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        setPlug(null);
    }

    @Test
    public void storedDeviceIdWinsWithoutPlugOrNetwork() throws Exception {
        // With no plug, only the id stored under "local_device_key" can supply the result, and no
        // request may reach the server.
        setPlug(null);
        SharedPreferencesUtil.put(app, "local_device_key", "stored-id");
        NeDeviceSdkHelper.getInstanse().setDyDeviceId(app);
        assertEquals("stored-id", NeDeviceSdkHelper.getInstanse().getYdDeviceId());
        assertTrue(bodies.isEmpty());
    }

    @Test
    public void withTheShippedPlugTheDeviceIdIsEmpty() throws Exception {
        setPlug(null);
        NeDeviceSdkHelper.getInstanse().setYdDeviceId("pending");
        NeDeviceSdkHelper.getInstanse().setDyDeviceId(app);
        // With the field cleared and nothing stored, the id must be replaced by an empty one, not
        // left "pending", and nothing may be sent.
        assertEquals("", NeDeviceSdkHelper.getInstanse().getYdDeviceId());
        assertTrue(bodies.isEmpty());
    }

    @Test
    public void tokenIsExchangedForTheServersDeviceIdWhichIsStored() throws Exception {
        answer = "{\"status\":\"success\",\"data\":{\"deviceId\":\"server-id\"}}";
        assertEquals("server-id", fetchDeviceId());
        assertEquals("server-id", SharedPreferencesUtil.get(app, "local_device_key", ""));

        Map<?, ?> params = params(bodies.get(0));
        // The token is compared with its transStr form, so the JSON value must already be
        // percent-encoded.
        assertEquals(AesUtil.transStr(TOKEN), params.get("token"));
        // The sign is checked by recomputing md5(G_2 + createDate) from the createDate the request
        // itself carried.
        assertEquals(MD5Util.getMD5(SdkConstant.G_2 + params.get("createDate")).toLowerCase(), params.get("sign"));
        // token, sign and createDate only: a plain id request carries no account fields.
        assertEquals(3, params.size());
    }

    @Test
    public void everyFailedExchangeGivesAnEmptyIdAndStoresNothing() throws Exception {
        // Text that is not JSON and a non-success status must each give an empty id.
        String[] answers = {"not json", "{\"status\":\"fail\",\"message\":\"no\"}"};
        for (String failing : answers) {
            answer = failing;
            assertEquals(failing, "", fetchDeviceId());
        }
        answer = "{\"status\":\"success\",\"data\":{}}";
        // Success without a deviceId gives an empty id too, and so does a stopped server; none of
        // these may overwrite the stored id.
        assertEquals("", fetchDeviceId());
        server.stop(0);
        assertEquals("", fetchDeviceId());
        assertEquals("", SharedPreferencesUtil.get(app, "local_device_key", ""));
    }

    @Test
    public void reportSendsTheAccountOnceADayPerSid() throws Exception {
        answer = "{\"status\":\"success\",\"data\":{\"deviceId\":\"reported-id\"}}";
        // A blank sid is expected to send nothing, so the first body comes from sid 42.
        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(app, "  ", "player");
        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(app, "42", "player");
        waitFor("42");
        // The sid's key must hold today's date as yyyyMMdd; the repeat for 42 below must then send
        // nothing.
        assertEquals(DateUtil.getDateStrCompact(new Date()), SharedPreferencesUtil.get(app, "42", ""));
        assertEquals("reported-id", SharedPreferencesUtil.get(app, "local_device_key", ""));

        // The raw body must hold extend as a JSON string with escaped quotes, not as a nested
        // object.
        assertTrue(bodies.get(0).contains("\"extend\":\"{\\\"encode\\\":\\\"1\\\"}\""));
        Map<?, ?> params = params(bodies.get(0));
        String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // accountName is the channel_type setting followed by the sid: channel "ch" and sid 42
        // give "ch42".
        assertEquals(channel + "42", params.get("accountName"));
        assertEquals(channel, params.get("channel"));
        assertEquals(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME), params.get("gameCode"));
        // The user name is sent AES-encrypted and percent-encoded, exactly as aesEncrypt gives it.
        assertEquals(AesUtil.aesEncrypt("player"), params.get("username"));
        assertEquals(AesUtil.transStr(TOKEN), params.get("token"));
        assertEquals(MD5Util.getMD5(SdkConstant.G_2 + params.get("createDate")).toLowerCase(), params.get("sign"));

        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(app, "42", "player");
        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(app, "43", "");
        waitFor("43");
        // The second call for 42 on the same day added no body; only 43's did, and its empty user
        // name leaves username out.
        assertEquals(2, bodies.size());
        assertFalse(params(bodies.get(1)).containsKey("username"));

        answer = "{\"status\":\"success\",\"data\":{}}";
        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(app, "44", "player");
        waitFor("44");
        // A report answered without a deviceId must keep the id stored earlier.
        assertEquals("reported-id", SharedPreferencesUtil.get(app, "local_device_key", ""));
    }

    /**
     * Sets "pending" first so the poll can tell when the helper's thread has written a result, an
     * empty one included.
     */
    private String fetchDeviceId() throws InterruptedException {
        NeDeviceSdkHelper helper = NeDeviceSdkHelper.getInstanse();
        helper.setYdDeviceId("pending");
        helper.setDyDeviceId(app);
        // A hung request ends the wait after about ten seconds, and the caller's assert then sees
        // "pending".
        for (int i = 0; i < 200 && "pending".equals(helper.getYdDeviceId()); i++) {
            Thread.sleep(50);
        }
        return helper.getYdDeviceId();
    }

    private void waitFor(String sid) throws InterruptedException {
        for (int i = 0; i < 200 && "".equals(SharedPreferencesUtil.get(app, sid, "")); i++) {
            Thread.sleep(50);
        }
    }

    private static Map<?, ?> params(String body) {
        assertTrue(body, body.startsWith("params="));
        // The form body is "params=" followed by JSON; Gson parses it into a Map, so any number
        // would come back as a Double.
        return JsonUtil.getInstance().fromJson(body.substring("params=".length()), Map.class);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void setPlug(ToolPlug plug) throws Exception {
        // neDevice is a private static field, so setAccessible opens it and set(null, plug) writes
        // the static value.
        Field field = NeDeviceSdkHelper.class.getDeclaredField("neDevice");
        field.setAccessible(true);
        field.set(null, plug);
    }

    private static class TokenPlug extends ToolPlug {
        @Override
        public void start(Context context, Callable<Object> callable, String data) {
            // Answers at once, on the caller's thread, with code "1" and the token in msg.
            callable.call("{\"code\":\"1\",\"msg\":\"" + TOKEN + "\"}");
        }

        @Override
        public void close() {
        }
    }
}

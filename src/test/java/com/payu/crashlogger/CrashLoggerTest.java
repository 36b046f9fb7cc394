package com.payu.crashlogger;

import static launch.Merchant.await;
import static org.junit.Assert.*;

import gateway.OtpRoutes;
import launch.Merchant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {
    private OtpRoutes routes;

    @Before
    public void start() throws Exception {
        routes = OtpRoutes.start("salt", "sentry");
    }

    @After
    public void stop() throws Exception {
        routes.stop();
    }

    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        new Merchant("salt").pay(Merchant.config(routes.paymentUrl(), "key=mKey&txnid=txn8"));
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("card reader broke");
        });
        crashing.start();
        crashing.join();
        await(() -> routes.calls.stream().anyMatch(call -> call.matches("/api/1/store/ \\{\"event_id\":\"[0-9a-f]{32}\".*card reader broke.*")));
    }

    @Test
    public void reportGetsTheServersReplyOrTheFallback() throws Exception {
        JSONObject reply = CrashLogger.INSTANCE.send(new RuntimeException("one"));
        assertTrue(reply.getString("id").matches("[0-9a-f]{32}"));

        System.setProperty("payu.crashlogger.key", "wrong");
        JSONObject refused = CrashLogger.INSTANCE.send(new RuntimeException("two"));
        assertEquals("two", refused.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("value"));

        routes.stop();
        assertEquals(0, CrashLogger.INSTANCE.send(new RuntimeException("three")).length());
    }
}

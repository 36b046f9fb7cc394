/*
 * Robolectric tests check crash reporting against the test rule's server. They cover an uncaught
 * exception on another thread and the three outcomes of sending a report directly.
 */
package com.payu.crashlogger;

import static launch.Merchant.await;
import static org.junit.Assert.*;

import launch.Merchant;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {
    @Rule
    public final Merchant merchant = new Merchant("salt");

    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        // A payment is started first. An exception then thrown and not caught on a new thread is
        // expected to reach /api/1/store/ with a 32-hex-digit event_id and the exception message.
        merchant.pay(Merchant.config(merchant.routes.paymentUrl(), "key=mKey&txnid=txn8"));
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("card reader broke");
        });
        crashing.start();
        crashing.join();
        await(() -> merchant.routes.calls.stream().anyMatch(call -> call.matches("/api/1/store/ \\{\"event_id\":\"[0-9a-f]{32}\".*card reader broke.*")));
    }

    @Test
    public void reportGetsTheServersReplyOrTheFallback() throws Exception {
        JSONObject reply = CrashLogger.INSTANCE.send(new RuntimeException("one"));
        // While the server answers, send returns its reply, whose id is 32 hex digits.
        assertTrue(reply.getString("id").matches("[0-9a-f]{32}"));

        // With a wrong key the server refuses, and send is expected to return the event it built,
        // which holds the message "two".
        System.setProperty("payu.crashlogger.key", "wrong");
        JSONObject refused = CrashLogger.INSTANCE.send(new RuntimeException("two"));
        assertEquals("two", refused.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("value"));

        merchant.routes.stop();
        // With the server stopped, send gives an empty JSON object.
        assertEquals(0, CrashLogger.INSTANCE.send(new RuntimeException("three")).length());
    }
}

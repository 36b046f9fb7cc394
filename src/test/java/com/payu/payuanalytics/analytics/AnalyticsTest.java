/*
 * Runs a payment through the Merchant rule and checks that payment and device records reach the
 * /analytics route and leave both queues. It also checks that a record whose upload fails stays
 * queued, and that repeated uploads leave no OkHttp dispatcher threads behind. The push helper
 * calls UploadTask directly through runBlocking, so the last two tests control each upload attempt
 * themselves.
 */
package com.payu.payuanalytics.analytics;

import static launch.Merchant.await;
import static org.junit.Assert.*;

import android.app.Application;

import com.payu.payuanalytics.analytics.factory.a;
import com.payu.payuanalytics.analytics.model.AnalyticsUploadModel;
import com.payu.payuanalytics.analytics.model.c;
import com.payu.payuanalytics.analytics.model.g;
import com.payu.payuanalytics.analytics.network.UploadTask;

import launch.Merchant;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public final Merchant merchant = new Merchant("salt");

    @Test
    public void paymentEventsAndDeviceDetailsAreUploadedAndLeaveTheQueues() {
        merchant.pay(Merchant.config(merchant.routes.paymentUrl(), "key=mKey&txnid=txn7&amount=1.00&ccnum=4111111111111111"));
        Application app = RuntimeEnvironment.getApplication();
        g events = new a(app).a(c.PAYU_ANALYTICS);
        g device = new a(app).a(c.PAYU_DEVICE_ANALYTICS);
        // The test first waits for an upload that carries otp_assist_event, then waits for
        // queued() to be empty on both; waiting on the empty queues alone could pass before
        // anything had been queued.
        await(() -> merchant.routes.calls.stream().anyMatch(call -> call.startsWith("/analytics ") && call.contains("\"event_key\":\"otp_assist_event\"")));
        await(() -> events.queued().isEmpty() && device.queued().isEmpty());
        // The payment's txnid must lead the uploaded array, and the SDK version field must be
        // filled.
        assertTrue(merchant.routes.calls.stream().anyMatch(call -> call.startsWith("/analytics [{\"txnid\":\"txn7\"") && call.contains("\"otp_assist_sdk_version\":\"1.4.2\"")));
    }

    private static void push(g queue, String endpoint) throws InterruptedException {
        // runBlocking bridges into the suspending push, so each call returns only after that
        // upload attempt has ended.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> new UploadTask(new AnalyticsUploadModel(queue), endpoint, false).push(done));
    }

    @Test
    public void failedUploadsKeepTheirEvents() throws Exception {
        g queue = new g();
        queue.j("{\"event_key\":\"no transaction\"}");
        push(queue, merchant.routes.gateway.url("/analytics"));
        // The record is still queued after a push to the route and again after a push with the
        // server stopped, so neither attempt removed it.
        assertEquals(1, queue.queued().size());
        merchant.routes.stop();
        push(queue, merchant.routes.gateway.url("/analytics"));
        assertEquals(1, queue.queued().size());
    }

    @Test
    public void uploadsReleaseTheirHttpClients() throws Exception {
        g queue = new g();
        queue.j("{\"event_key\":\"no transaction\"}");
        // Counts the dispatcher threads before the uploads, then waits after three pushes until
        // the count falls back to that level or below.
        long before = clientThreads();
        for (int i = 0; i < 3; i++) push(queue, merchant.routes.gateway.url("/analytics"));
        await(() -> clientThreads() <= before);
    }

    private static long clientThreads() {
        // Threads are matched by the name prefix that the ktor OkHttp engine's dispatcher gives
        // them.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("ktor-okhttp-dispatcher")).count();
    }
}

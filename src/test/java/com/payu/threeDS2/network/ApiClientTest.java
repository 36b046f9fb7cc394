/*
 * Exercises ApiClient.sendRequest against a local GatewayServer and checks how each reply, error
 * status, bad input and lost connection becomes the listener's success or error text. The
 * gateway.url property set before each test sends requests for the test host to the local server,
 * as the recorded paths show. Only the /json route records what it receives, so received holds
 * just those calls, in order. The property is cleared and the server stopped after each test.
 */
package com.payu.threeDS2.network;

import static org.junit.Assert.*;

import com.payu.threeDS2.interfaces.listeners.ApiResponseListener;
import com.payu.threedsui.Merchant;

import gateway.GatewayServer;

import io.ktor.http.HttpMethod;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Holds the listener's callbacks as text; it is cleared for each send, which returns its first
     * entry.
     */
    private final List<String> results = new ArrayList<>();
    private final List<RecordedRequest> received = new ArrayList<>();
    private GatewayServer server;

    @Before
    public void start() throws Exception {
        // /json records the request and answers with JSON. /timeout answers 504, /down answers
        // 503, and /text answers with a plain body that is not JSON.
        server = new GatewayServer()
                .route("/json", request -> {
                    received.add(request);
                    return GatewayServer.json("{\"a\":1}");
                })
                .route("/timeout", request -> new MockResponse().setResponseCode(504))
                .route("/down", request -> new MockResponse().setResponseCode(503))
                .route("/text", request -> new MockResponse().setBody("plain"))
                .start(false);
        // Clearing this in stop keeps later tests from reaching a server that has been stopped.
        System.setProperty("gateway.url", server.url("/"));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("gateway.url");
        server.stop();
    }

    /**
     * Every request carries referenceId=ab as a query parameter and a key header, so the GET
     * assertions can check both.
     */
    private String send(HttpMethod method, String url, String body) throws InterruptedException {
        ApiRequestBody request = new ApiRequestBody();
        request.url = url;
        request.body = body;
        request.queryParams = new HashMap<>();
        request.queryParams.put("referenceId", "ab");
        request.headers = new HashMap<>();
        request.headers.put("key", "K");
        results.clear();
        new ApiClient().sendRequest(method, request, new ApiResponseListener() {
            @Override
            public void onApiError(int responseCode, String errorMessage, long responseTime) {
                results.add(responseCode + " " + errorMessage);
            }

            @Override
            public void onApiSuccess(Object response, long responseTime) {
                results.add("ok " + response);
            }
        });
        // The listener is called back while the main looper is idled, so the test idles it until a
        // result appears or 15 s pass; get(0) throws if nothing came.
        Merchant.idleUntil(() -> !results.isEmpty(), 15000);
        return results.get(0);
    }

    @Test
    public void mapsEachReplyAndGoesWhereTheSettingPoints() throws Exception {
        assertEquals("ok {\"a\":1}", send(HttpMethod.Companion.getPost(), "https://test.paygate.example/json", "x=1"));
        // POST sends the body unchanged.
        assertEquals("x=1", received.get(0).getBody().readUtf8());
        assertEquals("ok {\"a\":1}", send(HttpMethod.Companion.getGet(), "https://test.paygate.example/json", null));
        // GET sends no body and puts the query parameters on the path; the index is 1 because the
        // earlier POST was recorded first.
        assertEquals("/json?referenceId=ab", received.get(1).getPath());
        assertEquals("K", received.get(1).getHeader("key"));

        // A 504 gets its own message. A 503, a plain-text 200 and /missing, which has no route,
        // all collapse into code 500 with the generic message.
        assertEquals("504 Gateway timeout.", send(HttpMethod.Companion.getPost(), "https://test.paygate.example/timeout", "x=1"));
        String failed = "500 Something went wrong, please try again";
        assertEquals(failed, send(HttpMethod.Companion.getPost(), "https://test.paygate.example/down", "x=1"));
        assertEquals(failed, send(HttpMethod.Companion.getPost(), "https://test.paygate.example/text", "x=1"));
        assertEquals(failed, send(HttpMethod.Companion.getPost(), "https://test.paygate.example/missing", "x=1"));
    }

    @Test
    public void reportsCode1WithoutBodyAddressOrConnection() throws Exception {
        // An empty POST body and a null url are refused with code 1 before any request goes out,
        // which the empty received list confirms at the end.
        assertEquals("1 Request body missing", send(HttpMethod.Companion.getPost(), "https://test.paygate.example/json", ""));
        assertEquals("1 API endpoint path missing", send(HttpMethod.Companion.getGet(), null, null));
        // With the server stopped, the failed connection is also reported as code 1, with the
        // generic message.
        server.stop();
        assertEquals("1 Something went wrong, please try again",
                send(HttpMethod.Companion.getPost(), "https://test.paygate.example/json", "x=1"));
        assertTrue(received.isEmpty());
    }
}

package gateway;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the gateway's OTP-assist addresses, the analytics backend and the crash server,
 * none of which is reachable here. Replies are computed from the requests. The posted card
 * number picks the bank's answer: one starting with 5 sends the issuer's page, with 6 an ACS
 * page, any other the native OTP (and the secure web view when the data asks for it); one ending
 * in 0002 is declined. An OTP is issued as an SMS (lastSms) and allows 3 tries and 2 resends.
 */
public class OtpRoutes {
    /** Each request served, as "path [cookie] body". */
    public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    public final GatewayServer gateway = new GatewayServer();
    /** The crash server, over https. */
    public final GatewayServer crashServer = new GatewayServer();
    /** The SMS the bank sent last. */
    public volatile String lastSms;

    private final String salt;
    private final String sentryKey;
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class Payment {
        String key, txnid, referenceId, otp, state = "pending";
        int tries = 3, resends = 2, polls;
        boolean declined;
    }

    private OtpRoutes(String salt, String sentryKey) {
        this.salt = salt;
        this.sentryKey = sentryKey;
    }

    /**
     * Starts the servers on this machine, points the SDK's settings at them and has this run
     * trust the crash server's certificate. The merchant signs with salt.
     */
    public static OtpRoutes start(String salt, String sentryKey) throws IOException {
        OtpRoutes routes = new OtpRoutes(salt, sentryKey);
        routes.add(routes.gateway, "/otp/payuAuth", routes::timeoutCancel);
        routes.add(routes.gateway, "/otp/bank/", request -> new MockResponse().setBody("<html><body>Bank page</body></html>"));
        routes.add(routes.gateway, "/otp/", routes::initiate);
        routes.add(routes.gateway, "/acs/", routes::acs);
        routes.add(routes.gateway, "/status", routes::status);
        routes.add(routes.gateway, "/analytics", routes::analytics);
        routes.add(routes.crashServer, "/api/", routes::crash);
        routes.gateway.start(false);
        routes.crashServer.start(true);
        System.setProperty("payu.otpassist.statusUrl", routes.gateway.url("/status"));
        System.setProperty("payu.analytics.url", routes.gateway.url("/analytics"));
        System.setProperty("payu.crashlogger.url", routes.crashServer.url("/api/1/store/"));
        System.setProperty("payu.crashlogger.key", sentryKey);
        HttpsURLConnection.setDefaultSSLSocketFactory(routes.crashServer.clientCertificates().sslSocketFactory());
        return routes;
    }

    /** The payment address to give the SDK. */
    public String paymentUrl() {
        return gateway.url("/otp/");
    }

    public void stop() throws IOException {
        gateway.stop();
        crashServer.stop();
    }

    public static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, digest));
    }

    private void add(GatewayServer server, String prefix, GatewayServer.Route route) {
        server.route(prefix, request -> {
            String cookie = request.getHeader("Cookie");
            calls.add(request.getPath() + (cookie == null ? "" : " cookie:" + cookie) + " " + request.getBody().clone().readUtf8());
            return route.reply(request);
        });
    }

    private MockResponse initiate(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        if (path.endsWith("/paytxn")) {
            return end(payments.get(path.split("/")[2]), "cancelled");
        }
        Map<String, String> form = GatewayServer.form(request);
        if (!form.containsKey("key") || !form.containsKey("txnid")) {
            return new MockResponse().setResponseCode(400).setBody("key and txnid are required");
        }
        Payment payment = new Payment();
        payment.key = form.get("key");
        payment.txnid = form.get("txnid");
        payment.referenceId = Long.toHexString(random.nextLong());
        String card = form.getOrDefault("ccnum", "");
        payment.declined = card.endsWith("0002");
        payments.put(payment.referenceId, payment);
        payments.put(payment.txnid, payment);

        String bankPage = gateway.url("/otp/bank/" + payment.referenceId);
        JSONObject info = new JSONObject();
        boolean nativeOtp = false;
        if (form.getOrDefault("additional_param", "").contains("seamless_sdk")) {
            info.put("acsTemplate", bankPage);
        } else if (card.startsWith("5")) {
            info.put("issuerUrl", bankPage).put("acsData", new JSONObject().put("md", payment.referenceId)
                    .put("paReq", base64(payment.txnid)).put("termUrl", bankPage));
        } else if (card.startsWith("6")) {
            info.put("acsTemplate", base64("<html><body><form method=\"post\" action=\"" + bankPage
                    + "\"><input type=\"submit\" value=\"Pay\"></form></body></html>"));
        } else {
            nativeOtp = true;
            issueOtp(payment);
            info.put("acsUrl", gateway.url("/acs/"));
        }
        return GatewayServer.json(new JSONObject()
                .put("referenceDetails", new JSONObject().put("referenceId", payment.referenceId)
                        .put("resultStatus", "pending").put("enrollStatus", "Enrolled"))
                .put("txnStatus", new JSONObject().put("isSuccess", nativeOtp)
                        .put("title", nativeOtp ? "OTP sent" : "Bank page")
                        .put("message", nativeOtp ? "to your registered mobile number" : "opens the bank's own page"))
                .put("paymentInfo", info));
    }

    /** Submits an OTP, or with resendOtp sends a new one. */
    private MockResponse acs(RecordedRequest request) throws Exception {
        Map<String, String> form = GatewayServer.form(request);
        Payment payment = payments.get(form.getOrDefault("referenceId", ""));
        if (payment == null) {
            return new MockResponse().setResponseCode(404).setBody("unknown reference");
        }
        if (form.containsKey("resendOtp")) {
            if (--payment.resends >= 0) {
                issueOtp(payment);
            }
            return GatewayServer.json(new JSONObject().put("response", new JSONObject()
                    .put("resendData", new JSONObject().put("resendCount", payment.resends))));
        }
        String text;
        if (!payment.state.equals("pending")) {
            text = "failed";
        } else if (payment.otp.equals(form.get("otp"))) {
            payment.state = payment.declined ? "failure" : "success";
            text = payment.declined ? "failed" : "success";
            payment.tries = 0;
        } else {
            text = "failed";
            if (--payment.tries == 0) {
                payment.state = "failure";
            }
        }
        String detail = payment.tries > 0 ? "Wrong OTP, " + payment.tries + " tries left"
                : new JSONObject().put("txnid", payment.txnid).put("mihpayid", payment.referenceId)
                        .put("status", payment.state).toString();
        return GatewayServer.json(new JSONObject().put("submitDetails", new JSONObject()
                .put("status", new JSONObject().put("statusText", text).put("retryCount", payment.tries))
                .put("responseData", detail)));
    }

    /** The bank page's timeout: payuAuth?mihpayid=<reference>&status=6. */
    private MockResponse timeoutCancel(RecordedRequest request) throws Exception {
        return end(payments.get(String.valueOf(request.getRequestUrl().queryParameter("mihpayid"))), "timed out");
    }

    private MockResponse end(Payment payment, String state) throws Exception {
        if (payment == null) {
            return new MockResponse().setResponseCode(404).setBody("unknown reference");
        }
        payment.state = state;
        return GatewayServer.json(new JSONObject().put("mihpayid", payment.referenceId).put("status", state));
    }

    /**
     * The status of {"txnId":[..]}: the HMAC header must sign body|date| with the merchant's salt;
     * the first poll answers pending, later ones the bank's answer.
     */
    private MockResponse status(RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        Matcher auth = Pattern.compile("username=\"([^\"]*)\".*signature=\"([^\"]*)\"")
                .matcher(String.valueOf(request.getHeader("authorization")));
        Payment payment = payments.get(new JSONObject(body).getJSONArray("txnId").getString(0));
        JSONObject reply = new JSONObject().put("status", 0);
        if (payment == null) {
            reply.put("message", "Transaction not found");
        } else if (!auth.find() || !auth.group(1).equals(payment.key)
                || !auth.group(2).equals(sha512(body + "|" + request.getHeader("date") + "|" + salt))) {
            reply.put("message", "Invalid hash");
        } else {
            payment.polls++;
            String state = payment.state.equals("pending") && payment.polls > 1
                    ? (payment.declined ? "failure" : "success") : payment.state;
            return GatewayServer.json(reply.put("status", 1).put("message", "Transaction fetched")
                    .put("result", new JSONArray().put(new JSONObject().put("txnid", payment.txnid)
                            .put("mihpayid", payment.referenceId).put("status", state))));
        }
        return GatewayServer.json(reply.put("result", new JSONArray().put(new JSONObject())));
    }

    /** Takes a JSON array of events, each naming its transaction. */
    private MockResponse analytics(RecordedRequest request) throws Exception {
        JSONArray events = new JSONArray(request.getBody().readUtf8());
        for (int i = 0; i < events.length(); i++) {
            if (!events.getJSONObject(i).has("txnid")) {
                return new MockResponse().setResponseCode(400).setBody("event " + i + " has no txnid");
            }
        }
        return GatewayServer.json(new JSONObject().put("received", events.length()));
    }

    /** Takes a crash report signed with the key in X-Sentry-Auth and answers its id. */
    private MockResponse crash(RecordedRequest request) throws Exception {
        // The key is accepted only when `sentry_key=<key>` ends the X-Sentry-Auth header. Sentry
        // itself reads that header's parameters in any order, so a header with another field after
        // sentry_key gets 401 here.
        if (!String.valueOf(request.getHeader("X-Sentry-Auth")).endsWith("sentry_key=" + sentryKey)) {
            return new MockResponse().setResponseCode(401).setBody("{\"detail\":\"invalid key\"}");
        }
        return GatewayServer.json(new JSONObject().put("id", new JSONObject(request.getBody().readUtf8()).getString("event_id")));
    }

    private void issueOtp(Payment payment) {
        payment.otp = String.format("%06d", random.nextInt(1000000));
        lastSms = payment.otp + " is the OTP of your payment " + payment.txnid + ". Do not share it.";
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

package gateway;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the payment gateway, which is not reachable here: a server on this machine
 * (okhttp's MockWebServer) that hands each request to the route registered for the start of its
 * path. Each flow registers its own routes, which compute their replies from the request.
 */
public class GatewayServer extends Dispatcher {

    /** Computes the reply to one request. */
    public interface Route {
        MockResponse reply(RecordedRequest request) throws Exception;
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HandshakeCertificates clientCertificates;

    public GatewayServer route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
        return this;
    }

    /**
     * Starts on a free port of this machine. With https it serves a certificate for localhost made
     * now, which only clients given clientCertificates() trust.
     */
    public GatewayServer start(boolean https) throws IOException {
        if (https) {
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
            clientCertificates = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        }
        server.setDispatcher(this);
        server.start(InetAddress.getByName("localhost"), 0);
        return this;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public HandshakeCertificates clientCertificates() {
        return clientCertificates;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                try {
                    return entry.getValue().reply(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e.getMessage()));
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A 200 reply carrying the given JSON text. */
    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(String.valueOf(body));
    }

    /** The fields of a request's form-encoded body. */
    public static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(decode(pair.substring(0, at)), decode(pair.substring(at + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}

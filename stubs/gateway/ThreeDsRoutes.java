package gateway;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the gateway's 3DS routes, for one merchant (key and salt): bin lookup, 3DS initiate,
 * the decoupled authentication data and the authorization. Each hash is checked as
 * sha512(hash string + salt [+ "|" + post salt]), the hash strings built as HashParamBuilder builds
 * them, an absent field as "null". The outcome of a card comes from its bin in BINS.
 */
public class ThreeDsRoutes {
    /** bin, card type, category, issuing bank, is domestic, 3DS version, outcome: Y frictionless, N refused, C/Y and C/N challenge passed or failed. */
    private static final String[][] BINS = {
            {"401200", "VISA", "creditcard", "Stand-in Bank", "1", "2.2.0", "Y"},
            {"400000", "VISA", "debitcard", "Stand-in Bank", "1", "2.2.0", "N"},
            {"520000", "MASTERCARD", "creditcard", "Stand-in Bank", "0", "2.1.0", "C/Y"},
            {"530000", "MASTERCARD", "debitcard", "Stand-in Bank", "1", "2.1.0", "C/N"},
            {"457000", "VISA", "creditcard", "Stand-in Bank", "1", "1.0.2", "Y"},
    };
    /** Authorizations above this amount are declined. */
    private static final double LIMIT = 100000;

    private final String key;
    private final String salt;
    /** Initiated transactions by reference id: txnid, amount, outcome, 3DS status. */
    private final Map<String, String[]> transactions = new HashMap<>();

    public ThreeDsRoutes(String key, String salt) {
        this.key = key;
        this.salt = salt;
    }

    public GatewayServer addTo(GatewayServer server) {
        return server.route("/merchant/postservice.php", this::binInfo)
                .route("/_payment", this::payment)
                .route("/decoupled/AuthData", this::authData)
                .route("/AuthorizeTransaction.php", this::authorize);
    }

    private MockResponse binInfo(RecordedRequest request) throws JSONException {
        Map<String, String> form = GatewayServer.form(request);
        if (!"2".equals(request.getRequestUrl().queryParameter("form"))) {
            return new MockResponse().setResponseCode(404);
        }
        if (!hashed(form.get("hash"), form.get("key") + "|" + form.get("command") + "|" + form.get("var1") + "|", null)) {
            return GatewayServer.json(new JSONObject().put("status", 0).put("msg", "Invalid hash"));
        }
        String[] card = card(form.get("var2"));
        if (card == null) {
            return GatewayServer.json(new JSONObject().put("status", 0).put("msg", "Invalid bin"));
        }
        return GatewayServer.json(new JSONObject().put("status", 1).put("data", new JSONObject().put("bins_data", new JSONObject()
                .put("bin", card[0]).put("card_type", card[1]).put("category", card[2]).put("issuing_bank", card[3])
                .put("is_domestic", card[4]).put("messageVersion", card[5]).put("is_atmpin_card", "0")
                .put("is_otp_on_the_fly", 0).put("is_si_supported", 1))));
    }

    private MockResponse payment(RecordedRequest request) throws JSONException {
        Map<String, String> form = GatewayServer.form(request);
        if (!hashed(form.get("hash"), CheckoutRoutes.hashString(form), form.get("splitRequest"))) {
            return GatewayServer.json(new JSONObject().put("error", "EX087").put("message", "Invalid hash"));
        }
        String[] card = card(form.get("ccnum"));
        if (card == null || !card[5].startsWith("2.") || !"4".equals(form.get("txn_s2s_flow"))) {
            return GatewayServer.json(new JSONObject().put("metaData", new JSONObject().put("message", "Card not enrolled for 3DS2")));
        }
        String reference = UUID.randomUUID().toString();
        String status = card[6].substring(0, 1);
        transactions.put(reference, new String[]{form.get("txnid"), form.get("amount"), card[6], status});
        boolean authenticated = "Y".equals(status);
        String version = form.get("threeDSVersion") != null ? form.get("threeDSVersion") : card[5];
        return GatewayServer.json(new JSONObject().put("result", new JSONObject().put("postToBank", new JSONObject()
                .put("referenceId", reference).put("threeDSTransStatus", status).put("threeDSVersion", version)
                .put("threeDSTransStatusReason", "N".equals(status) ? "01" : "")
                .put("eci", authenticated ? "05" : "").put("cavv", authenticated ? sha512(reference).substring(0, 28) : "")
                .put("threeDSTransID", UUID.randomUUID().toString()).put("threeDSServerTransID", UUID.randomUUID().toString())
                .put("acsTransID", UUID.randomUUID().toString()).put("acsReferenceNumber", "ACS-STAND-IN")
                .put("acsSignedContent", ""))));
    }

    /** A challenge is taken as done by the cardholder out of band: its result is the card's. */
    private MockResponse authData(RecordedRequest request) throws JSONException {
        String reference = request.getRequestUrl().queryParameter("referenceId");
        if (!hashed(request.getHeader("hash"), request.getHeader("key") + "|" + reference + "|", request.getHeader("Date"))) {
            return GatewayServer.json(new JSONObject().put("status", "FAILURE").put("errorMessage", "Invalid hash"));
        }
        String[] transaction = transactions.get(reference);
        if (transaction == null) {
            return GatewayServer.json(new JSONObject().put("status", "FAILURE").put("errorMessage", "Unknown referenceId"));
        }
        transaction[3] = transaction[2].substring(transaction[2].length() - 1);
        if (!"Y".equals(transaction[3])) {
            return GatewayServer.json(new JSONObject().put("status", "FAILURE").put("errorMessage", "Authentication failed"));
        }
        return GatewayServer.json(new JSONObject().put("status", "SUCCESS").put("referenceId", reference)
                .put("threeDSTransStatus", "Y").put("eci", "05").put("cavv", sha512(reference).substring(0, 28)));
    }

    private MockResponse authorize(RecordedRequest request) throws JSONException {
        Map<String, String> form = GatewayServer.form(request);
        String statusCode = "E000";
        String message = "Transaction authorized";
        if (!hashed(form.get("hash"), form.get("key") + "|" + form.get("txnid") + "|" + form.get("amount") + "|[]|", null)) {
            statusCode = "E001";
            message = "Invalid hash";
        } else if (!authenticated(form.get("txnid"), form.get("amount"))) {
            statusCode = "E002";
            message = "Transaction not authenticated";
        } else if (Double.parseDouble(form.get("amount")) > LIMIT) {
            statusCode = "E003";
            message = "Declined: over the card's limit";
        }
        return GatewayServer.json(new JSONObject().put("metaData", new JSONObject().put("statusCode", statusCode).put("message", message))
                .put("result", new JSONObject().put("txnid", form.get("txnid")).put("amount", form.get("amount"))
                        .put("status", "E000".equals(statusCode) ? "success" : "failure")));
    }

    private boolean authenticated(String txnid, String amount) {
        for (String[] transaction : transactions.values()) {
            if (transaction[0].equals(txnid) && transaction[1].equals(amount) && "Y".equals(transaction[3])) {
                return true;
            }
        }
        return false;
    }

    private static String[] card(String number) {
        for (String[] card : BINS) {
            if (number != null && number.startsWith(card[0])) {
                return card;
            }
        }
        return null;
    }

    private boolean hashed(String hash, String hashString, String postSalt) {
        return hashString.startsWith(key + "|") && sha512(hashString + salt + (postSalt == null ? "" : "|" + postSalt)).equals(hash);
    }

    /** The lower-case hex SHA-512 of the text, as the merchant computes its hashes. */
    public static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

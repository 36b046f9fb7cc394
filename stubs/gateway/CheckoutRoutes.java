/*
 * Answers the checkout routes from in-memory maps filled by merchant, savedOptions and account,
 * and contacts no bank or card network. A card passes on a Luhn check (or a lender's pattern) plus
 * an unexpired date. The hash follows PayU's published SHA-512 formula,
 * key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||salt.
 */
package gateway;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the gateway's checkout services, on GatewayServer: the payment options of a
 * merchant key, offer validation and payments. Each merchant is registered with its salt, its
 * payment modes, recommended option codes and offers; each saved-options user with the options
 * saved for them. Every reply is computed from the request against those. Phone numbers and UPI
 * ids are verified against the accounts registered.
 */
public class CheckoutRoutes {
    private final Map<String, JSONObject> merchants = new HashMap<>();
    private final Map<String, JSONArray> vaults = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();

    /**
     * merchant: {"salt", "paymentModes": [{"name", "type", "options": [{"name", "code", "state",
     * "down", "top", "minAmount", "balance", "options" (an EMI bank's tenures, with "cardPattern" for a
     * lender's own cards)}]}], "recommended": [codes], "offers": [{"offerKey",
     * "offerType", "category", "minAmount"}]}
     */
    public CheckoutRoutes merchant(String key, JSONObject merchant) {
        merchants.put(key, merchant);
        return this;
    }

    /** savedOptions: [{"name", "type", "cardToken", "cardNumber", "balance"}] of one user. */
    public CheckoutRoutes savedOptions(String userToken, JSONArray savedOptions) {
        vaults.put(userToken, savedOptions);
        return this;
    }

    /** A phone number or UPI id the gateway knows, with its holder's name. */
    public CheckoutRoutes account(String phoneOrVpa, String holderName) {
        accounts.put(phoneOrVpa, holderName);
        return this;
    }

    public GatewayServer addTo(GatewayServer server) {
        return server.route("/checkout/paymentOptions", this::paymentOptions)
                .route("/checkout/validateOffer", this::validateOffer)
                .route("/checkout/verify", this::verify)
                .route("/checkout/payment", this::payment);
    }

    private static okhttp3.mockwebserver.MockResponse error(String message) {
        return GatewayServer.json(new JSONObject(Map.of("error", message)));
    }

    private okhttp3.mockwebserver.MockResponse paymentOptions(RecordedRequest request) throws Exception {
        Map<String, String> form = GatewayServer.form(request);
        JSONObject merchant = merchants.get(form.get("key"));
        if (merchant == null) return error("Invalid merchant key");
        double amount = Double.parseDouble(form.getOrDefault("amount", "0"));
        JSONArray modes = new JSONArray();
        JSONArray recommended = new JSONArray();
        JSONArray recommendedCodes = merchant.optJSONArray("recommended");
        JSONArray merchantModes = merchant.getJSONArray("paymentModes");
        for (int i = 0; i < merchantModes.length(); i++) {
            JSONObject mode = merchantModes.getJSONObject(i);
            JSONArray options = new JSONArray();
            for (int j = 0; j < mode.getJSONArray("options").length(); j++) {
                JSONObject option = mode.getJSONArray("options").getJSONObject(j);
                if (option.optDouble("minAmount", 0) > amount) continue;
                options.put(option);
                if (contains(recommendedCodes, option.optString("code"))) {
                    recommended.put(mode(option.getString("name"), mode.getString("type"), option));
                }
            }
            if (options.length() > 0) modes.put(new JSONObject(mode.toString()).put("options", options));
        }
        JSONArray quick = new JSONArray();
        JSONArray saved = vaults.getOrDefault(form.getOrDefault("user_token", ""), new JSONArray());
        for (int i = 0; i < saved.length(); i++) {
            JSONObject option = saved.getJSONObject(i);
            quick.put(mode(option.getString("name"), option.getString("type"), option));
        }
        return GatewayServer.json(new JSONObject().put("quickOptions", quick).put("recommended", recommended).put("paymentModes", modes));
    }

    private static JSONObject mode(String name, String type, JSONObject option) throws Exception {
        return new JSONObject().put("name", name).put("type", type).put("options", new JSONArray().put(option));
    }

    private okhttp3.mockwebserver.MockResponse validateOffer(RecordedRequest request) throws Exception {
        JSONObject merchant = merchants.get(request.getRequestUrl().queryParameter("key"));
        if (merchant == null) return error("Invalid merchant key");
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        double amount = Double.parseDouble(body.optString("amount", "0"));
        String category = body.getJSONObject("paymentDetail").optString("category");
        JSONArray keys = body.optJSONArray("offerKeys");
        JSONArray offers = merchant.optJSONArray("offers");
        JSONArray valid = new JSONArray();
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            boolean asked = contains(keys, offer.getString("offerKey"));
            boolean applies = offer.optString("category", category).equals(category) && amount >= offer.optDouble("minAmount", 0);
            if (asked && applies) valid.put(new JSONObject().put("offerKey", offer.getString("offerKey")).put("offerType", offer.optString("offerType")));
        }
        return GatewayServer.json(new JSONObject().put("isValid", valid.length() > 0).put("offers", valid));
    }

    /** A phone number (10 digits) or UPI id checked against the accounts known: the holder's name, or why not. */
    private okhttp3.mockwebserver.MockResponse verify(RecordedRequest request) throws Exception {
        Map<String, String> form = GatewayServer.form(request);
        if (!merchants.containsKey(form.get("key"))) return error("Invalid merchant key");
        boolean phone = form.containsKey("phone");
        String value = phone ? form.get("phone") : form.getOrDefault("vpa", "");
        String failure = !value.matches(phone ? "\\d{10}" : VPA) ? (phone ? "Invalid phone number" : "Invalid UPI ID")
                : accounts.containsKey(value) ? null : "No account found for " + value;
        JSONObject reply = new JSONObject().put("status", failure == null);
        return GatewayServer.json(failure == null ? reply.put("name", accounts.get(value)) : reply.put("error", failure));
    }

    private static final String VPA = "[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}";

    private okhttp3.mockwebserver.MockResponse payment(RecordedRequest request) throws Exception {
        Map<String, String> form = GatewayServer.form(request);
        String key = form.get("key");
        JSONObject merchant = merchants.get(key);
        if (merchant == null) return error("Invalid merchant key");
        JSONObject reply = new JSONObject().put("txnid", form.get("txnid")).put("amount", form.get("amount")).put("mode", form.get("pg"));
        String failure = check(merchant, form);
        reply.put("bankcode", form.get("bankcode"));
        if (failure != null) return GatewayServer.json(reply.put("status", "failure").put("error_Message", failure));
        // A card paid with is saved for the user when asked; an EMI payment names its tenure.
        if ("1".equals(form.get("store_card"))) reply.put("card_token", UUID.nameUUIDFromBytes(form.get("ccnum").getBytes(StandardCharsets.UTF_8)).toString());
        if ("EMI".equals(form.get("pg"))) reply.put("bankcode", form.get("bankcode"));
        return GatewayServer.json(reply.put("status", "success").put("mihpayid", UUID.randomUUID().toString()));
    }

    /** Why the payment fails, or null when it goes through. */
    private String check(JSONObject merchant, Map<String, String> form) throws Exception {
        if (!sha512(hashString(form) + merchant.optString("salt")).equalsIgnoreCase(form.getOrDefault("hash", ""))) return "Invalid hash";
        double amount = Double.parseDouble(form.getOrDefault("amount", "0"));
        if (amount <= 0) return "Invalid amount";
        String pg = form.getOrDefault("pg", "");
        String token = form.get("store_card_token");
        if (token != null) {
            JSONObject saved = savedOption(token);
            if (saved == null) return "Unknown saved card";
            if ("SODEXO".equals(pg) && saved.optDouble("balance", 0) + Double.parseDouble(form.getOrDefault("load_amount", "0")) < amount) {
                return "Insufficient balance";
            }
            return null;
        }
        if ("CARD".equals(pg) || "SODEXO".equals(pg) || form.containsKey("ccnum")) {
            String number = form.getOrDefault("ccnum", "");
            // A lender's own EMI card follows its tenure's pattern in place of the Luhn check.
            JSONObject emi = "EMI".equals(pg) ? merchantOption(merchant, pg, form.get("bankcode")) : null;
            String pattern = emi == null ? "" : emi.optString("cardPattern");
            if (pattern.isEmpty() ? !luhn(number) : !number.matches(pattern)) return "Invalid card number";
            try {
                YearMonth expiry = YearMonth.of(Integer.parseInt(form.get("ccexpyr")), Integer.parseInt(form.get("ccexpmon")));
                if (expiry.isBefore(YearMonth.now())) return "Card expired";
            } catch (Exception e) {
                return "Invalid expiry";
            }
            if (!"EMI".equals(pg)) return null;
        }
        JSONObject option = merchantOption(merchant, pg, form.get("bankcode"));
        if (option == null) return "Payment option not enabled";
        if (option.optBoolean("down")) return "Bank is down";
        if (form.containsKey("vpa") && !accounts.containsKey(form.get("vpa"))) return "Invalid VPA";
        if (form.containsKey("beneficiaryAccountNumber") && !(form.get("beneficiaryAccountNumber").matches("\\d{9,18}")
                && form.getOrDefault("ifscCode", "").matches("[A-Z]{4}0[A-Z0-9]{6}"))) return "Invalid bank account";
        return null;
    }

    /** The payment's hash string, key|txnid|amount|productinfo|firstname|email|udf1..udf5|||||| with a missing field empty. */
    static String hashString(Map<String, String> form) {
        StringBuilder hashString = new StringBuilder();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            hashString.append(form.getOrDefault(field, "")).append('|');
        }
        return hashString.append("|||||").toString();
    }

    private JSONObject savedOption(String token) throws Exception {
        for (JSONArray saved : vaults.values()) {
            for (int i = 0; i < saved.length(); i++) {
                if (token.equals(saved.getJSONObject(i).optString("cardToken"))) return saved.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject merchantOption(JSONObject merchant, String type, String code) throws Exception {
        JSONArray modes = merchant.getJSONArray("paymentModes");
        for (int i = 0; i < modes.length(); i++) {
            if (!modes.getJSONObject(i).getString("type").equals(type)) continue;
            JSONObject option = option(modes.getJSONObject(i).getJSONArray("options"), code);
            if (option != null) return option;
        }
        return null;
    }

    /** The option of that code among these or their own options (an EMI bank's tenures). */
    private static JSONObject option(JSONArray options, String code) throws Exception {
        for (int j = 0; options != null && j < options.length(); j++) {
            JSONObject option = options.getJSONObject(j);
            if (option.optString("code").equals(code)) return option;
            JSONObject inner = option(option.optJSONArray("options"), code);
            if (inner != null) return inner;
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, digest));
    }
}

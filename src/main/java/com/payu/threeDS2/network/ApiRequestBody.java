package com.payu.threeDS2.network;

import java.util.HashMap;
import java.util.Map;

/**
 * What ApiClient sends: the address, the form body of a POST, the query parameters of a GET and
 * the extra headers.
 */
public class ApiRequestBody {
    public String url;
    public String body;
    public Map<String, Object> queryParams;
    public HashMap<String, String> headers;
}

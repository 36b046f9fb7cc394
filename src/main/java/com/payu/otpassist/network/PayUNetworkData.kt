package com.payu.otpassist.network

/** One request to send: its address, body, headers and the type its reply is handled as. */
class PayUNetworkData {
    var url: String? = null
    var request: String? = null
    var type: String? = null
    /**
     * A null requestType is sent as POST.
     */
    var requestType: String? = "POST"

    /** Seconds the whole call may take. */
    var timeOut: Long = 30
    var contentType: String? = "application/x-www-form-urlencoded"
    /**
     * These are set before the Cookie header, so a non-empty cookiesList replaces any Cookie given
     * here.
     */
    var headers: HashMap<String, String>? = null
    var cookiesList: String? = null
}

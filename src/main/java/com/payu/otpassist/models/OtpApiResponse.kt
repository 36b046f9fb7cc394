package com.payu.otpassist.models

/** One transaction-status reply: its status, message and first result. */
class OtpApiResponse {
    var status: Int? = null
    var message: String? = null
    var result: String? = null
}

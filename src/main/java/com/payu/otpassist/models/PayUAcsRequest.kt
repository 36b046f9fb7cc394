package com.payu.otpassist.models

/** The bank page the merchant is asked about: an issuer address with its post data, or a page. */
class PayUAcsRequest {
    var issuerUrl: String? = null
    var issuerPostData: String? = null
    var acsTemplate: String? = null
}

/*
 * Gateway endpoints; buildUrl appends the lowercased name to the address.
 */
package com.payu.otpassist.models

enum class ApiEndpoint {
    CHECK_SECURE_TXN
}

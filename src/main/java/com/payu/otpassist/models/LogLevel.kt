/*
 * Log levels passed to buildUrl; INFO is the only one.
 */
package com.payu.otpassist.models

enum class LogLevel {
    INFO
}

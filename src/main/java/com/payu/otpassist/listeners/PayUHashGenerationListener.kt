/*
 * Receives the map holding the hash the merchant generated.
 */
package com.payu.otpassist.listeners

interface PayUHashGenerationListener {
    fun onHashGenerated(hashMap: HashMap<String, String>)
}

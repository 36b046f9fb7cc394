/*
 * Wraps a UUID, random unless one is given, as a value whose equality and hash follow the UUID and
 * whose string form has no dashes.
 */
package com.payu.crashlogger.request

import java.util.UUID

class RequestId(uuid: UUID? = null) {

    val uuid = uuid ?: UUID.randomUUID()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        other as RequestId
        return uuid.compareTo(other.uuid) == 0
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    override fun toString(): String {
        // The 36-character UUID form becomes 32 characters.
        return uuid.toString().replace("-", "")
    }
}

/*
 * Gives a fixed network text for I/O failures and a throwable's own message otherwise, falling
 * back when that message is null.
 */
package com.zaldanex.allclass.lib_common.network

import java.io.IOException

/** A readable text for a failed request. */
object ErrorMessages {

    fun of(error: Throwable) = if (error is IOException) "Network unavailable, please check your connection" else error.message ?: "Request failed"
}

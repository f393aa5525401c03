/*
 * Wraps every AccountApi answer; only ret_code 0 counts as success, and data may still be null
 * then.
 */
package com.zaldanex.allclass.lib_common.beans.base

/** The app server's answer: ret_code, ret_msg and the data. */
class HttpResult<T>(var ret_code: Int = SUCCESS, var ret_msg: String? = null, var data: T? = null) {

    fun isSuccessful() = ret_code == SUCCESS

    companion object {
        const val SUCCESS = 0
    }
}

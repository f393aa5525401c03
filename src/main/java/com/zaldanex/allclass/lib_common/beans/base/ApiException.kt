package com.zaldanex.allclass.lib_common.beans.base

/** An answer of the app server that was not successful. */
class ApiException(val code: Int, message: String) : RuntimeException(message)

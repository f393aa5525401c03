/*
 * Fixed ids 1 to 4; the tests compare the id a channel login opens against these.
 */
package com.zaldanex.allclass.lib_common.router

/** The action ids of the screens that a login routes to. */
object RouteActionIds {

    fun getYouthRouteId() = 1

    fun getNewRegisterRouteId() = 2

    fun getFirstLoginRouteId() = 3

    fun getErrorRouteId() = 4
}

/*
 * Opens the screen for a route action through an Intent limited to the app's own package, passing
 * the action id as an extra.
 */
package com.zaldanex.allclass.lib_common.route

import android.content.Context
import android.content.Intent

import com.zaldanex.allclass.lib_common.route.bean.ActionEntity

/** Opens the app's screen for a route action: an Intent within the app's package carrying its id. */
class RouteParser {

    fun parserRouteAction(context: Context, action: ActionEntity) {
        context.startActivity(Intent("com.zaldanex.allclass.action.ROUTE")
                .setPackage(context.packageName)
                .putExtra(EXTRA_ACTION_ID, action.id))
    }

    companion object {
        /**
         * The key under which the id travels; a reader that finds no extra gets its default, for
         * example the 0 the tests use.
         */
        const val EXTRA_ACTION_ID = "action_id"
    }
}

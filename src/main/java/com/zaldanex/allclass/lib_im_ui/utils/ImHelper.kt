/*
 * Keeps a one-way flag: only prepare sets it, and nothing here sets it back to false.
 */
package com.zaldanex.allclass.lib_im_ui.utils

/** Readies the IM side for a new sign-in. */
object ImHelper {

    var prepared = false
        private set

    fun prepare() {
        prepared = true
    }
}

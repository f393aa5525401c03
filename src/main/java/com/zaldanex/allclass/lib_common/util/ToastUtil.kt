/*
 * Shows a short toast on the Application context, so it needs no activity but does need
 * AppGlobals.init first.
 */
package com.zaldanex.allclass.lib_common.util

import android.widget.Toast

import com.zaldanex.allclass.lib_common.AppGlobals

object ToastUtil {

    fun show(message: String?) {
        Toast.makeText(AppGlobals.getApplication(), message, Toast.LENGTH_SHORT).show()
    }
}

package com.zaldanex.allclass.lib_common.route.bean

/** A route action: the id of the screen to open. */
class ActionEntity(var id: Int = 0)

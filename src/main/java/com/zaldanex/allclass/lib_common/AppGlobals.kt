/*
 * Keeps the Application, a Config and a RouteParser for the whole process, and follows the most
 * recently resumed activity through lifecycle callbacks. init must run first: getApplication reads
 * a lateinit field, which throws until it is set, and UserController and ToastUtil both go through
 * it.
 */
package com.zaldanex.allclass.lib_common

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.zaldanex.allclass.lib_common.route.RouteParser

import java.lang.ref.WeakReference

/** Started by the app with its Application: tracks the current activity, holds the route parser and the config. */
object AppGlobals {

    class Config(private val pfid: String = "") {
        fun getPfid() = pfid
    }

    private lateinit var application: Application
    private var config = Config()
    private var routeParser: RouteParser? = null
    private var currentActivity: WeakReference<Activity>? = null

    fun init(app: Application, config: Config = Config()) {
        application = app
        this.config = config
        routeParser = RouteParser()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                // Held weakly so the activity can still be collected; getCurrentActivity then
                // gives null.
                currentActivity = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only while the destroyed activity is still the current one, because the
                // next activity is normally resumed before the previous one is destroyed.
                if (getCurrentActivity() === activity) currentActivity = null
            }
        })
    }

    fun getApplication() = application

    fun getConfig() = config

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun getRouteParser() = routeParser
}

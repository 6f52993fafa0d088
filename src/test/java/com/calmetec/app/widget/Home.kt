package com.calmetec.app.widget

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

/** Plays the launcher and the phone around the app's widgets, for the tests and the example. */
object Home {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val mgr: AppWidgetManager get() = AppWidgetManager.getInstance(app)
    private var nextId = 1

    /** The phone's networks offer internet, validated when [on]. */
    fun online(on: Boolean = true) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        for (n in cm.allNetworks) shadowOf(cm).setNetworkCapabilities(n, caps)
    }

    /**
     * Binds a new widget of the provider [cls], as the launcher does, and returns its id. Each
     * update is applied anew: Robolectric's reapply leaves list adapters as they were.
     */
    fun place(cls: Class<*>): Int = (nextId++).also { id ->
        shadowOf(mgr).setAlwaysRecreateViewsDuringUpdate(true)
        shadowOf(mgr).addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, cls) })
    }

    /** Delivers [action] for [ids] to the provider [cls], as the system does. */
    fun send(cls: Class<*>, action: String, vararg ids: Int) {
        (cls.getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(
            app, Intent(action).setClass(app, cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids.firstOrNull() ?: 0),
        )
        idle()
    }

    /** Takes widget [id] of [cls] off the home screen: deleted, then disabled when it was the last. */
    fun remove(cls: Class<*>, id: Int) {
        ReflectionHelpers.getField<MutableMap<Int, Any>>(shadowOf(mgr), "widgetInfos").remove(id)
        send(cls, AppWidgetManager.ACTION_APPWIDGET_DELETED, id)
        if (mgr.getAppWidgetIds(ComponentName(app, cls)).isEmpty()) send(cls, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
    }

    /** A new widget of [cls] with [json] cached, painted by its provider's update. */
    fun show(cls: Class<*>, json: String?): Int = place(cls).also {
        WidgetSync.prefs(app).edit().putString("json_$it", json).commit()
        send(cls, AppWidgetManager.ACTION_APPWIDGET_UPDATE, it)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun view(id: Int): View = idle().let { shadowOf(mgr).getViewFor(id) }

    /** The texts a widget shows, list rows and cards included. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is AdapterView<*> -> (0 until v.adapter.count).flatMap { texts(v.adapter.getView(it, null, v)) }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    fun shows(id: Int) = texts(view(id))

    /** Runs each job the app has scheduled, as the scheduler does, and waits for their ends. */
    fun runJobs(): List<WidgetJob> = app.getSystemService(JobScheduler::class.java).let { js ->
        js.allPendingJobs.map { info ->
            js.cancel(info.id)
            Robolectric.setupService(WidgetJob::class.java).apply { onStartJob(params(info.id)); await("widget-job") }
        }.also { idle() }
    }

    fun params(id: Int) = JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null)

    /** Waits for the app's threads called [name] to end. */
    fun await(name: String) = Thread.getAllStackTraces().keys.filter { it.name == name }.forEach { it.join(60_000) }

    fun day(plus: Long): String = WidgetModel.today("ET", System.currentTimeMillis()).plusDays(plus).toString()

    fun game(id: Int, day: String, status: String = "pre", more: String = "") =
        """{"id":$id,"day":"$day","time":"7:00 PM","status":"$status","away":{"name":"Army $id"},""" +
            """"home":{"name":"Navy $id"},"url":"/g/$id"$more}"""

    fun payload(vararg games: String, more: String = "") =
        """{"v":1,"title":"Feed","url":"/s","games":[${games.joinToString(",")}]$more}"""
}

/**
 * Robolectric's widget host applies updates on the caller's thread and drops partial ones; this
 * one applies both on the main thread, as a launcher does.
 */
@Implements(AppWidgetManager::class)
class HostShadow : ShadowAppWidgetManager() {
    @Implementation
    override fun updateAppWidget(id: Int, views: RemoteViews) {
        Handler(Looper.getMainLooper()).post { super.updateAppWidget(id, views) }
    }

    @Implementation
    protected fun partiallyUpdateAppWidget(id: Int, views: RemoteViews) {
        Handler(Looper.getMainLooper()).post { views.reapply(Home.app, getViewFor(id)) }
    }
}

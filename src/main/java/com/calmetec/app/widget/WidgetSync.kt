package com.calmetec.app.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.widget.RemoteViews
import com.calmetec.app.UrlConnectionGet
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The one place that fetches, caches and renders widget data.
 */
object WidgetSync {

    private const val PREFS = "widgets"
    private const val RETRY_MS = 4_000L
    private const val TAG = "CfbWidget"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ---- per-widget state ----

    fun config(context: Context, id: Int): WidgetConfig =
        WidgetConfig.decode(prefs(context).getString("cfg_$id", null))
            ?: WidgetConfig(phoneZone = phoneZone())

    fun hasConfig(context: Context, id: Int) =
        prefs(context).contains("cfg_$id")

    /**
     * A new config makes the old cache and failure counters meaningless, so they are cleared with
     * it.
     */
    fun saveConfig(context: Context, id: Int, cfg: WidgetConfig) {
        prefs(context).edit()
            .putString("cfg_$id", cfg.encode())
            .remove("json_$id").remove("at_$id")
            .remove("failed_$id")
            .remove("fails_$id")
            .apply()
    }

    fun forget(context: Context, ids: IntArray) {
        val e = prefs(context).edit()
        for (id in ids) e.remove("cfg_$id").remove("json_$id").remove("at_$id")
            .remove("failed_$id").remove("fails_$id")
        e.apply()
    }

    fun cached(context: Context, id: Int): WidgetModel.Data? =
        WidgetModel.parse(prefs(context).getString("json_$id", null))

    fun fetchedAt(context: Context, id: Int): Long =
        prefs(context).getLong("at_$id", 0L)

    fun fails(context: Context, id: Int): Int =
        prefs(context).getInt("fails_$id", 0)

    /**
     * Does the phone have a validated network that can reach the internet?
     *
     * No ConnectivityManager, or an error while asking, answers "online".
     */
    fun phoneOnline(context: Context): Boolean = try {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // A network counts only if it both offers internet and is validated.
        if (cm == null) true else cm.allNetworks.any { n ->
            cm.getNetworkCapabilities(n)?.let {
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } == true
        }
    } catch (_: Exception) { true }

    /** The phone's zone as WidgetModel names it, from its id and daylight-time offset in hours. */
    fun phoneZone(): String {
        val tz = TimeZone.getDefault()
        // Offset in daylight time all year, as guessZone's thresholds expect, so a zone keeps its
        // answer in winter; e.g. Chicago's -21,600,000 + 3,600,000 ms becomes -5.0.
        return WidgetModel.guessZone(
            tz.id, (tz.rawOffset + tz.dstSavings) / 3_600_000.0
        )
    }

    // ---- which widgets exist ----

    private fun ids(context: Context, cls: Class<*>): IntArray =
        AppWidgetManager.getInstance(context)
            ?.getAppWidgetIds(ComponentName(context, cls)) ?: IntArray(0)

    fun scheduleIds(context: Context) = ids(context, ScheduleWidget::class.java)
    fun liveIds(context: Context) = ids(context, LiveWidget::class.java)
    fun closeIds(context: Context) = ids(context, CloseWidget::class.java)

    fun hasWidgets(context: Context) =
        scheduleIds(context).isNotEmpty() || liveIds(context).isNotEmpty() ||
            closeIds(context).isNotEmpty()

    /**
     * The kind of a widget, read from its provider.
     */
    fun mode(context: Context, id: Int): String =
        when (AppWidgetManager.getInstance(context)
            ?.getAppWidgetInfo(id)?.provider?.className) {
            // A missing or unknown provider is treated as a schedule widget.
            LiveWidget::class.java.name -> "live"
            CloseWidget::class.java.name -> "close"
            else -> "schedule"
        }

    /** The [RemoteViews] for a widget of the given mode. */
    fun views(context: Context, id: Int, mode: String): RemoteViews =
        when (mode) {
            "live" -> WidgetViews.live(context, id)
            "close" -> WidgetViews.close(context, id)
            else -> WidgetViews.schedule(context, id)
        }

    /** Paint every widget from its own cache.  Local always; network only via refresh(). */
    fun renderAll(context: Context) {
        val mgr = AppWidgetManager.getInstance(context) ?: return
        for (id in scheduleIds(context)) mgr.updateAppWidget(id, WidgetViews.schedule(context, id))
        for (id in liveIds(context)) mgr.updateAppWidget(id, WidgetViews.live(context, id))
        for (id in closeIds(context))
            mgr.updateAppWidget(id, WidgetViews.close(context, id))
    }

    fun fetch(context: Context, id: Int, mode: String): Boolean {
        val url = "https://scores-api.example/api/widget?" + config(context, id).query(mode)
        return try {
            val r = UrlConnectionGet(8_000, 1 shl 20).get(url)
            // Only a 200 whose body parses replaces the cache; anything else keeps the old data
            // and counts as a failure.
            if (r.code == 200 && WidgetModel.parse(r.body) != null) {
                prefs(context).edit()
                    .putString("json_$id", r.body)
                    .putLong("at_$id", System.currentTimeMillis())
                    .apply()
                true
            } else {
                Log.w(TAG, "widget $mode answered ${r.code}")
                false
            }
        } catch (e: Exception) {
            Log.w(TAG, "widget $mode: ${e.javaClass.simpleName}: ${e.message}")
            false
        }
    }

    /**
     * Refreshes every widget present, each fetch on its own thread in parallel.  A fetch
     * that fails gets one retry after a short wait, unless [stopped] says the run is
     * being abandoned.
     *
     * Unless stopped, a success clears `fails_<id>` and a failure bumps it.  Every widget
     * is then repainted from its cache.
     *
     * Returns true when a retry is worth scheduling: some widget failed AND has not yet
     * exhausted its bounded backoff.
     */
    fun refresh(context: Context, stopped: () -> Boolean = { false }): Boolean {
        val all = scheduleIds(context).map { it to "schedule" } +
            liveIds(context).map { it to "live" } +
            closeIds(context).map { it to "close" }
        // No widgets means no fetch, no repaint and no retry.
        if (all.isEmpty()) return false
        // Written from every fetch thread at once.
        val done = ConcurrentHashMap<Int, Boolean>()
        val threads = all.map { (id, mode) ->
            thread(isDaemon = true) {
                var ok = fetch(context, id, mode)
                // One retry per widget, skipped if the run is being stopped.
                if (!ok && !stopped()) {
                    Thread.sleep(RETRY_MS)
                    if (!stopped()) ok = fetch(context, id, mode)
                }
                done[id] = ok
            }
        }
        // A thread still running after its 45 s wait is left running; its id has no entry yet and
        // counts as failed below.
        threads.forEach { it.join(45_000) }
        var wantRetry = false
        // A stopped run writes no counters, so an abandoned run neither resets nor bumps them.
        if (!stopped()) {
            prefs(context).edit().apply {
                for ((id, _) in all) if (done[id] == true) {
                    putInt("fails_$id", 0); remove("failed_$id")
                } else {
                    // Reads the stored count; e.g. 2 becomes 3 and still wants a retry, 4 does
                    // not.
                    val fails = fails(context, id) + 1
                    putInt("fails_$id", fails)
                    if (WidgetStatus.retryRun(fails)) wantRetry = true
                }
                apply()
            }
        }
        // Repaints even when stopped, from whatever the cache now holds.
        renderAll(context)
        return wantRetry
    }

    // ---- scheduling ----

    /** Hand a refresh to the job scheduler. */
    fun refreshInBackground(context: Context) {
        WidgetJob.refreshNow(context.applicationContext)
    }

    /**
     * Arm the tick job and the redraw alarm for the next refresh the cached data calls
     * for, when that is within 30 minutes; otherwise cancel both.
     */
    fun scheduleNext(context: Context) {
        // Clears any TICK alarm still pending before arming the current pair.
        cancelOldAlarm(context)

        val data = (scheduleIds(context) + liveIds(context) + closeIds(context)).toList().mapNotNull { cached(context, it) }
        val tick = WidgetModel.nextRefreshIn(data, System.currentTimeMillis())
            ?.takeIf { it <= 30 * 60_000L }
        WidgetJob.scheduleTick(context, tick)
        val mgr = context.getSystemService(AlarmManager::class.java) ?: return
        val redraw = redrawIntent(context)
        if (tick == null) {
            mgr.cancel(redraw)
            return
        }
        // The redraw lands one minute after the tick's earliest run; e.g. a 5 minute tick redraws
        // at now + 6 minutes. RTC does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + tick + 60_000L, redraw)
    }

    /**
     * Request code 2 and the REDRAW action keep this separate from the TICK intent; rebuilding it
     * identically lets cancel match it.
     */
    private fun redrawIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, 2, Intent(context, LiveWidget::class.java)
            .setAction(WidgetViews.ACTION_REDRAW),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /** Cancel a pending TICK alarm, if one exists. */
    private fun cancelOldAlarm(context: Context) {
        // FLAG_NO_CREATE returns null when no such intent exists, so nothing is created only to be
        // cancelled.
        val old = PendingIntent.getBroadcast(
            context, 1, Intent(context, LiveWidget::class.java)
                .setAction(WidgetViews.ACTION_TICK),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        context.getSystemService(AlarmManager::class.java)?.cancel(old)
        // Cancelling the intent itself makes later FLAG_NO_CREATE lookups return null.
        old.cancel()
    }

    /** Cancel the pending redraw alarm. */
    fun cancelRedraw(context: Context) {
        context.getSystemService(AlarmManager::class.java)
            ?.cancel(redrawIntent(context))
    }
}

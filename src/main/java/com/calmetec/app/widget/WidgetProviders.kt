/*
 * Routes the system's widget broadcasts to WidgetSync and WidgetJob. An update paints every id
 * from stored state first and only then asks for a background refresh. The custom refresh and tick
 * actions start fetches, deletions drop per-widget state, and disabling cancels scheduled work
 * only when no widget of any kind is left. ScheduleWidget and CloseWidget inherit everything,
 * while LiveWidget also turns its card flipper and handles the redraw broadcast.
 */
package com.calmetec.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.calmetec.app.R

/**
 * What the three app widgets share: each paints from its cache and leaves the network to
 * [WidgetJob].
 */
open class WidgetProviderBase : AppWidgetProvider() {

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        for (id in ids) mgr.updateAppWidget(id, WidgetSync.views(context, id, WidgetSync.mode(context, id)))
        WidgetSync.refreshInBackground(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // A refresh tap goes straight to the job with force set, while a tick only asks
            // WidgetSync for a background refresh.
            WidgetViews.ACTION_REFRESH -> WidgetJob.refreshNow(context.applicationContext, force = true)
            WidgetViews.ACTION_TICK -> WidgetSync.refreshInBackground(context)
            else -> super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context, ids: IntArray) = WidgetSync.forget(context, ids)

    override fun onDisabled(context: Context) {
        // All three providers share this base, so one kind losing its last widget keeps the jobs
        // and redraw while another kind remains.
        if (WidgetSync.hasWidgets(context)) return
        WidgetJob.cancelAll(context)
        WidgetSync.cancelRedraw(context)
    }
}

class ScheduleWidget : WidgetProviderBase()

class CloseWidget : WidgetProviderBase()

class LiveWidget : WidgetProviderBase() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            WidgetViews.ACTION_PREV, WidgetViews.ACTION_NEXT -> {
                val v = RemoteViews(context.packageName, R.layout.widget_live)
                // Only the flipper's child changes, and the partial update leaves the other views
                // as they are.
                if (intent.action == WidgetViews.ACTION_NEXT) v.showNext(R.id.l_flip) else v.showPrevious(R.id.l_flip)
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(
                    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), v,
                )
            }
            WidgetViews.ACTION_REDRAW -> WidgetSync.renderAll(context)
            else -> super.onReceive(context, intent)
        }
    }
}

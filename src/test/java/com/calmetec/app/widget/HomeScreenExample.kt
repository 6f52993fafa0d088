package com.calmetec.app.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import com.calmetec.app.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.FeedStub

/**
 * The start, not a test: plays the home screen and the phone around the app, with the feed's
 * stand-in serving stubs/feed (or the folder -Dfeed.dir names), and prints what each widget shows.
 * Run: mvn -q -B test -Dtest=HomeScreenExample
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenExample {

    @Test fun homeScreen() {
        val stub = FeedStub.start(File(System.getProperty("feed.dir") ?: "stubs/feed"))
        try {
            Home.online()
            val widgets = listOf(ScheduleWidget::class.java, LiveWidget::class.java, CloseWidget::class.java).map { cls ->
                val id = Home.place(cls)
                val settings = Robolectric.buildActivity(WidgetConfigActivity::class.java,
                    Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id),
                ).setup().get()
                Home.await("widget-options")
                Home.idle()
                settings.findViewById<Button>(R.id.c_save).performClick()
                check(shadowOf(settings).resultCode == Activity.RESULT_OK)
                cls.simpleName to id
            }
            Home.runJobs()
            for ((name, id) in widgets) println("\n$name #$id\n" + shows(id).joinToString("\n") { "  $it" })
        } finally {
            stub.stop(0)
        }
    }

    /** Kicker, title, then each list row or card on a line, or the empty state. */
    private fun shows(id: Int): List<String> {
        val v = Home.view(id)
        val head = listOf(R.id.w_kicker, R.id.w_title).map { v.findViewById<TextView>(it).text.toString() }
        val list = listOf(R.id.w_list, R.id.l_flip).mapNotNull { v.findViewById<AdapterView<*>>(it) }
            .firstOrNull { it.visibility == View.VISIBLE }
            ?: return head + listOf(R.id.w_empty, R.id.l_empty, R.id.c_empty)
                .mapNotNull { v.findViewById<View>(it) }.flatMap { Home.texts(it) }
        return head + (0 until list.adapter.count).map { Home.texts(list.adapter.getView(it, null, list)).joinToString(" | ") }
    }
}

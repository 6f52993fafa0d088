/*
 * Paints each widget kind from a cached payload through its provider's update via Home.show and
 * checks every text in display order, so wording or layout order changes fail here. It also covers
 * the no-cache messages, the live flipper's Prev and Next, the redraw broadcast, cleanup when
 * widgets are removed, and the browser hand-off through MainLauncherActivity. Days are built
 * relative to today in ET, so the tests hold on any run date.
 */
package com.calmetec.app.widget

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterViewFlipper
import com.calmetec.app.MainLauncherActivity
import com.calmetec.app.R
import com.calmetec.app.widget.Home.app
import com.calmetec.app.widget.Home.day
import com.calmetec.app.widget.Home.game
import com.calmetec.app.widget.Home.payload
import com.calmetec.app.widget.Home.show
import com.calmetec.app.widget.Home.shows
import com.calmetec.app.widget.Home.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * Each test starts with validated networks, so the offline text appears only where a test
     * turns them off.
     */
    @Before fun phone() = Home.online()

    /**
     * The header the widget should show for today plus [plus] days.
     */
    private fun pretty(plus: Long) = WidgetModel.dayLabel(day(plus), WidgetModel.today("ET", System.currentTimeMillis()))

    @Test fun scheduleShowsDayHeadersAndGameRows() {
        val id = show(ScheduleWidget::class.java, payload(
            game(1, day(0), "post"), game(2, day(0), "in", ""","detail":"Q2 3:10""""),
            game(3, day(1), more = ""","neutral":true,"tv":"ABC","note":"Rivalry""""),
        ))
        // Kicker, title and the two buttons come first, then each day's header and its rows. A
        // final game shows Final, a live one LIVE and its detail, and an upcoming one its time.
        // neutral turns at into vs, a missing tv reads TV to be announced, and tv and note join
        // with a middle dot.
        assertEquals(listOf(
            "Upcoming · ET", "Feed", "Refresh", "Settings",
            pretty(0), "Final", "Army 1", "at Navy 1", "TV to be announced",
            "LIVE", "Q2 3:10", "Army 2", "at Navy 2", "TV to be announced",
            pretty(1), "7:00 PM", "Army 3", "vs Navy 3", "ABC · Rivalry",
        ), shows(id))
        assertTrue(pretty(0).startsWith("Today · "))
    }

    @Test fun scheduleWithoutCacheSaysWhyFromFailuresAndConnectivity() {
        // With no cache and no failures the widget shows Loading.
        val id = show(ScheduleWidget::class.java, null)
        assertEquals("Loading games…", shows(id).last())
        // One stored failure switches the text to the site message. Turning validation off then
        // shows the connection message while the count is still 1, so being offline takes
        // precedence.
        WidgetSync.prefs(app).edit().putInt("fails_$id", 1).commit()
        Home.send(ScheduleWidget::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id)
        assertEquals("Can't reach the site. Tap to retry", shows(id).last())
        Home.online(false)
        Home.send(ScheduleWidget::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id)
        assertEquals("No connection. Tap to retry", shows(id).last())
    }

    @Test fun liveShowsCardsThatPrevAndNextTurn() {
        // Three live games set the count in the kicker, and every card's position label appears
        // because Home.texts walks all adapter rows.
        val id = show(LiveWidget::class.java, payload(game(1, day(0), "in"), game(2, day(0), "in"), game(3, day(0), "in")))
        assertEquals("Live now · 3 games", shows(id)[0])
        assertTrue(shows(id).containsAll(listOf("1 of 3", "2 of 3", "3 of 3", "Prev", "Next")))
        fun card() = view(id).findViewById<AdapterViewFlipper>(R.id.l_flip).displayedChild
        // The click reaches LiveWidget, and HostShadow posts the partial update, which view
        // applies when it idles the main looper.
        view(id).findViewById<View>(R.id.l_next).performClick()
        assertEquals(1, card())
        view(id).findViewById<View>(R.id.l_prev).performClick()
        assertEquals(0, card())
    }

    @Test fun liveWithNoneOnSaysSoAndTeasesTheNextGame() {
        // The next field turns into a teaser giving the day label, the time, ET and the tv.
        val id = show(LiveWidget::class.java, payload(more = ""","next":${game(9, day(1), more = ""","tv":"ESPN"""")}"""))
        assertEquals(listOf("Live now", "Feed", "Refresh", "Settings", "No games live right now",
            "Next up: Army 9 at Navy 9, Tomorrow 7:00 PM ET · ESPN"), shows(id))
    }

    /**
     * close_margin 8 keeps the live games with margins 0, 2 and 1, and drops margin 9 and the
     * final game. Period 4 comes before period 3, with game 5 ahead of game 4 here.
     */
    @Test fun closeListsLiveGamesWithinTheMarginLatestPeriodFirst() {
        val id = show(CloseWidget::class.java, payload(
            game(1, day(0), "in", ""","margin":0,"period":3"""), game(2, day(0), "in", ""","margin":9,"period":4"""),
            game(3, day(0), "post", ""","margin":1,"period":4"""), game(4, day(0), "in", ""","margin":2,"period":4"""),
            game(5, day(0), "in", ""","margin":1,"period":4"""),
            more = ""","live":3,"close_margin":8""",
        ))
        val rows = shows(id)
        assertEquals("Close games · 3 live", rows[0])
        assertEquals(listOf("Army 5", "Navy 5", "Within 3", "Army 4", "Navy 4", "Within 3", "Army 1", "Navy 1", "Tied"),
            rows.filter { it.startsWith("Army") || it.startsWith("Navy") || it == "Tied" || it == "Within 3" })
    }

    @Test fun closeWithNoneCloseCountsTheGamesOn() {
        val game = game(1, day(0), "in", ""","margin":20""")
        // The count comes from the live field, not the games, since one game in the payload still
        // reads 3 games on; live 0 gives the no-games text.
        assertEquals("3 games on, none close", shows(show(CloseWidget::class.java, payload(game, more = ""","live":3"""))).last())
        assertEquals("No games on right now", shows(show(CloseWidget::class.java, payload(more = ""","live":0"""))).last())
    }

    @Test fun redrawRepaintsRemovalForgetsAndTheLastOneCancelsTheJobs() {
        val a = show(ScheduleWidget::class.java, payload(game(1, day(1))))
        val b = show(LiveWidget::class.java, payload(game(2, day(0), "in")))
        WidgetSync.prefs(app).edit().putString("json_$a", payload(game(5, day(1)))).commit()
        // A redraw sent to LiveWidget repaints the schedule widget too, from its rewritten cache.
        Home.send(LiveWidget::class.java, WidgetViews.ACTION_REDRAW)
        assertTrue(shows(a).contains("Army 5"))

        WidgetSync.scheduleNext(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Game 2 is live, so scheduleNext arms one alarm.
        assertEquals(1, alarms.scheduledAlarms.size)
        WidgetSync.saveConfig(app, a, WidgetConfig(tz = "PT"))
        // Removing a drops its config and cache but keeps the alarm, because b remains. Removing
        // b, the last widget, clears both jobs and alarms.
        Home.remove(ScheduleWidget::class.java, a)
        assertFalse(WidgetSync.hasConfig(app, a))
        assertNull(WidgetSync.cached(app, a))
        assertEquals(1, alarms.scheduledAlarms.size)
        Home.remove(LiveWidget::class.java, b)
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test fun openingAPageShowsItInTheBrowser() {
        fun opened(intent: Intent): Uri? {
            val activity = Robolectric.buildActivity(MainLauncherActivity::class.java, intent).create().get()
            assertTrue(activity.isFinishing)
            return shadowOf(activity).nextStartedActivity.data
        }
        // The intent from WidgetViews.open for /g/1 reaches the activity as the full page under
        // the site root. A plain ACTION_MAIN without data falls back to the root.
        assertEquals("https://site.example/g/1", opened(shadowOf(WidgetViews.open(app, "/g/1")).savedIntent).toString())
        assertEquals("https://site.example/", opened(Intent(Intent.ACTION_MAIN)).toString())
    }
}

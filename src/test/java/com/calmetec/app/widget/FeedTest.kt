/*
 * Runs the widgets' background work end to end under Robolectric. Each test writes site.json into
 * a temporary folder that the HTTPS server from FeedStub reads, binds widgets through Home and
 * drives WidgetJob with Home.runJobs. It then checks the painted texts, the per-widget fails_ and
 * json_ prefs, the pending jobs and the alarms. The settings tests build WidgetConfigActivity,
 * wait for its widget-options thread, and check what saving or cancelling stores and returns.
 */
package com.calmetec.app.widget

import android.app.Activity
import android.app.AlarmManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.calmetec.app.R
import com.calmetec.app.widget.Home.app
import com.calmetec.app.widget.Home.show
import com.calmetec.app.widget.Home.shows
import com.sun.net.httpserver.HttpsServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.FeedStub

/** The jobs that pull from the site, through the stand-in serving what each test writes. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule val dir = TemporaryFolder()
    private lateinit var stub: HttpsServer

    /**
     * Networks are marked validated before each test, so the job sees the phone online, and each
     * test gets its own server and folder.
     */
    @Before fun up() { Home.online(); stub = FeedStub.start(dir.root) }
    @After fun down() = stub.stop(0)

    /**
     * Seconds, taken once per test instance, so a kickoff at now - 600 lies ten minutes in the
     * past.
     */
    private val now = System.currentTimeMillis() / 1000

    /** The site's data as the stand-in keeps it: [confs], and [games] made by [at]. */
    private fun site(vararg games: String, confs: String = "") =
        File(dir.root, "site.json").writeText("""{"conferences":[$confs],"games":[${games.joinToString(",")}]}""")

    /** Army [id] at Navy [id], kicking off at [ts]; Army is FBS. */
    private fun at(id: Int, ts: Long, status: String = "pre", more: String = "") =
        """{"id":$id,"ts":$ts,"status":"$status","away":{"name":"Army $id","fbs":true},"home":{"name":"Navy $id"},"url":"/g/$id"$more}"""

    private fun jobs() = app.getSystemService(JobScheduler::class.java)
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test fun refreshJobFillsTheWidgetWithTheGamesItsFilterPicksAtItsZonesTimes() {
        site(at(1, 1914985800), at(2, 1914985800)) // 2030-09-07 04:30 UTC
        val id = show(ScheduleWidget::class.java, null)
        // The filter q matches only game 2's names, so game 1 is dropped. PT runs seven hours
        // behind UTC in September, which puts the kickoff at 9:30 PM on the previous evening.
        WidgetSync.saveConfig(app, id, WidgetConfig(q = "navy 2", tz = "PT"))
        Home.runJobs()
        val shows = shows(id)
        assertTrue(shows.containsAll(listOf("Upcoming · PT", "Fri, Sep 6", "9:30 PM", "Army 2", "at Navy 2")))
        assertFalse(shows.contains("Army 1"))
        // A successful run leaves the failure count at zero.
        assertEquals(0, WidgetSync.fails(app, id))
    }

    @Test fun failingRunCountsUpAndWantsARetryWhileAllowed() {
        // No site.json is written, so the fetch fails, and the job that runJobs returns has asked
        // to be rescheduled.
        val id = show(ScheduleWidget::class.java, null)
        assertTrue(shadowOf(Home.runJobs().single()).isRescheduleNeeded)
        assertEquals(1, WidgetSync.fails(app, id))
        assertEquals("Can't reach the site. Tap to retry", shows(id).last())
        // With the count preset to 3, the next failure makes it 4 and the job stops asking for a
        // retry. refreshNow schedules the job that runJobs then runs.
        WidgetSync.prefs(app).edit().putInt("fails_$id", 3).commit()
        WidgetJob.refreshNow(app)
        assertFalse(shadowOf(Home.runJobs().single()).isRescheduleNeeded)
        assertEquals(4, WidgetSync.fails(app, id))
    }

    @Test fun stoppedRunWritesNoCounters() {
        val id = show(ScheduleWidget::class.java, null)
        val job = Robolectric.setupService(WidgetJob::class.java)
        val params = Home.params(WidgetJob.ID_NOW)
        // Stopping at once and then joining the worker thread shows that a stopped run neither
        // writes fails_<id> nor reports the job finished.
        job.onStartJob(params)
        job.onStopJob(params)
        Home.await("widget-job")
        assertFalse(WidgetSync.prefs(app).contains("fails_$id"))
        assertFalse(shadowOf(job).isJobFinished)
    }

    @Test fun tickAndRedrawAreArmedForLiveDataAndCancelledWhenAllIsFinal() {
        // The game is in progress, so the run arms the ID_TICK job and exactly one alarm.
        site(at(1, now - 600, "in"))
        show(LiveWidget::class.java, null)
        Home.runJobs()
        assertNotNull(jobs().getPendingJob(WidgetJob.ID_TICK))
        assertEquals(1, alarms().size)
        // Once the same game is final, a second run clears both the job and the alarm.
        site(at(1, now - 600, "post"))
        Home.runJobs()
        assertNull(jobs().getPendingJob(WidgetJob.ID_TICK))
        assertTrue(alarms().isEmpty())
    }

    /**
     * Opens settings for id as the configure intent does, then waits for the options thread and
     * the main looper so the spinners hold the loaded choices.
     */
    private fun settings(id: Int) = Robolectric.buildActivity(
        WidgetConfigActivity::class.java,
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id),
    ).setup().get().also { Home.await("widget-options"); Home.idle() }

    /**
     * Spinner item labels as strings, in adapter order.
     */
    private fun Activity.labels(id: Int) = findViewById<Spinner>(id).adapter.let { a -> (0 until a.count).map { "${a.getItem(it)}" } }

    @Test fun settingsFillFromTheOptionsAndAddStoresRepaintsAndRefreshes() {
        // The FBS conference SEC is listed before Big Sky, which gets the (FCS) suffix, and ABC is
        // taken from the games' tv field.
        site(at(1, now, more = ""","tv":"ABC""""), confs = """{"id":20,"name":"Big Sky"},{"id":8,"name":"SEC","fbs":true}""")
        val id = Home.place(LiveWidget::class.java)
        val a = settings(id)
        assertEquals("Live games widget", a.findViewById<TextView>(R.id.c_title).text.toString())
        assertEquals(listOf("All conferences", "Power 4", "Top 25", "SEC", "Big Sky (FCS)"), a.labels(R.id.c_conf))
        assertEquals("ABC", a.labels(R.id.c_net).last())
        // Index 4 is Big Sky, stored as its id 20. Network index 6 is the last label, ABC, stored
        // as n:ABC, and zone index 3 is PT.
        a.findViewById<Spinner>(R.id.c_conf).setSelection(4)
        a.findViewById<Spinner>(R.id.c_net).setSelection(6)
        a.findViewById<Spinner>(R.id.c_tz).setSelection(3)
        // clean trims this text to Army.
        a.findViewById<EditText>(R.id.c_team).setText(" Army ")
        a.findViewById<CheckBox>(R.id.c_fcs).isChecked = true
        // Clearing the jobs first means the ID_NOW job found after saving was scheduled by the
        // save.
        jobs().cancelAll()
        a.findViewById<Button>(R.id.c_save).performClick()
        assertEquals(WidgetConfig("20", "n:ABC", "Army", true, "PT"), WidgetSync.config(app, id))
        assertEquals("Live now", shows(id)[0])
        assertNotNull(jobs().getPendingJob(WidgetJob.ID_NOW))
        // The launcher keeps a configured widget only on RESULT_OK with the widget's id.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(id, shadowOf(a).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test fun storedChoicesTheOptionsLackStaySelectableAndLeavingCancels() {
        val id = Home.place(ScheduleWidget::class.java)
        // With no site.json no options load, yet the stored conference 99 and network Local still
        // show as the selected items.
        WidgetSync.saveConfig(app, id, WidgetConfig(conf = "99", net = "n:Local"))
        val a = settings(id)
        assertEquals("Upcoming games widget", a.findViewById<TextView>(R.id.c_title).text.toString())
        assertEquals("Conference 99", "${a.findViewById<Spinner>(R.id.c_conf).selectedItem}")
        assertEquals("Local", "${a.findViewById<Spinner>(R.id.c_net).selectedItem}")
        // Cancel finishes the screen with RESULT_CANCELED.
        a.findViewById<Button>(R.id.c_cancel).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }
}

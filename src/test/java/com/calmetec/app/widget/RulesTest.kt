/*
 * Checks the pure rules without Robolectric: WidgetModel's parsing, day rows, refresh timing, zone
 * guessing and close tags, WidgetStatus's label choice, WidgetConfig's JSON and query string, and
 * WidgetSync.phoneZone. Payloads come from Home.payload and Home.game, so every game has day,
 * time, status, teams and url unless a test appends more fields.
 */
package com.calmetec.app.widget

import com.calmetec.app.widget.Home.game
import com.calmetec.app.widget.Home.payload
import com.calmetec.app.widget.WidgetStatus.Label
import java.time.LocalDate
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the widgets rest on: the feed's model, the status words, the stored filter. */
class RulesTest {
    /**
     * Fixed so that the Today and Tomorrow headers below never depend on the run date.
     */
    private val today = LocalDate.parse("2026-09-05")
    private fun data(vararg games: String, more: String = "") = WidgetModel.parse(payload(*games, more = more))!!
    private fun g(json: String) = WidgetModel.parse(payload(json))!!.games.single()

    @Test fun parseRefusesOtherVersionsAndBadJsonAndDropsNonObjectGames() {
        // Only v 1 parses; a missing v or truncated JSON gives null, and non-object entries in
        // games are skipped, which leaves id 7.
        assertNull(WidgetModel.parse("""{"v":2,"games":[]}"""))
        assertNull(WidgetModel.parse("""{"games":[]}"""))
        assertNull(WidgetModel.parse("""{"v":1,"games":["""))
        assertEquals(listOf(7L), WidgetModel.parse("""{"v":1,"games":[1,"x",{"id":7}]}""")!!.games.map { it.id })
    }

    @Test fun rowsStartTodayOnlyWhileAGameIsNotFinal() {
        fun rows(vararg games: String) = WidgetModel.rows(data(*games), today)
            .map { if (it is WidgetModel.Row.Day) it.label else "${(it as WidgetModel.Row.Item).game.id}" }
        // Yesterday's game and today's lone final game both drop out. Once today also has a game
        // in progress, today's header returns with the final game under it.
        assertEquals(listOf("Tomorrow · Sun, Sep 6", "3"), rows(game(1, "2026-09-04"), game(2, "2026-09-05", "post"), game(3, "2026-09-06")))
        assertEquals(listOf("Today · Sat, Sep 5", "2", "3", "Tomorrow · Sun, Sep 6", "4"),
            rows(game(2, "2026-09-05", "post"), game(3, "2026-09-05", "in"), game(4, "2026-09-06")))
        assertEquals(emptyList<String>(), rows(game(2, "2026-09-05", "post")))
    }

    /**
     * now is in millis, and s is the same instant in seconds for the ts fields.
     */
    @Test fun nextRefreshFollowsLiveKickedOffUpcomingTbaAndFinalGames() {
        val now = 1_000_000_000_000L
        val s = now / 1000
        fun next(json: String, more: String = "") = WidgetModel.nextRefreshIn(listOf(data(json, more = more)), now)
        // A game in progress gets 120 s whatever its ts; a final game with live 2 also gets 120 s;
        // a pre game kicked off exactly 6 h ago gets 120 s, and one second more gives null.
        assertEquals(120_000L, next(game(1, "d", "in", ""","ts":${s + 9_000}""")))
        assertEquals(120_000L, next(game(1, "d", "post"), ""","live":2"""))
        assertEquals(120_000L, next(game(1, "d", more = ""","ts":${s - 6 * 3600}""")))
        assertEquals(null, next(game(1, "d", more = ""","ts":${s - 6 * 3600 - 1}""")))
        // A kickoff 90 s ahead gives 90 + 60 = 150 s, but a tba or final game gets none. Across
        // feeds the soonest wins: 10 + 60 = 70 s.
        assertEquals(150_000L, next(game(1, "d", more = ""","ts":${s + 90}""")))
        assertEquals(null, next(game(1, "d", more = ""","ts":${s + 90},"tba":true""")))
        assertEquals(null, next(game(1, "d", "post", ""","ts":${s + 90}""")))
        assertEquals(70_000L, WidgetModel.nextRefreshIn(listOf(
            data(game(1, "d", more = ""","ts":${s + 90}""")), data(game(2, "d", more = ""","ts":${s + 10}"""))), now))
    }

    @Test fun guessZoneTriesTheIdThenTheOffset() {
        // Known ids decide ahead of the offset: Indianapolis is ET at -6, Vancouver is PT at -4
        // and Knox is CT. Etc ids fall to the offset, where -5 gives CT and -6 gives MT, while
        // Honolulu gives PT and Berlin gives ET.
        assertEquals("ET", WidgetModel.guessZone("America/Indiana/Indianapolis", -6.0))
        assertEquals("PT", WidgetModel.guessZone("America/Vancouver", -4.0))
        assertEquals("CT", WidgetModel.guessZone("Etc/GMT+5", -5.0))
        assertEquals("MT", WidgetModel.guessZone("Etc/GMT+6", -6.0))
        assertEquals("PT", WidgetModel.guessZone("Pacific/Honolulu", -10.0))
        assertEquals("ET", WidgetModel.guessZone("Europe/Berlin", 1.0))
        assertEquals("CT", WidgetModel.guessZone("America/Indiana/Knox", -6.0))
        // An Eastern zone with daylight saving, one in daylight time and one in standard time today.
        val saved = TimeZone.getDefault()
        // Each pass installs a zone with a -5 standard offset whose daylight time starts on the
        // first of January or of July and lasts six months. phoneZone must answer ET in both
        // passes, and finally restores the default zone.
        for (start in listOf(Calendar.JANUARY, Calendar.JULY)) try {
            TimeZone.setDefault(SimpleTimeZone(-5 * 3_600_000, "X/Eastern", start, 1, 0, 0, (start + 6) % 12, 1, 0, 0))
            assertEquals("ET", WidgetSync.phoneZone())
        } finally { TimeZone.setDefault(saved) }
    }

    @Test fun closeTagNamesTiedAndWithinThree() {
        // margin 0 reads Tied; without margin, scores of 17 and 14 give 3 and read Within 3;
        // margin 4 or a missing home score gives null.
        assertEquals("Tied", WidgetModel.closeTag(g(game(1, "d", more = ""","margin":0"""))))
        assertEquals("Within 3", WidgetModel.closeTag(g("""{"away":{"score":17},"home":{"score":14}}""")))
        assertNull(WidgetModel.closeTag(g(game(1, "d", more = ""","margin":4"""))))
        assertNull(WidgetModel.closeTag(g("""{"away":{"score":17}}""")))
    }

    @Test fun statusLabelGoesOfflineNeverFetchedFailedThenStale() {
        // Millis. Offline wins even with failures, and a never-fetched widget (at 0) reads None.
        val now = 10_000_000L
        fun label(at: Long, fails: Int = 0, online: Boolean = true, live: Boolean = false) =
            WidgetStatus.label(at, fails, online, live, now)
        assertEquals(Label.Offline, label(0, 5, online = false))
        assertEquals(Label.None, label(0, 5))
        // A fetch 1 ms old shows its time despite one failure. Live data shows it at 11 minutes
        // old but not at 10, while other data still reads None at 11 minutes and shows it at 41.
        assertEquals(Label.Updated(now - 1), label(now - 1, 1))
        assertEquals(Label.None, label(now - 10 * 60_000, live = true))
        assertEquals(Label.Updated(now - 11 * 60_000), label(now - 11 * 60_000, live = true))
        assertEquals(Label.None, label(now - 11 * 60_000))
        assertEquals(Label.Updated(now - 41 * 60_000), label(now - 41 * 60_000))
    }

    @Test fun configDecodesCleansAndQueries() {
        assertNull(WidgetConfig.decode(null))
        assertNull(WidgetConfig.decode("not json"))
        // clean trims q and turns the unknown zone XX into ET, but keeps net as given. encode and
        // decode round-trip the config.
        val cfg = WidgetConfig.clean("8", "n:ABC & Co", "  Ohio State ", true, "XX")
        assertEquals(WidgetConfig("8", "n:ABC & Co", "Ohio State", true, "ET"), cfg)
        assertEquals(cfg, WidgetConfig.decode(cfg.encode()))
        // The colon, ampersand and spaces are form-encoded, and fcs=1 comes last. The phone-zone
        // config adds nothing after mode and tz.
        assertEquals("mode=live&tz=ET&conf=8&net=n%3AABC+%26+Co&q=Ohio+State&fcs=1", cfg.query("live"))
        assertEquals("mode=close&tz=MT", WidgetConfig(phoneZone = "MT").query("close"))
    }
}

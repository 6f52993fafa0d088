package com.calmetec.app.widget

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject

/**
 * Pure parsing + date/row assembly for the home-screen widgets. The widget UI
 * only renders what this returns.
 */
object WidgetModel {

    const val CLOSE_MARGIN = 8
    const val LIVE_EVERY_MS = 120_000L

    data class Team(
        val name: String,
        val abbr: String,
        val rank: Int?,
        val score: Int?, // null when absent from the payload
        val color: String,
    )

    data class Game(
        val id: Long,
        val ts: Long, // kickoff, epoch seconds
        val tba: Boolean,
        val day: String, // yyyy-MM-dd in the report zone
        val time: String, // already rendered in the report zone
        val status: String, // "pre" | "in" | "post"
        val detail: String,
        val neutral: Boolean,
        val away: Team,
        val home: Team,
        val tv: String,
        val note: String,
        val url: String,
        // Optional in the payload, so payloads without these fields still parse.
        val margin: Int? = null, // |away-home| while there's a score; null otherwise
        val period: Int = 0, // 0 unknown
    ) {
        /**
         * Any status other than "in" or "post" counts as neither live nor final.
         */
        val live get() = status == "in"
        val final get() = status == "post"
    }

    data class Data(
        val mode: String, // defaults to "schedule"
        val tz: String, // report zone key: ET / CT / MT / PT
        val title: String,
        val url: String,
        val games: List<Game>,
        val next: Game?, // soonest future game, if any
        val live: Int = -1, // -1 unknown / old payload, else how many are on right now
        val closeMargin: Int = CLOSE_MARGIN, // largest margin that still counts as a close game
    )

    sealed class Row {
        data class Day(val label: String, val isToday: Boolean) : Row()
        data class Item(val game: Game) : Row()
    }

    fun parse(json: String?): Data? {
        if (json.isNullOrBlank()) return null
        return try {
            val root = JSONObject(json)
            // optInt yields 0 when "v" is absent, so unversioned payloads are rejected too.
            if (root.optInt("v") != 1) return null // future schema: fall back, don't misparse
            val arr = root.optJSONArray("games") ?: return null
            // Entries that are not objects are dropped instead of failing the whole list.
            val games = (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::game) }
            Data(
                mode = root.optString("mode", "schedule"),
                tz = root.optString("tz", "ET"),
                title = root.optString("title"),
                url = root.optString("url", "/"),
                games = games,
                next = root.optJSONObject("next")?.let(::game),
                live = root.optInt("live", -1),
                closeMargin = root.optInt("close_margin", CLOSE_MARGIN),
            )
        } catch (_: Exception) {
            // Malformed JSON gives null, the same as blank input or an unsupported version.
            null
        }
    }

    private fun game(o: JSONObject) = Game(
        id = o.optLong("id"),
        ts = o.optLong("ts"),
        tba = o.optBoolean("tba"),
        day = o.optString("day"),
        time = o.optString("time"),
        status = o.optString("status", "pre"),
        detail = o.optString("detail"),
        neutral = o.optBoolean("neutral"),
        away = team(o.optJSONObject("away")),
        home = team(o.optJSONObject("home")),
        tv = o.optString("tv"),
        note = o.optString("note"),
        url = o.optString("url"),
        margin = if (o.has("margin") && !o.isNull("margin")) o.optInt("margin") else null,
        period = o.optInt("period", 0),
    )

    private fun team(o: JSONObject?) = Team(
        name = o?.optString("name").orEmpty().ifEmpty { "TBD" },
        abbr = o?.optString("abbr").orEmpty(),
        rank = if (o != null && !o.isNull("rank")) o.optInt("rank") else null,
        score = if (o != null && !o.isNull("score")) o.optInt("score") else null,
        color = o?.optString("color").orEmpty(),
    )

    // Report-zone keys mapped to their IANA zones.
    val ZONES = linkedMapOf(
        "ET" to "America/New_York",
        "CT" to "America/Chicago",
        "MT" to "America/Denver",
        "PT" to "America/Los_Angeles",
    )

    /** Today's local calendar date in [tz] (unknown keys fall back to ET). */
    fun today(tz: String, nowMs: Long): LocalDate =
        Instant.ofEpochMilli(nowMs).atZone(ZoneId.of(ZONES[tz] ?: ZONES.getValue("ET"))).toLocalDate()

    /**
     * The earliest day that is still actionable at [today]: today, if it has a game
     * that isn't final yet, or a later day. Past days never count. Null when no game
     * qualifies.
     */
    fun startDay(games: List<Game>, today: LocalDate): String? {
        val t = today.toString()
        // Lexical comparison works because days are yyyy-MM-dd. && binds tighter than ||, so a
        // later day always qualifies and today qualifies only while one of its games is not final.
        return games.filter { it.day > t || it.day == t && !it.final }.minOfOrNull { it.day }
    }

    /** The day groups a widget shows: from [startDay] on, at most [max] games. */
    fun rows(data: Data?, today: LocalDate, max: Int = 100): List<Row> {
        data ?: return emptyList()
        // This is empty when there is no data or no game is still actionable.
        val start = startDay(data.games, today) ?: return emptyList()
        val out = mutableListOf<Row>()
        var lastDay: String? = null
        var n = 0
        for (g in data.games) {
            if (g.day < start) continue
            // max counts games, not header rows, so the result can hold up to 2 × max rows.
            if (n >= max) break
            // A header is emitted whenever the day differs from the previous game's, so headers
            // follow consecutive runs of one day in payload order.
            if (g.day != lastDay) {
                out += Row.Day(dayLabel(g.day, today), g.day == today.toString())
                lastDay = g.day
            }
            out += Row.Item(g)
            n++
        }
        return out
    }

    // "Today · Sat, Aug 30" / "Sat, Aug 30" for a day group header; an unparsable
    // day is returned as is. yyyy-MM-dd sorts lexically.
    fun dayLabel(day: String, today: LocalDate): String {
        val d = try { LocalDate.parse(day) } catch (_: Exception) { return day }
        val pretty = d.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US))
        return when (d) {
            today -> "Today · $pretty"
            today.plusDays(1) -> "Tomorrow · $pretty"
            else -> pretty
        }
    }

    /** Bare "Today"/"Tomorrow"/"Sat, Aug 30" for a game ROW's day tag (no separator). */
    fun dayWord(day: String, today: LocalDate): String {
        val d = try { LocalDate.parse(day) } catch (_: Exception) { return day }
        return when (d) {
            today -> "Today"
            today.plusDays(1) -> "Tomorrow"
            else -> d.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US))
        }
    }

    /** "#5 Ohio State" — the full team name, prefixed with the rank when ranked. */
    fun teamLabel(t: Team): String = if (t.rank != null) "#${t.rank} ${t.name}" else t.name

    /**
     * Neutral-site games read "vs". Otherwise the home team is named last after "at".
     */
    fun matchup(g: Game): String =
        teamLabel(g.away) + (if (g.neutral) " vs " else " at ") + teamLabel(g.home)

    /** The right column of a compact SCHEDULE row: "LIVE" / "Final" / the kickoff. */
    fun timeText(g: Game): String = when {
        g.live -> "LIVE"
        g.final -> "Final"
        else -> g.time
    }

    /** |away-home|: the payload's `margin` when present, else derived from the two
     *  scores, else null. */
    fun margin(g: Game): Int? = g.margin ?: if (g.away.score != null && g.home.score != null)
        abs(g.away.score - g.home.score) else null

    /**
     * Games on RIGHT NOW whose margin is within [Data.closeMargin], latest period
     * first, then closest margin first.
     */
    fun closeGames(data: Data?): List<Game> {
        data ?: return emptyList()
        val limit = data.closeMargin
        // A game with no margin maps to Int.MAX_VALUE and so fails the limit. Sorting by
        // descending period puts unknown period 0 last.
        return data.games
            .filter { it.live && (margin(it) ?: Int.MAX_VALUE) <= limit }
            .sortedWith(compareByDescending<Game> { it.period }.thenBy { margin(it) ?: Int.MAX_VALUE })
    }

    /**
     * A closeness caption for a game: "Tied" at margin 0, "Within 3" at 1–3, else
     * null.
     */
    fun closeTag(g: Game): String? = when (margin(g)) {
        0 -> "Tied"
        // A null margin or one above 3 yields no tag.
        1, 2, 3 -> "Within 3"
        else -> null
    }

    /** Compact "#5 OSU" / "TEA" label for the tight SCORE-row matchup line. */
    fun shortLabel(t: Team): String {
        val base = t.abbr.ifEmpty { t.name }
        return if (t.rank != null) "#${t.rank} $base" else base
    }

    /**
     * How soon the widget faces should next self-refresh: live → 2 min; a game that
     * kicked off within the last 6h and isn't final → 2 min; otherwise one minute
     * past the next upcoming kickoff; all final / TBA-only / empty → null (no poll).
     */
    fun nextRefreshIn(datas: List<Data>, nowMs: Long): Long? {
        // ts is in epoch seconds, so now is compared in seconds.
        val now = nowMs / 1000
        var bestSoon: Long? = null
        for (data in datas) {
            // The -1 "unknown" count falls through to the per-game checks below.
            if (data.live > 0) return LIVE_EVERY_MS // SOME game on right now
            for (g in data.games + listOfNotNull(data.next)) {
                if (g.live) return LIVE_EVERY_MS
                // A game that kicked off up to 6h (21,600 s) ago and is not final keeps the
                // 2-minute cadence. TBA games are skipped because their ts is not a real kickoff.
                if (!g.final && !g.tba && now - 6 * 3600 <= g.ts && g.ts <= now) return LIVE_EVERY_MS
                if (!g.final && !g.tba && g.ts > now) {
                    // Wake one minute after kickoff. For example, a kickoff 90 s away gives 90,000
                    // + 60,000 = 150,000 ms.
                    val soon = (g.ts - now) * 1000 + 60_000
                    if (bestSoon == null || soon < bestSoon) bestSoon = soon
                }
            }
        }
        return bestSoon
    }

    // Map the device's time zone id, or failing that its offset, onto a report zone.
    fun guessZone(zoneId: String, offsetHours: Double): String = when {
        // Zone-id substrings are checked before the offset, so "America/Indiana/Indianapolis" maps
        // to ET whatever its offset; Indiana's Central zones, Knox and Tell_City, map to CT.
        Regex("New_York|Detroit|Indiana(?!/Knox|/Tell_City)|Kentucky|Toronto").containsMatchIn(zoneId) -> "ET"
        Regex("Chicago|Winnipeg|Menominee|North_Dakota|Knox|Tell_City").containsMatchIn(zoneId) -> "CT"
        Regex("Denver|Phoenix|Boise|Edmonton").containsMatchIn(zoneId) -> "MT"
        Regex("Los_Angeles|Vancouver").containsMatchIn(zoneId) -> "PT"
        // The offset is used only when no name matches. For example, -4.0 gives ET, -5.0 gives CT,
        // -6.0 gives MT, and -7.0 or lower gives PT. Any offset above -4.5, including positive
        // ones, gives ET.
        offsetHours >= -4.5 -> "ET"
        offsetHours >= -5.5 -> "CT"
        offsetHours >= -6.5 -> "MT"
        else -> "PT"
    }
}

/*
 * Builds the RemoteViews for the schedule, live and close home-screen widgets from each widget's
 * cached data and config in WidgetSync, and wires every tappable part to a PendingIntent. Each of
 * the three widget builders fills the shared header, chooses between an empty state and a
 * collection, and hands the collection rows to RemoteViewsCompat as in-memory items tied to the
 * app widget id. Rows carry only fill-in intents holding a page path. These merge into a
 * per-widget template PendingIntent set on the collection view, so the template must be set for
 * row taps to work. Status text comes from WidgetStatus, fed with WidgetSync's fetch time, failure
 * count and connectivity.
 */
package com.calmetec.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.StyleSpan
import android.view.View
import android.widget.RemoteViews
import androidx.core.widget.RemoteViewsCompat
import com.calmetec.app.MainLauncherActivity
import com.calmetec.app.R
import java.util.Date

/**
 * The row/layout builders shared by all three app widgets. Every widget
 * paints from the cache and follows the same shape: the same header
 * (status-carrying kicker + title, gear opens this widget's config, ⟳
 * re-pulls now), and an empty state that reports the truth — "Loading"
 * before any fetch, then "Offline"/"Can't reach the site" with the tap
 * doubling as a manual retry.
 */
object WidgetViews {

    /**
     * Intent actions for broadcasts aimed at the widget providers; refresh, previous and next are
     * the ones set on intents built in this object.
     */
    const val ACTION_REFRESH = "com.calmetec.app.widget.REFRESH"
    const val ACTION_TICK = "com.calmetec.app.widget.TICK"
    const val ACTION_PREV = "com.calmetec.app.widget.PREV"
    const val ACTION_NEXT = "com.calmetec.app.widget.NEXT"
    const val ACTION_REDRAW = "com.calmetec.app.widget.REDRAW"

    // ── Schedule ─────────────────────────────────────────────────────────

    fun schedule(ctx: Context, id: Int): RemoteViews {
        // Config supplies the time zone used for today's date and shown in the kicker; cached data
        // is null until a first fetch has been stored.
        val cfg = WidgetSync.config(ctx, id)
        val data = WidgetSync.cached(ctx, id)
        // Today is computed in the configured zone at call time, so day labels follow the clock
        // each time the views are rebuilt.
        val today = WidgetModel.today(cfg.tz, System.currentTimeMillis())
        // Rows interleave Day headers and game Items; the empty-state check below relies on this
        // list being empty when there are no games.
        val rows = WidgetModel.rows(data, today)
        val v = RemoteViews(ctx.packageName, R.layout.widget_schedule)

        // The kicker is the zone-labelled heading plus the offline/updated suffix, which is empty
        // while nothing is cached.
        v.setTextViewText(
            R.id.w_kicker,
            ctx.getString(R.string.w_schedule_kicker, cfg.tz) + offline(ctx, id),
        )
        v.setTextViewText(
            R.id.w_title,
            data?.title ?: ctx.getString(R.string.w_loading_title),
        )
        // With no data yet, the header still opens the site root path.
        header(ctx, v, id, data?.url ?: "/", ScheduleWidget::class.java)

        // There are three cases. No cache gives the loading, offline or unreachable wording; a
        // cache with no rows gives the no-games message; otherwise an empty string selects the
        // list.
        val empty = when {
            data == null -> emptyText(ctx, id)
            rows.isEmpty() -> ctx.getString(R.string.w_no_games)
            else -> ""
        }
        v.setTextViewText(R.id.w_empty, empty)
        // Empty state vs list: exactly one visible.
        v.setViewVisibility(R.id.w_empty, if (empty.isEmpty()) View.GONE else View.VISIBLE)
        v.setViewVisibility(R.id.w_list, if (empty.isEmpty()) View.VISIBLE else View.GONE)
        // Tapping the empty state opens the page; with no data yet it
        // doubles as a manual retry (re-pull now).
        v.setOnClickPendingIntent(
            R.id.w_empty,
            if (data == null) refreshIntent(ctx, ScheduleWidget::class.java)
            else open(ctx, data.url),
        )

        // Row taps launch this template merged with each row's fill-in data. The +100 offset keeps
        // its request code apart from the live (+200), settings (+300) and close (+400) codes for
        // the same widget id.
        v.setPendingIntentTemplate(R.id.w_list, template(ctx, id + 100))
        // Two view types are needed because Day and Item rows inflate different layouts. Ids are
        // row positions, so they are not stable across refreshes and stable ids stay off.
        val items = RemoteViewsCompat.RemoteCollectionItems.Builder()
            .setHasStableIds(false)
            .setViewTypeCount(2)
        rows.forEachIndexed { i, r -> items.addItem(i.toLong(), row(ctx, r)) }
        // The widget id ties this collection to this app widget instance.
        RemoteViewsCompat.setRemoteAdapter(ctx, v, id, R.id.w_list, items.build())
        return v
    }

    // ── Live ─────────────────────────────────────────────────────────────

    fun live(ctx: Context, id: Int): RemoteViews {
        val cfg = WidgetSync.config(ctx, id)
        val data = WidgetSync.cached(ctx, id)
        val today = WidgetModel.today(cfg.tz, System.currentTimeMillis())
        // The cached games list is taken as the games currently live; a null cache counts as none
        // live.
        val live = data?.games ?: emptyList()
        val v = RemoteViews(ctx.packageName, R.layout.widget_live)

        // The count suffix appears only when games are live; for example, three live games give "
        // · " plus the plural string for 3.
        val count = if (live.isEmpty()) ""
            else " · " + ctx.resources.getQuantityString(R.plurals.w_live_count, live.size, live.size)
        v.setTextViewText(
            R.id.w_kicker,
            ctx.getString(R.string.w_live_kicker) + count + offline(ctx, id),
        )
        v.setTextViewText(
            R.id.w_title,
            data?.title ?: ctx.getString(R.string.w_loading_title),
        )
        header(ctx, v, id, data?.url ?: "/", LiveWidget::class.java)

        // Multiple games → explicit prev/next beside one live card.
        val multi = live.size > 1
        // The arrows show only with two or more games, but their click intents are attached
        // whether or not they are visible.
        v.setViewVisibility(R.id.l_prev, if (multi) View.VISIBLE else View.GONE)
        v.setViewVisibility(R.id.l_next, if (multi) View.VISIBLE else View.GONE)
        // Each arrow broadcasts to LiveWidget with this widget's id; request codes come from
        // turnIntent.
        v.setOnClickPendingIntent(R.id.l_prev, turnIntent(ctx, id, ACTION_PREV))
        v.setOnClickPendingIntent(R.id.l_next, turnIntent(ctx, id, ACTION_NEXT))

        // With nothing live, the method returns early without setting an adapter on the flip view.
        if (live.isEmpty()) {
            // Exactly one of the flip and its empty state is visible.
            v.setViewVisibility(R.id.l_flip, View.GONE)
            v.setViewVisibility(R.id.l_empty, View.VISIBLE)
            // Nothing live: say so, keep a next-up teaser where we have one.
            val next = data?.next
            // The title is the status wording when there is no cache, otherwise the none-live
            // message.
            v.setTextViewText(
                R.id.l_empty_title,
                if (data == null) emptyText(ctx, id)
                else ctx.getString(R.string.w_none_live),
            )
            // The next-up line joins the matchup with the relative day word, the start time, the
            // configured zone and, when known, the TV network. It is blank and hidden when there
            // is no next game.
            v.setTextViewText(
                R.id.l_empty_next,
                if (next == null) ""
                else ctx.getString(
                    R.string.w_next_up,
                    WidgetModel.matchup(next),
                    WidgetModel.dayWord(next.day, today) + " " + next.time +
                        " " + cfg.tz +
                        if (next.tv.isEmpty()) "" else " · ${next.tv}",
                ),
            )
            v.setViewVisibility(R.id.l_empty_next, if (next == null) View.GONE else View.VISIBLE)
            // The tap goes to a retry when nothing is cached, else to the next game's page, else
            // to the widget's own page.
            v.setOnClickPendingIntent(
                R.id.l_empty,
                when {
                    data == null -> refreshIntent(ctx, LiveWidget::class.java)
                    next != null -> open(ctx, next.url)
                    else -> open(ctx, data.url)
                },
            )
            return v
        }
        v.setViewVisibility(R.id.l_empty, View.GONE)
        v.setViewVisibility(R.id.l_flip, View.VISIBLE)
        // This uses the same template mechanism as the schedule list, with offset 200 for this
        // widget's live cards.
        v.setPendingIntentTemplate(R.id.l_flip, template(ctx, id + 200))
        // Stable ids keyed by game.id.
        val items = RemoteViewsCompat.RemoteCollectionItems.Builder()
            .setHasStableIds(true)
            .setViewTypeCount(1)
        // Each card is keyed by its game id and told its position; for example, the second of
        // three cards receives i = 1 and n = 3.
        live.forEachIndexed { i, g -> items.addItem(g.id, liveItem(ctx, g, i, live.size)) }
        RemoteViewsCompat.setRemoteAdapter(ctx, v, id, R.id.l_flip, items.build())
        return v
    }

    // ── Close ────────────────────────────────────────────────────────────

    fun close(ctx: Context, id: Int): RemoteViews {
        // Close needs no config, only the cache.
        val data = WidgetSync.cached(ctx, id)
        // The cache is passed to closeGames as is, even when null; the result is the list of close
        // games to show.
        val active = WidgetModel.closeGames(data)
        // -1 marks no data, so the on-count suffix is skipped; with data, a count of zero is still
        // shown.
        val liveNow = data?.live ?: -1
        val v = RemoteViews(ctx.packageName, R.layout.widget_close)

        val meta = if (liveNow >= 0) " · " + ctx.getString(R.string.w_close_on, liveNow) else ""
        v.setTextViewText(
            R.id.w_kicker,
            ctx.getString(R.string.w_close_kicker) + meta + offline(ctx, id),
        )
        v.setTextViewText(
            R.id.w_title,
            data?.title ?: ctx.getString(R.string.w_loading_title),
        )
        header(ctx, v, id, data?.url ?: "/", CloseWidget::class.java)

        // When nothing is close, the method returns early with no adapter set, and exactly one of
        // the list and the empty panel is visible.
        if (active.isEmpty()) {
            v.setViewVisibility(R.id.w_list, View.GONE)
            v.setViewVisibility(R.id.c_empty, View.VISIBLE)
            v.setTextViewText(
                R.id.c_empty_title,
                if (data == null) emptyText(ctx, id) else ctx.getString(R.string.w_none_close),
            )
            // Nothing close: show how many games are on.
            val sub = when {
                // The subtitle is hidden before any data arrives. When games are on it is a plural
                // count (for example, liveNow 4 gives the plural form for 4); otherwise it is the
                // no-games-on message.
                data == null -> ""
                liveNow > 0 -> ctx.resources
                    .getQuantityString(R.plurals.w_games_on, liveNow, liveNow)
                else -> ctx.getString(R.string.w_no_games_on)
            }
            v.setTextViewText(R.id.c_empty_sub, sub)
            v.setViewVisibility(
                R.id.c_empty_sub,
                if (sub.isEmpty()) View.GONE else View.VISIBLE,
            )
            v.setOnClickPendingIntent(
                R.id.c_empty,
                if (data == null) refreshIntent(ctx, CloseWidget::class.java)
                else open(ctx, data.url),
            )
            return v
        }
        v.setViewVisibility(R.id.c_empty, View.GONE)
        v.setViewVisibility(R.id.w_list, View.VISIBLE)
        // Offset 400 keeps this template's request code apart from the other per-widget codes.
        v.setPendingIntentTemplate(R.id.w_list, template(ctx, id + 400))
        val items = RemoteViewsCompat.RemoteCollectionItems.Builder()
            .setHasStableIds(true)
            .setViewTypeCount(1)
        // Rows are keyed by game id, which matches setHasStableIds(true).
        active.forEach { g -> items.addItem(g.id, closeRow(ctx, g)) }
        RemoteViewsCompat.setRemoteAdapter(ctx, v, id, R.id.w_list, items.build())
        return v
    }

    /** One close-game row: both teams with color bar, name and score,
     *  the close tag, the detail and the TV line. */
    private fun closeRow(ctx: Context, g: WidgetModel.Game): RemoteViews {
        // Away is painted first, then home, each compared against the other side's score.
        val v = RemoteViews(ctx.packageName, R.layout.widget_row_close)
        closeSide(ctx, v, R.id.k_away_bar, R.id.k_away, R.id.k_away_score, g.away, g.home)
        closeSide(ctx, v, R.id.k_home_bar, R.id.k_home, R.id.k_home_score, g.home, g.away)
        // closeTag may return null, in which case the tag view is hidden rather than shown blank.
        val tag = WidgetModel.closeTag(g)
        v.setTextViewText(R.id.k_tag, tag ?: "")
        v.setViewVisibility(R.id.k_tag, if (tag == null) View.GONE else View.VISIBLE)
        // A missing detail falls back to the generic live label; a missing TV network falls back
        // to the TBA label in the dimmer colour.
        v.setTextViewText(R.id.k_detail, g.detail.ifEmpty { ctx.getString(R.string.w_live) })
        v.setTextViewText(R.id.k_tv, g.tv.ifEmpty { ctx.getString(R.string.w_tv_tba) })
        v.setTextColor(
            R.id.k_tv,
            ctx.getColor(if (g.tv.isEmpty()) R.color.w_fg3 else R.color.w_accent),
        )
        // Without a URL no fill-in intent is set, so the row has nothing to merge into the
        // template and the tap does nothing.
        if (g.url.isNotEmpty()) v.setOnClickFillInIntent(R.id.k_root, fill(g.url))
        return v
    }

    /**
     * Paints one team's side of a close row. A winner needs both scores present and a strictly
     * higher one, so ties and missing scores bold neither name.
     */
    private fun closeSide(
        ctx: Context, v: RemoteViews, barId: Int, nameId: Int, scoreId: Int,
        t: WidgetModel.Team, other: WidgetModel.Team,
    ) {
        v.setInt(barId, "setBackgroundColor", teamColor(ctx, t.color))
        val winner = t.score != null && other.score != null && t.score > other.score
        val name = WidgetModel.shortLabel(t)
        v.setTextViewText(nameId, if (winner) bold(name) else name)
        // A missing score shows a dash rather than hiding the view.
        v.setTextViewText(scoreId, t.score?.toString() ?: "–")
        // Only a trailing side is dimmed. Scores of 24–17 dim the 17, while a 21–21 tie or two
        // missing scores keep both at full colour.
        v.setTextColor(
            scoreId,
            ctx.getColor(if (!winner && t.score != other.score) R.color.w_fg2 else R.color.w_fg),
        )
    }

    // ── shared chrome ────────────────────────────────────────────────────

    private fun header(ctx: Context, v: RemoteViews, id: Int, url: String, cls: Class<*>) {
        // A header tap opens the page, refresh broadcasts to the given provider class, and the
        // gear opens the config activity for this widget.
        v.setOnClickPendingIntent(R.id.w_header, open(ctx, url))
        v.setOnClickPendingIntent(R.id.w_refresh, refreshIntent(ctx, cls))
        // The per-widget data URI and the id+300 request code keep each widget's settings
        // PendingIntent distinct, since extras alone do not make two PendingIntents differ.
        v.setOnClickPendingIntent(
            R.id.w_settings,
            PendingIntent.getActivity(
                ctx, id + 300,
                Intent(ctx, WidgetConfigActivity::class.java)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .setData(Uri.parse("cfbtv://widget/$id")),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            ),
        )
    }

    // ── row builders ─────────────────────────────────────────────────────

    private fun row(ctx: Context, r: WidgetModel.Row): RemoteViews = when (r) {
        is WidgetModel.Row.Day -> RemoteViews(ctx.packageName, R.layout.widget_row_day).apply {
            setTextViewText(R.id.r_day, r.label)
            // Today's day header uses the accent colour; other days use the secondary colour.
            setTextColor(R.id.r_day, ctx.getColor(if (r.isToday) R.color.w_accent else R.color.w_fg2))
        }
        is WidgetModel.Row.Item -> RemoteViews(ctx.packageName, R.layout.widget_row_game).apply {
            val g = r.game
            // The time is shown in the live colour for live games, dimmed for final ones and in
            // full colour for upcoming ones.
            setTextViewText(R.id.r_time, WidgetModel.timeText(g))
            setTextColor(
                R.id.r_time,
                ctx.getColor(
                    when {
                        g.live -> R.color.w_live
                        g.final -> R.color.w_fg3
                        else -> R.color.w_fg
                    },
                ),
            )
            // Detail text appears only for live games that have some.
            setTextViewText(R.id.r_detail, if (g.live) g.detail else "")
            setViewVisibility(R.id.r_detail, if (g.live && g.detail.isNotEmpty()) View.VISIBLE else View.GONE)
            team(ctx, this, R.id.r_away, R.id.r_away_score, g.away, g, g.home)
            // Home line carries the prefix: "vs" at a neutral site,
            // otherwise "at".
            team(ctx, this, R.id.r_home, R.id.r_home_score, g.home, g, g.away,
                if (g.neutral) "vs " else "at ")
            // The note follows the TV label; for example, an empty tv with a note gives the TBA
            // label, then " · ", then the note.
            val conf = if (g.note.isEmpty()) "" else " · ${g.note}"
            setTextViewText(R.id.r_tv, g.tv.ifEmpty { ctx.getString(R.string.w_tv_tba) } + conf)
            setTextColor(
                R.id.r_tv,
                ctx.getColor(if (g.tv.isEmpty()) R.color.w_fg3 else R.color.w_accent),
            )
            if (g.url.isNotEmpty()) setOnClickFillInIntent(R.id.r_root, fill(g.url))
        }
    }

    /**
     * Paints one team line in a schedule row. Unlike the card sides, a winner requires a final
     * game. Once the game is final, the loser's name and score are dimmed. A missing score hides
     * the score view.
     */
    private fun team(
        ctx: Context, v: RemoteViews, nameId: Int, scoreId: Int,
        t: WidgetModel.Team, g: WidgetModel.Game, other: WidgetModel.Team, prefix: String = "",
    ) {
        // For example, a final 28–14 bolds the 28 side and dims the other; a final tie bolds
        // neither and dims both.
        val winner = g.final && t.score != null && other.score != null && t.score > other.score
        val name = prefix + WidgetModel.teamLabel(t)
        v.setTextViewText(nameId, if (winner) bold(name) else name)
        v.setTextColor(nameId, ctx.getColor(if (g.final && !winner) R.color.w_fg2 else R.color.w_fg))
        v.setTextViewText(scoreId, t.score?.toString() ?: "")
        v.setViewVisibility(scoreId, if (t.score == null) View.GONE else View.VISIBLE)
        v.setTextColor(scoreId, ctx.getColor(if (g.final && !winner) R.color.w_fg2 else R.color.w_fg))
    }

    /**
     * Builds one live card. The position text is blank for a single game; with n = 3 and i = 0 it
     * passes 1 and 3 to the position string.
     */
    private fun liveItem(ctx: Context, g: WidgetModel.Game, i: Int, n: Int): RemoteViews =
        RemoteViews(ctx.packageName, R.layout.widget_live_item).apply {
            setTextViewText(R.id.i_detail, g.detail.ifEmpty { ctx.getString(R.string.w_live) })
            setTextViewText(R.id.i_pos, if (n > 1) ctx.getString(R.string.w_of, i + 1, n) else "")
            side(ctx, this, R.id.i_away_bar, R.id.i_away, R.id.i_away_score, g.away, g.home)
            side(ctx, this, R.id.i_home_bar, R.id.i_home, R.id.i_home_score, g.home, g.away)
            setTextViewText(R.id.i_tv, g.tv.ifEmpty { ctx.getString(R.string.w_tv_tba) })
            if (g.url.isNotEmpty()) setOnClickFillInIntent(R.id.i_root, fill(g.url))
        }

    private fun side(
        ctx: Context, v: RemoteViews, barId: Int, nameId: Int, scoreId: Int,
        t: WidgetModel.Team, other: WidgetModel.Team,
    ) {
        // The team colour bar falls back to the neutral line colour for unusable colour strings.
        v.setInt(barId, "setBackgroundColor", teamColor(ctx, t.color))
        val winner = t.score != null && other.score != null && t.score > other.score
        val name = WidgetModel.teamLabel(t)
        v.setTextViewText(nameId, if (winner) bold(name) else name)
        v.setTextViewText(scoreId, t.score?.toString() ?: "–")
        // Unlike closeSide, any non-winning side is dimmed here, including both sides of a tie.
        v.setTextColor(scoreId, ctx.getColor(if (winner) R.color.w_fg else R.color.w_fg2))
    }

    // ── details ──────────────────────────────────────────────────────────

    private fun teamColor(ctx: Context, hex: String): Int =
        try {
            // Only six-character values are parsed, prefixed with #. For example, 1A2B3C becomes
            // #1A2B3C, while a three-character value takes the fallback; parse errors such as
            // non-hex characters are caught and fall back too.
            if (hex.length == 6) Color.parseColor("#$hex") else ctx.getColor(R.color.w_line)
        } catch (e: Exception) {
            ctx.getColor(R.color.w_line)
        }

    /**
     * A bold span covers the whole string; setTextViewText takes the CharSequence with its span.
     */
    private fun bold(s: String): CharSequence =
        SpannableString(s).apply { setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /** " · Offline" / " · Updated 7:42 PM" appended to the kicker; nothing
     *  while no data is cached yet. */
    private fun offline(ctx: Context, id: Int): String {
        // No cache means no suffix at all, leaving the empty-state text to explain the situation.
        val data = WidgetSync.cached(ctx, id) ?: return ""
        val now = System.currentTimeMillis()
        // A two-minute next refresh counts as pulling.
        val pulling = WidgetModel.nextRefreshIn(listOf(data), now) == WidgetModel.LIVE_EVERY_MS
        // WidgetStatus decides from the last fetch time, failure count, connectivity and whether
        // the live cadence applies. None yields no suffix, and Updated formats its time using the
        // device's 12- or 24-hour setting.
        return when (val label = WidgetStatus.label(
            WidgetSync.fetchedAt(ctx, id), WidgetSync.fails(ctx, id),
            WidgetSync.phoneOnline(ctx), pulling, now,
        )) {
            WidgetStatus.Label.None -> ""
            WidgetStatus.Label.Offline -> " · " + ctx.getString(R.string.w_offline)
            is WidgetStatus.Label.Updated -> " · " + ctx.getString(
                R.string.w_updated,
                DateFormat.getTimeFormat(ctx).format(Date(label.at)),
            )
        }
    }

    /**
     * Maps the status of a widget with no cache to its wording; the when covers all three Empty
     * values.
     */
    private fun emptyText(ctx: Context, id: Int): String =
        when (WidgetStatus.empty(WidgetSync.fails(ctx, id), WidgetSync.phoneOnline(ctx))) {
            WidgetStatus.Empty.LOADING -> ctx.getString(R.string.w_loading)
            WidgetStatus.Empty.NO_CONNECTION -> ctx.getString(R.string.w_no_connection)
            WidgetStatus.Empty.UNREACHABLE -> ctx.getString(R.string.w_unreachable)
        }

    /**
     * Only the data is set. The template supplies component and action, and the fill-in copies the
     * data in because the template has none.
     */
    private fun fill(path: String): Intent =
        Intent().setData(Uri.parse("https://site.example" + path))

    /**
     * Android 12 and later require an explicit mutability flag, and the template must be mutable
     * so row fill-ins can add their data; older versions pass no flag.
     */
    private fun template(ctx: Context, code: Int): PendingIntent =
        PendingIntent.getActivity(
            ctx, code,
            Intent(ctx, MainLauncherActivity::class.java).setAction(Intent.ACTION_VIEW),
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0,
        )

    /**
     * The request code is the path's hash and the full URL is the intent data, so different pages
     * get separate PendingIntents while the same page reuses and updates one.
     */
    fun open(ctx: Context, path: String): PendingIntent =
        PendingIntent.getActivity(
            ctx, path.hashCode(),
            Intent(ctx, MainLauncherActivity::class.java)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://site.example" + path)),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * Request code 0 is shared, but the target provider class differs per widget type, so each
     * type keeps its own refresh intent; it carries no widget id.
     */
    private fun refreshIntent(ctx: Context, cls: Class<*>): PendingIntent =
        PendingIntent.getBroadcast(
            ctx, 0,
            Intent(ctx, cls).setAction(ACTION_REFRESH),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * The request code is id*2 for previous and id*2+1 for next (for example, widget 7 uses 14 and
     * 15); the id extra tells LiveWidget which widget to turn.
     */
    private fun turnIntent(ctx: Context, id: Int, action: String): PendingIntent =
        PendingIntent.getBroadcast(
            ctx, id * 2 + if (action == ACTION_NEXT) 1 else 0,
            Intent(ctx, LiveWidget::class.java)
                .setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}

package com.calmetec.app.widget

/**
 * What a widget may say about its own data.  Pure -- every widget decision about stale
 * data lives here.
 */
object WidgetStatus {

    /** Offline first, then no data, then failed fetches, then the staleness test. */
    fun label(
        fetchedAt: Long,
        fails: Int,
        phoneOnline: Boolean,
        live: Boolean,
        now: Long,
    ): Label {
        // Offline wins even over fresh data; the order of these tests decides the label.
        if (!phoneOnline) return Label.Offline
        // The stored time defaults to 0 when a widget has never fetched, so there is no time to
        // show.
        if (fetchedAt <= 0) return Label.None
        // With FAILS_TO_SHOW at 1, a single failed run shows the last update time regardless of
        // age.
        if (fails >= FAILS_TO_SHOW) return Label.Updated(fetchedAt)
        val tolerance = if (live) STALE_LIVE_MS else STALE_MS
        // Strictly greater: a live widget fetched exactly 10 minutes ago still shows None, and at
        // 11 minutes shows Updated.
        return if (now - fetchedAt > tolerance) Label.Updated(fetchedAt) else Label.None
    }

    /** What to say when there is nothing to show, and why. */
    fun empty(fails: Int, phoneOnline: Boolean): Empty = when {
        !phoneOnline -> Empty.NO_CONNECTION
        fails >= FAILS_TO_SHOW -> Empty.UNREACHABLE
        else -> Empty.LOADING
    }

    /** Whether another run is worth scheduling after this many consecutive failures. */
    fun retryRun(failsAfterRun: Int) =
        failsAfterRun in 1..3

    const val FAILS_TO_SHOW = 1

    /**
     * 40 minutes = 2,400,000 ms.
     */
    const val STALE_MS = 40 * 60_000L

    const val STALE_LIVE_MS = 10 * 60_000L

    enum class Empty { LOADING, NO_CONNECTION, UNREACHABLE }

    sealed class Label {
        object None : Label()
        /** The phone has no connectivity. */
        object Offline : Label()
        data class Updated(val at: Long) : Label()
    }
}

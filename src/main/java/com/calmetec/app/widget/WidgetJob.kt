package com.calmetec.app.widget

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * The JobService that runs every widget refresh.
 *
 * Two jobs, one service:
 *  - [ID_NOW]: refresh the cache.  Requires any network.
 *  - [ID_TICK]: run again after a minimum latency, once the cached data is due to change.
 *
 * onStopJob sets a flag the refresh loop polls, so a stopped job skips its retries and
 * its bookkeeping.
 */
class WidgetJob : JobService() {

    /**
     * Registers this run's stop flag under its job id before the worker starts, so an onStopJob
     * arriving at any point finds it.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        val stop = AtomicBoolean(false)
        stops[params.jobId] = stop
        val context = applicationContext
        thread(name = "widget-job", isDaemon = true) {
            var wantRetry = false
            try {
                wantRetry = WidgetSync.refresh(context) { stop.get() }
            } catch (_: Exception) {
            } finally {
                // Two-argument remove drops the entry only while it still maps to this run's flag,
                // so a newer run of the same job id keeps its own.
                stops.remove(params.jobId, stop)
                // A stopped job was already ended by onStopJob, whose true return asks the system
                // to reschedule it; jobFinished is only for runs that completed.
                if (!stop.get()) jobFinished(params, wantRetry)
                // The cache just changed; make the tick timer match it.
                try { WidgetSync.scheduleNext(context) } catch (_: Exception) {}
            }
        }
        // True keeps the job held while the worker thread runs, until jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        stops[params.jobId]?.set(true)
        return true
    }

    private val stops = ConcurrentHashMap<Int, AtomicBoolean>()

    companion object {
        const val ID_NOW = 0x0CFB0001
        const val ID_TICK = 0x0CFB0002

        private fun scheduler(context: Context) =
            context.getSystemService(JobScheduler::class.java)

        private fun builder(context: Context, id: Int): JobInfo.Builder =
            JobInfo.Builder(id, ComponentName(context, WidgetJob::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(30_000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)

        /** Ask for an immediate, opportunistic refresh.  Idempotent: a job already
         *  queued is left to run instead of being delayed by the new caller.
         *  `force` replaces a queued run anyway. */
        fun refreshNow(context: Context, force: Boolean = false) {
            val s = scheduler(context) ?: return
            // Leaves an already queued refresh in place unless forced.
            if (!force && s.getPendingJob(ID_NOW) != null) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // Expedited jobs exist from Android 12. A refused or throwing request falls
                    // through to a plain job with the same id.
                    if (s.schedule(builder(context, ID_NOW).setExpedited(true).build())
                            == JobScheduler.RESULT_SUCCESS) return
                } catch (_: Exception) {} // not grantable right now -> plain job
            }
            try { s.schedule(builder(context, ID_NOW).build()) } catch (_: Exception) {}
        }

        /**
         * (Re)arm the tick timer: run once [waitMs] from now, or cancel it when null.
         */
        fun scheduleTick(context: Context, waitMs: Long?) {
            val s = scheduler(context) ?: return
            // Null means no refresh is due soon, so the tick job is dropped.
            if (waitMs == null) { s.cancel(ID_TICK); return }
            try {
                // A negative wait is clamped to 0, so the tick becomes due at once.
                s.schedule(
                    builder(context, ID_TICK).setMinimumLatency(waitMs.coerceAtLeast(0)).build()
                )
            } catch (_: Exception) {}
        }

        fun cancelAll(context: Context) {
            scheduler(context)?.let { s -> s.cancel(ID_NOW); s.cancel(ID_TICK) }
        }
    }
}

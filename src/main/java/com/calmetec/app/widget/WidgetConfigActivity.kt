package com.calmetec.app.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.calmetec.app.R
import com.calmetec.app.UrlConnectionGet
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Per-instance configuration for the widget. The options endpoint is fetched and cached in the
 * widget SharedPreferences.
 */
class WidgetConfigActivity : Activity() {
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var conf: Spinner
    private lateinit var net: Spinner
    private lateinit var zone: Spinner
    private lateinit var team: EditText
    private lateinit var fcs: CheckBox
    /** spinner entry: a blank value means no filter; the label is what the spinner shows */
    private data class Choice(val value: String, val label: String) { override fun toString() = label }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // a dismissal without saving cancels the widget
        setResult(RESULT_CANCELED)
        widgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return }
        setContentView(R.layout.activity_widget_config)

        when (WidgetSync.mode(this, widgetId)) {
            "live" -> { findViewById<TextView>(R.id.c_title).text = getString(R.string.wc_title_live); findViewById<TextView>(R.id.c_intro).text = getString(R.string.wc_intro_live) }
            "close" -> { findViewById<TextView>(R.id.c_title).text = getString(R.string.wc_title_close); findViewById<TextView>(R.id.c_intro).text = getString(R.string.wc_intro_close) }
            else -> { findViewById<TextView>(R.id.c_title).text = getString(R.string.wc_title_schedule); findViewById<TextView>(R.id.c_intro).text = getString(R.string.wc_intro_schedule) }
        }
        conf = findViewById(R.id.c_conf); net = findViewById(R.id.c_net); zone = findViewById(R.id.c_tz)
        team = findViewById(R.id.c_team); fcs = findViewById(R.id.c_fcs)

        val cfg = WidgetSync.config(this, widgetId)
        val prefs = WidgetSync.prefs(this)
        fill(prefs.getString(OPTIONS, null), cfg)                            // FBS fallback until the fetch lands
        team.setText(cfg.q)
        fcs.isChecked = cfg.fcs
        zone.adapter = adapter(WidgetModel.ZONES.keys.map { Choice(it, zoneLabel(it)) })
        // A stored zone not in ZONES gives -1, which becomes the first zone.
        zone.setSelection(WidgetModel.ZONES.keys.indexOf(cfg.tz).coerceAtLeast(0))

        val add = findViewById<Button>(R.id.c_save)
        // re-configuring an existing instance edits it in place (same widget id)
        add.text = getString(if (WidgetSync.hasConfig(this, widgetId)) R.string.wc_save else R.string.wc_add)
        add.setOnClickListener { save() }
        findViewById<Button>(R.id.c_cancel).setOnClickListener { finish() }
        // On recreation this is skipped, and the cached options from prefs fill the spinners.
        if (savedInstanceState == null) loadOptions()                        // off the main thread
    }

    private fun save() {
        val cfg = WidgetConfig.clean(
            (conf.selectedItem as? Choice)?.value ?: "", (net.selectedItem as? Choice)?.value ?: "", team.text.toString(),
            fcs.isChecked, (zone.selectedItem as? Choice)?.value ?: "ET")
        WidgetSync.saveConfig(this, widgetId, cfg)
        // replace the placeholder immediately, then fetch fresh data for the new filter
        val mode = WidgetSync.mode(this, widgetId)
        AppWidgetManager.getInstance(this).updateAppWidget(widgetId, WidgetSync.views(this, widgetId, mode))
        // The refresh is tied to the application context, because this activity finishes right
        // after.
        WidgetJob.refreshNow(applicationContext, force = true)
        // The host reads the widget id from the result to confirm this instance.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        finish()
    }

    /** Builds the dropdowns from the options JSON, preserving the ALREADY-SELECTED values. Safe to call
     *  again once real options land: it captures the current selection from the spinners themselves
     *  (not the stored config), so a user who changed a dropdown while the fetch was in flight keeps
     *  that choice instead of snapping back. */
    private fun fill(json: String?, cfg: WidgetConfig) {
        val confItems = arrayListOf(
            Choice("", getString(R.string.wc_all_confs)),
            Choice("p4", getString(R.string.wc_p4)), Choice("top25", getString(R.string.wc_top25)))
        val netItems = arrayListOf(
            Choice("", getString(R.string.wc_all_nets)),
            Choice("k:broadcast", getString(R.string.wc_free)), Choice("k:cable", getString(R.string.wc_cable)),
            Choice("k:streaming", getString(R.string.wc_streaming)),
            Choice("tba", getString(R.string.wc_tba)), Choice("new", getString(R.string.wc_new)))
        var haveOptions = false
        if (json != null) try {
            val root = JSONObject(json)
            val confs = root.optJSONArray("conferences")
            if (confs != null) {
                // FBS conferences first, everything else behind the FCS label
                val fbs = ArrayList<Choice>(); val other = ArrayList<Choice>()
                for (i in 0 until confs.length()) {
                    val c = confs.optJSONObject(i) ?: continue
                    // A missing id reads as 0, so the value becomes "0".
                    val choice = Choice(c.optInt("id").toString(), c.optString("name"))
                    if (c.optBoolean("fbs")) fbs += choice
                    else other += Choice(choice.value, getString(R.string.wc_fcs_conf, choice.label))
                }
                confItems += fbs; confItems += other
                // Options count as usable only with at least one FBS conference. A list holding
                // only FCS entries still gets the built-in FBS list appended below.
                haveOptions = fbs.isNotEmpty()
            }
            // This has its own catch, so a bad networks array keeps the conferences already parsed
            // instead of falling back.
            try {
                val nets = root.optJSONArray("networks")
                if (nets != null) for (i in 0 until nets.length())
                    // Named networks get the "n:" prefix to keep them apart from the "k:" kind
                    // filters. The unknown-network check below relies on this.
                    nets.optJSONObject(i)?.optString("name")?.takeIf { it.isNotEmpty() }?.let { netItems += Choice("n:$it", it) }
            } catch (_: Exception) {}
        } catch (_: Exception) { haveOptions = false }
        if (!haveOptions) confItems += FBS.map { Choice(it.first, it.second) }   // no usable options: built-in FBS list
        // a stored selection the option list doesn't know (FCS conference, an unlisted network) must
        // still be re-selectable rather than silently falling to "any" on save
        if (cfg.conf.isNotEmpty() && confItems.none { it.value == cfg.conf })
            confItems += Choice(cfg.conf, getString(R.string.wc_conference, cfg.conf))
        if (cfg.net.startsWith("n:") && netItems.none { it.value == cfg.net })
            netItems += Choice(cfg.net, cfg.net.removePrefix("n:"))
        // what the user currently has selected (if the dropdowns exist yet)
        val keepConf = if (::conf.isInitialized) (conf.selectedItem as? Choice)?.value else null
        val keepNet = if (::net.isInitialized) (net.selectedItem as? Choice)?.value else null
        val confSel = keepConf ?: cfg.conf
        val netSel = keepNet ?: cfg.net
        conf.adapter = adapter(confItems)
        // An unknown selection gives -1, which becomes index 0, the blank "all" entry.
        conf.setSelection(confItems.indexOfFirst { it.value == confSel }.coerceAtLeast(0))
        net.adapter = adapter(netItems)
        net.setSelection(netItems.indexOfFirst { it.value == netSel }.coerceAtLeast(0))
    }

    private fun loadOptions() {
        thread(name = "widget-options", isDaemon = true) {
            val body = try {
                // 8 s timeout and a 256 * 1024 = 262144 byte read cap.
                val resp = UrlConnectionGet(timeout_ms = 8000, read_limit = 256 * 1024)
                    .get("https://widget-host.example/api/widget/options")
                // Only a 200 response whose "v" is 1 is cached. Anything else, including a body
                // that isn't JSON, yields null and keeps the previous cache.
                if (resp.code == 200 && JSONObject(resp.body).optInt("v") == 1) resp.body else null
            } catch (_: Exception) { null }
            if (body != null) {
                WidgetSync.prefs(applicationContext).edit().putString(OPTIONS, body).apply()
                // re-fill keeping what the user has selected RIGHT NOW (may have changed during the fetch)
                runOnUiThread { if (!isFinishing && !isDestroyed) fill(body, WidgetSync.config(this, widgetId)) }
            }
        }
    }

    private fun <T> adapter(items: List<T>) =
        ArrayAdapter(this, R.layout.widget_config_spinner, items).apply {
            setDropDownViewResource(R.layout.widget_config_dropdown)
        }

    /**
     * Any value other than CT, MT or ET shows the PT label.
     */
    private fun zoneLabel(tz: String): String = getString(when (tz) {
        "CT" -> R.string.wc_ct; "MT" -> R.string.wc_mt; "ET" -> R.string.wc_et; else -> R.string.wc_pt
    })

    private companion object {
        // cached in the widget SharedPreferences by the options fetch
        const val OPTIONS = "options_json"
        /** offline / first-run fallback only — the real dropdown is the server's 'conferences' list */
        val FBS = listOf(
            "8" to "SEC", "5" to "Big Ten", "4" to "Big 12", "1" to "ACC", "9" to "Pac-12",
            "151" to "American", "12" to "Conference USA", "15" to "MAC", "17" to "Mountain West",
            "37" to "Sun Belt", "18" to "FBS Independents")
    }
}

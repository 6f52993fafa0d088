package com.calmetec.app.widget

import java.net.URLEncoder
import org.json.JSONObject

/**
 * One widget's filter, stored as JSON under "cfg_<id>". Blank conf, net and q mean no filter;
 * tz is the report zone key the widget shows its times in.
 */
data class WidgetConfig(
    val conf: String = "",
    val net: String = "",
    val q: String = "",
    val fcs: Boolean = false,
    val tz: String = "ET",
) {
    /** The config of a widget with none saved: no filter, in the phone's zone. */
    constructor(phoneZone: String) : this(tz = phoneZone)

    fun encode(): String = JSONObject()
        .put("conf", conf).put("net", net).put("q", q).put("fcs", fcs).put("tz", tz)
        .toString()

    /** The feed's query string: mode and tz always, the filters that are set. */
    fun query(mode: String): String {
        val set = listOf("conf" to conf, "net" to net, "q" to q).filter { it.second.isNotEmpty() }
        return (listOf("mode" to mode, "tz" to tz) + set + listOfNotNull(("fcs" to "1").takeIf { fcs }))
            .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
    }

    companion object {
        /** Null for no stored text or text that isn't a config. */
        fun decode(s: String?): WidgetConfig? = try {
            s?.let { JSONObject(it) }?.let {
                WidgetConfig(
                    it.optString("conf"), it.optString("net"), it.optString("q"),
                    it.optBoolean("fcs"), it.optString("tz", "ET"),
                )
            }
        } catch (_: Exception) { null }

        /** A config from the settings screen: the team text trimmed, an unknown zone as ET. */
        fun clean(conf: String, net: String, q: String, fcs: Boolean, tz: String) =
            WidgetConfig(conf, net, q.trim(), fcs, tz.takeIf { it in WidgetModel.ZONES } ?: "ET")
    }
}

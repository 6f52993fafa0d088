// Stand-in for the site's feed API, which can't be had here: an HTTPS server on 127.0.0.1:443 that
// keeps the site's conferences and games in site.json in the folder it is given (read anew for each
// request) and answers each widget's query from them. GET /api/widget/options answers the
// conferences and the games' TV names; GET /api/widget?mode=..&tz=..[&conf=..][&net=..][&q=..][&fcs=1]
// answers the games that match every filter, by kickoff, with day and time in the asked zone. It
// prints each request line; another path, another mode or a missing site.json answers 404.
package stubs

import com.calmetec.app.widget.WidgetModel
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

object FeedStub {

    /** Starts serving [dir] with the key in [keystore] (password changeit); stop(0) ends it. */
    fun start(dir: File, keystore: String = "target/stub.jks"): HttpsServer {
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(keystore).use { ks.load(it, PASS) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, PASS)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/api/widget") { ex ->
            println("stub: ${ex.requestMethod} ${ex.requestURI}")
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val site = File(dir, "site.json").takeIf { it.isFile }?.let { JSONObject(it.readText()) }
            val answer = when {
                site == null -> null
                ex.requestURI.path == "/api/widget/options" -> options(site)
                ex.requestURI.path == "/api/widget" -> widget(site, query)
                else -> null
            }
            val body = (answer?.toString() ?: "not found").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (answer != null) 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    private fun games(site: JSONObject) = site.getJSONArray("games").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun options(site: JSONObject) = JSONObject().put("v", 1).put("conferences", site.getJSONArray("conferences"))
        .put("networks", JSONArray(games(site).map { it.optString("tv") }.filter { it.isNotEmpty() }.distinct()
            .map { JSONObject().put("name", it) }))

    private fun widget(site: JSONObject, query: Map<String, String>): JSONObject? {
        val mode = query["mode"]
        val (title, url) = MODES[mode] ?: return null
        val tz = query["tz"]?.takeIf { it in WidgetModel.ZONES } ?: "ET"
        val zone = ZoneId.of(WidgetModel.ZONES.getValue(tz))
        val games = games(site).filter { matches(it, query) }.sortedBy { it.optLong("ts") }
        for (g in games) {
            val at = Instant.ofEpochSecond(g.optLong("ts")).atZone(zone)
            g.put("day", at.toLocalDate().toString()).put("time", if (g.optBoolean("tba")) "TBA" else at.format(TIME))
        }
        val live = games.filter { it.optString("status") == "in" }
        val now = System.currentTimeMillis() / 1000
        val next = games.firstOrNull { it.optString("status") == "pre" && it.optLong("ts") > now }
        return JSONObject().put("v", 1).put("mode", mode).put("tz", tz).put("title", title).put("url", url)
            .put("live", live.size).put("games", JSONArray(if (mode == "schedule") games else live))
            .put("next", next ?: JSONObject.NULL).put("close_margin", 8)
    }

    private fun matches(g: JSONObject, query: Map<String, String>): Boolean {
        val teams = listOf(g.getJSONObject("away"), g.getJSONObject("home"))
        val conf = query["conf"].orEmpty()
        val net = query["net"].orEmpty()
        val text = query["q"].orEmpty()
        val tv = g.optString("tv")
        return (conf.isEmpty() || teams.any { t ->
            when (conf) {
                "p4" -> t.optInt("conf") in P4
                "top25" -> !t.isNull("rank")
                else -> t.optString("conf") == conf
            }
        }) && when {
            net.isEmpty() -> true
            net.startsWith("k:") -> g.optString("kind") == net.removePrefix("k:")
            net.startsWith("n:") -> tv == net.removePrefix("n:")
            net == "tba" -> tv.isEmpty()
            net == "new" -> g.optBoolean("new")
            else -> false
        } && teams.any { t -> listOf("name", "abbr").any { t.optString(it).contains(text, ignoreCase = true) } } &&
            (query["fcs"] == "1" || teams.any { it.optBoolean("fbs") })
    }

    private val PASS = "changeit".toCharArray()
    private val P4 = setOf(8, 5, 4, 1) // SEC, Big Ten, Big 12, ACC
    private val TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US)
    private val MODES = mapOf(
        "schedule" to ("Upcoming games" to "/schedule"),
        "live" to ("Live now" to "/live"),
        "close" to ("Close games" to "/close"),
    )
}

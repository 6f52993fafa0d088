// Stand-in for the site's feed API, which can't be had here: an HTTPS server on 127.0.0.1:443 that
// serves files from a folder. GET /api/widget answers widget-<mode>.json for the requested mode,
// GET /api/widget/options answers options.json, and a missing file answers 404. It prints each
// request line. None of the site's filtering is rebuilt: the files are the answers.
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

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
            val mode = ex.requestURI.rawQuery.orEmpty().split("&")
                .firstOrNull { it.startsWith("mode=") }?.removePrefix("mode=")
            val name = if (ex.requestURI.path == "/api/widget/options") "options.json"
                else if (ex.requestURI.path == "/api/widget" && mode != null) "widget-$mode.json"
                else null
            val file = name?.let { File(dir, it) }?.takeIf { it.isFile }
            val body = file?.readBytes() ?: "not found".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (file != null) 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    private val PASS = "changeit".toCharArray()
}

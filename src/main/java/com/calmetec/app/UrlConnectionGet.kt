package com.calmetec.app

import java.net.HttpURLConnection
import java.net.URL

/** A plain GET: the status code and the body as UTF-8, at most [read_limit] bytes of it. */
class UrlConnectionGet(private val timeout_ms: Int, private val read_limit: Int) {

    class Response(val code: Int, val body: String)

    /** Network errors throw; a non-2xx code comes back with its error body. */
    fun get(url: String): Response {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = timeout_ms
        c.readTimeout = timeout_ms
        try {
            val code = c.responseCode
            val body = if (code in 200..299) c.inputStream else c.errorStream
            val buf = ByteArray(read_limit)
            var n = 0
            body?.use { s ->
                while (n < buf.size) n += s.read(buf, n, buf.size - n).takeIf { it >= 0 } ?: break
            }
            return Response(code, String(buf, 0, n, Charsets.UTF_8))
        } finally {
            c.disconnect()
        }
    }
}

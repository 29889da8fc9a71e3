/*
 * Stand-in for the release and download servers the app talks to (release JSON with tag_name,
 * plugin APKs, sound packs). It serves, on 127.0.0.1, the files it is given. The app's URLs stay
 * as written: install() makes every http(s) URL of this JVM go to the stand-in while the system
 * property leantype.stub.server names it ("127.0.0.1:port"); a URL https://host/path is asked for
 * as /host/path. Needs --add-opens java.base/java.net=ALL-UNNAMED (surefire's argLine has it).
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

class DownloadServer : Closeable {
    private class Answer(val status: Int, val body: ByteArray)

    private val answers = ConcurrentHashMap<String, Answer>()
    private val holds = ConcurrentHashMap<String, CountDownLatch>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Paths asked for, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.rawPath
            requests.add(path)
            holds[path]?.await()
            val answer = answers[path] ?: Answer(404, "not found".toByteArray())
            exchange.sendResponseHeaders(answer.status, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
            exchange.responseBody.use { it.write(answer.body) }
        }
        server.executor = Executors.newCachedThreadPool() // a held answer keeps no other waiting
        server.start()
        install()
        System.setProperty(PROPERTY, "127.0.0.1:${server.address.port}")
    }

    /** Serves [body] for [url] (the app's URL as written) with [status]. */
    fun serve(url: String, body: ByteArray, status: Int = 200) {
        val u = URL(url)
        answers["/" + u.host + u.path] = Answer(status, body)
    }

    fun serve(url: String, body: String, status: Int = 200) = serve(url, body.toByteArray(), status)

    /** Keeps the answer for [url] back until the returned latch is counted down. */
    fun hold(url: String): CountDownLatch = CountDownLatch(1).also { URL(url).let { u -> holds["/" + u.host + u.path] = it } }

    override fun close() {
        System.clearProperty(PROPERTY)
        server.stop(0)
    }

    companion object {
        const val PROPERTY = "leantype.stub.server"

        private val defaultHttp: URLStreamHandler by lazy {
            URL::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(URL("http://127.0.0.1/")) as URLStreamHandler
        }

        private val redirecting = object : URLStreamHandler() {
            override fun openConnection(u: URL): URLConnection {
                val target = System.getProperty(PROPERTY)
                val spec = if (target == null || u.authority == target) u.toString()
                    else "http://$target/${u.host}${u.file}"
                return URL(null, spec, defaultHttp).openConnection()
            }
        }

        /** Puts the redirecting handler in place for http and https, once per JVM. */
        @Synchronized
        fun install() {
            defaultHttp // taken before the factory is set
            try {
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol == "http" || protocol == "https") redirecting else null
                }
            } catch (e: Error) {
                // already set in this JVM (a factory from another test class loader; it reads the same property)
            }
        }
    }
}

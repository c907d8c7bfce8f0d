/*
 * Imitates a TV on loopback: a daemon thread answers SSDP M-SEARCH with the HTTP address, and a
 * MockWebServer dispatcher, serialized by a lock, logs each request path into commands and answers
 * the device and app queries, where an install adds an app only once. A listen request upgrades to
 * a WebSocket whose opening starts a thread sending Opus tone packets over RTP. That thread runs
 * only while stream still holds its socket, so closeStream, close, or a closing or failed socket
 * stops it.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.concurrent.thread
import kotlin.math.sin
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stands in for the TV: answers SSDP M-SEARCH on 127.0.0.1, serves the HTTP control API, prints
 * each command it gets, and on a listening request streams an Opus-encoded tone over RTP to the
 * address and port asked for, until the WebSocket closes.
 */
class TvStandIn(httpPort: Int = 8060, ssdpPort: Int = 1900) : Closeable {
    val commands = LinkedBlockingQueue<String>()
    private val apps = linkedMapOf("11" to "Movies", "12" to "News", "13" to "Sports")
    private val server = MockWebServer()
    private val ssdp = DatagramSocket(ssdpPort, InetAddress.getLoopbackAddress())
    val ssdpAddress get() = "127.0.0.1:${ssdp.localPort}"
    val address get() = "http://127.0.0.1:${server.port}/"

    @Volatile
    var stream: WebSocket? = null

    init {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this) { answer(request) }
        }
        server.start(InetAddress.getLoopbackAddress(), httpPort)
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(1024), 1024)
            while (!ssdp.isClosed) {
                runCatching {
                    ssdp.receive(packet)
                    if (String(packet.data, 0, packet.length).startsWith("M-SEARCH")) {
                        val reply = "HTTP/1.1 200 OK\r\nST: ssdp:all\r\nLOCATION: $address\r\n\r\n".toByteArray()
                        ssdp.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                    }
                }
            }
        }
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = URLDecoder.decode(request.path!!.removePrefix("/"), "UTF-8")
        val command = path.replaceFirst(Regex("^(\\w+)/"), "$1 ")
        println(command)
        commands.add(command)
        return when {
            path == "query/device-info" -> MockResponse().setBody("<device-info><name>$NAME</name></device-info>")
            path == "query/apps" -> MockResponse().setBody(
                apps.entries.joinToString("", "<apps>", "</apps>") { "<app id=\"${it.key}\">${it.value}</app>" }
            )
            path.startsWith("install/") -> MockResponse().also {
                val id = path.removePrefix("install/")
                apps.putIfAbsent(id, "Channel $id")
            }
            path.startsWith("listen?") -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    stream = webSocket
                    val url = request.requestUrl!!
                    sendTone(webSocket, InetAddress.getByName(url.queryParameter("host")), url.queryParameter("port")!!.toInt())
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    stream = null
                    webSocket.close(1000, null)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    stream = null
                }
            })
            else -> MockResponse()
        }
    }

    /** A 440 Hz tone in 20 ms RTP packets, while this stream stays open. */
    private fun sendTone(webSocket: WebSocket, host: InetAddress, port: Int) = thread(isDaemon = true) {
        val encoder = OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_AUDIO)
        DatagramSocket().use { socket ->
            var sequence = 0
            while (stream == webSocket) {
                val pcm = ShortArray(960) { (8000 * sin(2 * Math.PI * 440 * (sequence * 960 + it) / 48000)).toInt().toShort() }
                val packet = ByteArray(12 + 1275)
                packet[0] = 0x80.toByte()
                packet[1] = 111
                packet[2] = (sequence shr 8).toByte()
                packet[3] = sequence.toByte()
                val length = encoder.encode(pcm, 0, 960, packet, 12, 1275)
                socket.send(DatagramPacket(packet, 12 + length, host, port))
                sequence++
                Thread.sleep(20)
            }
        }
    }

    /** Ends a listening stream from the TV's side. */
    fun closeStream() {
        stream?.close(1000, "stream ended")
        stream = null
    }

    override fun close() {
        closeStream()
        ssdp.close()
        server.shutdown()
    }

    companion object {
        const val NAME = "Living Room TV"

        @JvmStatic
        fun main(args: Array<String>) {
            val tv = TvStandIn(args.getOrNull(0)?.toInt() ?: 8060, args.getOrNull(1)?.toInt() ?: 1900)
            println("TV stand-in \"$NAME\": HTTP ${tv.address}, SSDP ${tv.ssdpAddress}")
            Thread.sleep(Long.MAX_VALUE)
        }
    }
}

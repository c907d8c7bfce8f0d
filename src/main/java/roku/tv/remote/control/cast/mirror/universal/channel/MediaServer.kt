/*
 * Casts a picked file by making the phone a one-file HTTP server. cast opens a listening socket on
 * a free port, tells the TV to play that URL, and answers every connection with the whole file. A
 * new cast closes the previous socket, which ends the old accept loop.
 */
package roku.tv.remote.control.cast.mirror.universal.channel

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Serves the one file last picked over HTTP, so that the TV can play it from the phone. */
object MediaServer {
    private var server: ServerSocket? = null

    @JvmStatic
    fun cast(context: Context, uri: Uri, type: String) {
        val settings = AppSettings.SettingsHolder.get()
        // Without a connection nothing starts, because the URL could not be sent anywhere.
        if (!settings.isConnected) return
        thread {
            // Closing the old socket makes its blocked accept throw, which ends that thread's
            // loop.
            server?.close()
            // Port 0 lets the system choose any free port, which is then read back as localPort
            // for the URL.
            val socket = ServerSocket(0)
            server = socket
            // The socket is already listening, so a request that arrives before accept is called
            // waits in the backlog.
            settings.castUrl("http://${settings.localAddress()}:${socket.localPort}/", type)
            while (true) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    break
                }
                // A client that fails is dropped, and the loop goes on to the next one.
                runCatching {
                    client.use {
                        val reader = it.getInputStream().bufferedReader()
                        // Skips the request line and headers up to the blank line, or to the end
                        // of the stream. Every method and path gets the same file.
                        while (!reader.readLine().isNullOrEmpty()) continue
                        val out = it.getOutputStream()
                        // The resolver's type is used when it has one; otherwise the caller's type
                        // is used.
                        val contentType = context.contentResolver.getType(uri) ?: type
                        // No Content-Length is sent, so Connection: close and the socket closing
                        // mark the end of the body.
                        out.write("HTTP/1.1 200 OK\r\nContent-Type: $contentType\r\nConnection: close\r\n\r\n".toByteArray())
                        context.contentResolver.openInputStream(uri)!!.use { input -> input.copyTo(out) }
                    }
                }
            }
        }
    }
}

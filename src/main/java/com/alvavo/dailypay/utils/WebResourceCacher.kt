/*
 * Serves GET requests for .js and .css URLs to an X5 WebView from a disk cache in the app cache
 * directory, downloading and storing a resource when no fresh copy exists. interceptRequest hands
 * each request to one single-thread executor, so lookups, downloads and the cleanup tasks run one
 * at a time on that thread. A hit under seven days old opens the stored file; a miss writes the
 * download to a file named by the URL's hash and then opens it. Each opened file is wrapped so
 * closing it decrements a shared open-stream counter. After destroy, new submissions fail and
 * requests fall back to the WebView.
 */
package com.alvavo.dailypay.utils

import android.content.Context
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

class WebResourceCacher(private val context: Context) {
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Counts cached-file streams opened but not yet closed; tryOpenCachedFile opens no more while
     * it is at 500 or above.
     */
    private val fdCounter = AtomicInteger(0)
    /**
     * Created on first use, and mkdirs also runs then.
     */
    private val cacheDir by lazy {
        File(context.cacheDir, "web_resource_cache").apply { mkdirs() }
    }

    fun interceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request == null || view == null) return null
        if (request.method != "GET") return null
        val url = request.url.toString()
        // The whole URL string is checked, so "a.js?v=2" ends with "2" and is left to the WebView.
        if (!url.endsWith(".js", ignoreCase = true) && !url.endsWith(".css", ignoreCase = true)) return null
        // 限制超时并发
        return try {
            // Only one resource is handled at a time, and other intercepted requests queue behind
            // it.
            val future = executor.submit<WebResourceResponse?> {
                handleResource(url)
            }
            try {
                // This blocks the calling thread for up to 8 seconds; any exception, including the
                // rethrown timeout, makes the method return null so the WebView loads the URL
                // itself.
                future.get(8, TimeUnit.SECONDS)
            } catch (e: TimeoutException) {
                // Queued behind the timed-out task, this closes whatever stream that task returns,
                // since no caller will read it.
                executor.execute {
                    try { future.get()?.data?.close() } catch (ignored: Exception) { }
                }
                throw e
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun handleResource(url: String): WebResourceResponse? {
        val cacheFile = getCacheFile(url)
        // A file older than seven days is refetched and overwritten rather than deleted first.
        return if (cacheFile.exists() && isCacheValid(cacheFile)) {
            tryOpenCachedFile(cacheFile, url)
        } else {
            fetchAndCacheFromNetwork(url)
        }
    }

    private fun tryOpenCachedFile(cacheFile: File, url: String): WebResourceResponse? {
        return try {
            // At the limit it returns null, which leaves the request to the WebView.
            if (fdCounter.get() >= 500) { // 避免过多FD
                return null
            }
            val fis = FileInputStream(cacheFile)
            // Incremented only after the file has opened, so a failed open leaves the count
            // unchanged.
            fdCounter.incrementAndGet()
            val wrapInput = object : InputStream() {
                override fun read(): Int = fis.read()
                override fun read(b: ByteArray): Int = fis.read(b)
                override fun read(b: ByteArray, off: Int, len: Int): Int = fis.read(b, off, len)
                // The count drops only when the reader of the response closes this stream.
                override fun close() {
                    super.close()
                    fis.close()
                    fdCounter.decrementAndGet()
                }
                override fun available(): Int = fis.available()
            }
            // The type comes from the URL's extension, not from the server's Content-Type.
            val mime = if (url.endsWith(".js", ignoreCase = true)) "text/javascript" else "text/css"
            WebResourceResponse(mime, "UTF-8", wrapInput)
        } catch (e: Exception) {
            e.printStackTrace()
            if (cacheFile.exists()) cacheFile.delete()
            null
        }
    }

    private fun fetchAndCacheFromNetwork(url: String): WebResourceResponse? {
        var conn: HttpURLConnection? = null
        return try {
            val connection = (URL(url).openConnection() as HttpURLConnection).also { conn = it }
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.requestMethod = "GET"
            connection.instanceFollowRedirects = true
            // Any final status other than 200, after redirects, leaves the WebView to load the URL
            // itself.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val contentLength = connection.contentLength
            // A response with no declared length (contentLength -1) is never cached.
            if (contentLength <= 0 || contentLength > 5 * 1024 * 1024) return null // 限制最大 5MB
            val inputStream = connection.inputStream
            val mime = connection.contentType ?: getMimeTypeByUrl(url)
            val cacheFile = getCacheFile(url)
            val cacheKey = cacheFile.absolutePath
            synchronized(cacheKey) {
                cacheFile.parentFile?.mkdirs()
                cacheFile.outputStream().use { output ->
                    val buffer = ByteArray(4096)
                    var len: Int
                    var total = 0
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        output.write(buffer, 0, len)
                        total += len
                        // Example: with contentLength 1000, reads that reach 1200 bytes throw
                        // after the chunk that passes 1000, and the catch block deletes the
                        // partial file.
                        if (total > contentLength || total > 5 * 1024 * 1024) {
                            // 下载异常
                            throw IOException("File too large or truncated")
                        }
                    }
                    // A body shorter than the declared length also counts as a failure.
                    if (total != contentLength) throw IOException("Incomplete file received")
                }
            }
            // The response is served from the file just written rather than from the connection.
            tryOpenCachedFile(cacheFile, url)
        } catch (e: Exception) {
            e.printStackTrace()
            val cacheFile = getCacheFile(url)
            // Removes any partial file so a later request does not treat it as valid cache.
            if (cacheFile.exists()) cacheFile.delete()
            null
        } finally {
            conn?.disconnect()
        }
    }

    private fun getCacheFile(url: String): File {
        // The name is the decimal String.hashCode of the full URL and may start with a minus sign.
        val hash = url.hashCode().toString()
        return File(cacheDir, hash)
    }

    private fun isCacheValid(cacheFile: File): Boolean {
        val now = System.currentTimeMillis()
        val lastModified = cacheFile.lastModified()
        val maxAge = 7 * 24 * 60 * 60 * 1000L
        // Seven days in milliseconds is 604,800,000.
        return now - lastModified < maxAge
    }

    private fun getMimeTypeByUrl(url: String): String {
        return when {
            url.endsWith(".js", ignoreCase = true) -> "text/javascript"
            url.endsWith(".css", ignoreCase = true) -> "text/css"
            else -> "text/css"
        }
    }

    fun clearAllCache() {
        // Runs on the same executor, so it waits behind any queued resource tasks.
        executor.execute {
            cacheDir.listFiles()?.forEach {
                if (it.isFile) it.delete()
            }
        }
    }

    fun clearExpiredCache() {
        executor.execute {
            val now = System.currentTimeMillis()
            cacheDir.listFiles()?.forEach {
                // A file exactly seven days old is kept here but already counts as expired in
                // isCacheValid.
                if (it.isFile && (now - it.lastModified()) > 7 * 24 * 60 * 60 * 1000L) {
                    it.delete()
                }
            }
        }
    }

    fun destroy() {
        executor.shutdown()
        try {
            // Gives queued tasks up to five seconds to finish before interrupting them.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow()
            }
        } catch (e: InterruptedException) {
            executor.shutdownNow()
        }
    }
}

/*
 * Every download passes through download, whether WebView's DownloadListener callback hands it
 * over or another caller invokes it directly. The URL becomes a DownloadTaskType, a file name is
 * guessed, and start either writes the decoded bytes itself or enqueues a DownloadManager request.
 * The only state is the edit flag, which is read each time a download begins.
 */
package com.dralanix.uniwebview

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.EditText
import java.io.File

/**
 * Downloads what a page hands over: a URL through the system's DownloadManager, a data: URL straight into
 * the app's download folder. The game hears "FileDownloadStarted" (file name) and, for data: URLs,
 * "FileDownloadFinished" (path). When allowed, the player may edit the file name first.
 */
class UniWebViewDownloader(private val context: Context, private val name: String, private val messageSender: DefaultMessageSender) :
    DownloadListener {
    /**
     * Read when download runs, so a change reaches only downloads that begin afterwards.
     */
    private var allowUserEditFileNameBeforeDownloading = false
    fun setAllowUserEditFileNameBeforeDownloading(allow: Boolean) {
        allowUserEditFileNameBeforeDownloading = allow
    }

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // A missing user agent becomes an empty string, which start still sends as the User-Agent
        // header.
        download(url, contentDisposition, mimetype, userAgent ?: "")
    }

    fun download(url: String, contentDisposition: String?, mimetype: String?, userAgent: String) {
        val task: DownloadTaskType
        val mediaType: String?
        if (url.startsWith("data:")) {
            val parsed = parseDataUrl(url)
            if (parsed == null) {
                // Reported as a finish with result code -1, and no FileDownloadStarted is sent
                // before it.
                messageSender.send(name, "FileDownloadFinished", "Malformed data URL", resultCode = "-1")
                return
            }
            task = DownloadTaskType.DataUrl(url, parsed.data)
            mediaType = parsed.mediaType
        } else {
            task = DownloadTaskType.Normal(url)
            mediaType = mimetype
        }
        // Data URLs pass an empty URL, so the name comes only from contentDisposition and the
        // parsed media type.
        val fileName = URLUtil.guessFileName(if (task is DownloadTaskType.Normal) url else "", contentDisposition, mediaType)
        if (!allowUserEditFileNameBeforeDownloading) {
            start(task, fileName, mediaType, userAgent)
            return
        }
        // Cancel sends nothing and starts nothing, while OK uses whatever text is in the field as
        // the file name, even an empty one.
        val field = EditText(context).apply { setText(fileName) }
        AlertDialog.Builder(context).setTitle("Download").setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ -> start(task, field.text.toString(), mediaType, userAgent) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun start(task: DownloadTaskType, fileName: String, mediaType: String?, userAgent: String) {
        messageSender.send(name, "FileDownloadStarted", fileName)
        // getExternalFilesDir gives null when external storage is unavailable, so data URLs fall
        // back to internal files; the DownloadManager branch still targets the external downloads
        // folder.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        when (task) {
            is DownloadTaskType.DataUrl -> {
                val file = File(folder, fileName)
                // Overwrites a file of the same name, and an IOException from the write propagates
                // to the caller.
                file.writeBytes(task.data)
                messageSender.send(name, "FileDownloadFinished", file.absolutePath)
            }
            is DownloadTaskType.Normal -> {
                val request = DownloadManager.Request(Uri.parse(task.url))
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .addRequestHeader("User-Agent", userAgent)
                // Without a known media type the request is enqueued with no MIME type set.
                mediaType?.let { request.setMimeType(it) }
                (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            }
        }
    }

    companion object {
        /** data:[<media type>][;base64],<data>; null when there is no comma. */
        fun parseDataUrl(url: String): ParsedDataUrl? {
            val comma = url.indexOf(',')
            if (comma < 0) return null
            // For data:text/plain;charset=utf-8,a%20b the header is text/plain;charset=utf-8,
            // base64 is false, the media type is text/plain and the body decodes to the bytes of
            // "a b".
            val header = url.substring("data:".length, comma)
            val body = url.substring(comma + 1)
            val base64 = header.endsWith(";base64")
            // An empty header, as in data:,x, gives a null media type.
            val mediaType = header.removeSuffix(";base64").substringBefore(';').ifEmpty { null }
            // Without ;base64 the body is percent-decoded and then encoded as UTF-8, the default
            // of toByteArray.
            val data = if (base64) Base64.decode(body, Base64.DEFAULT) else Uri.decode(body).toByteArray()
            return ParsedDataUrl(mediaType, data)
        }
    }
}

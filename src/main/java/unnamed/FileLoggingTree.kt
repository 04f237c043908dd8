/*
 * Writes non-DEBUG Timber log lines to rotating text files under the app's files/logs directory.
 * log() reads the caller's class name and a timestamp on the calling thread, then posts the write
 * to one background HandlerThread, so currentLogFile and outputStream are only touched on that
 * thread. A new file is opened when none is open or the current one reaches 1 MiB, and each
 * rotation runs cleanup. Cleanup spares the 50 newest files and deletes older ones only if last
 * modified over seven days ago.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileLoggingTree(val context: Context) : Timber.Tree() {

    private val MAX_FILE_SIZE: Int = 1024 * 1024
    private val MAX_LOG_FILES: Int = 50
    private val LOG_FILE_RETENTION_DAYS: Int = 7

    private var currentLogFile: File? = null
    private var outputStream: OutputStream? = null

    private val handlerThread: HandlerThread = HandlerThread("FileLoggingThread").apply {
        start()
    }
    private val handler: Handler = Handler(handlerThread.looper)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.DEBUG ) {
            return // Skip DEBUG 
        }

        // These are taken before posting because the handler thread's stack would not contain the
        // logging caller.
        val className = getCallingClassName()
        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        handler.post {
            // The first call opens a file because outputStream is null; later, a file at or past
            // 1,048,576 bytes is rotated.
            if (outputStream == null || (currentLogFile?.length() ?: 0) >= MAX_FILE_SIZE) {
                createNewLogFile()
                cleanUpLogFiles()
            }

            val logMessage =
                "$timestamp: $className - ${getPriorityString(priority)} - $message\n"

            try {
                outputStream?.write(logMessage.toByteArray())
                outputStream?.flush()
            } catch (e: IOException) {
                Log.e("FileLoggingTree", "Error writing log to file", e)
            }
        }
    }

    private fun getCallingClassName(): String {
        // Returns the simple name of the first frame under a fixed package prefix, so "a.b.Foo"
        // yields "Foo".
        for (className in Thread.currentThread().stackTrace) {
            if (className.className.startsWith("driver.insoftdev")) {
                val lastDotIndex = className.className.lastIndexOf(".")
                return (if (lastDotIndex >= 0) className.className.substring(lastDotIndex + 1) else className.className)
            }
        }
        return "UnknownClass"
    }

    private fun createNewLogFile() {
        // The previous stream is closed before its reference is replaced.
        outputStream?.close()
        val logFile = File(getLogDirectory(), "log_${System.currentTimeMillis()}.txt")
        currentLogFile = logFile
        try {
            // Opened in append mode.
            outputStream = FileOutputStream(logFile, true)
        } catch (e: IOException) {
            Log.e("FileLoggingTree", "Error opening new log file", e)
        }
    }

    private fun getLogDirectory(): File {
        val directory = File(context.filesDir, "logs")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    private fun getPriorityString(priority: Int): String {
        // Priorities outside the five mapped ones, such as ASSERT, become "U".
        return when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            else -> "U"
        }
    }

    private fun cleanUpLogFiles() {
        val logDirectory = getLogDirectory()
        val logFiles = logDirectory.listFiles()

        // Seven days is 604,800,000 ms, which fits in Int.
        val cutoffDate = System.currentTimeMillis() - (LOG_FILE_RETENTION_DAYS * 24 * 60 * 60 * 1000)

        val sortedFiles = logFiles!!.sortedBy { it.lastModified() }
        val filesToDelete = mutableListOf<File>()

        // Only the oldest files beyond the MAX_LOG_FILES newest ones are candidates, and only if past retention
        for (i in 0 until sortedFiles.size - MAX_LOG_FILES) {
            // With 53 files only indices 0 to 2 are examined; with 50 or fewer the range is empty.
            if (sortedFiles[i].lastModified() < cutoffDate) {
                filesToDelete.add(sortedFiles[i])
            }
        }

        for (file in filesToDelete) {
            file.delete()
        }
    }
}

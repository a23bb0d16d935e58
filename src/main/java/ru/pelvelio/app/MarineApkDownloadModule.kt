/*
 * Lets JavaScript download an APK through the system DownloadManager into the app's external
 * Downloads folder, poll its progress, hand it to the package installer and delete old copies.
 * enqueue returns a download id, which getStatus, open and remove take back as a double and
 * convert to Long. The module keeps no state of its own beyond the React context, and the
 * DownloadManager is looked up on each call. Each method settles its promise exactly once,
 * rejecting with its own error code when an exception is thrown.
 */
package ru.pelvelio.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class MarineApkDownloadModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
  /**
   * JavaScript reaches this module under this name, not the class name.
   */
  override fun getName(): String = "MarineApkDownloadManager"

  @ReactMethod
  fun enqueue(url: String, fileName: String, title: String?, promise: Promise) {
    try {
      // For example, "PEL VELIO/1.2.apk" becomes "PEL_VELIO_1.2.apk" before it is used as a path.
      val safeFileName = sanitizeFileName(fileName)

      // Removes any earlier file with this name so the new download is written to exactly this
      // name. If the external directory is unavailable, this step is skipped.
      reactContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
          ?.let { File(it, safeFileName).delete() }

      val request =
          DownloadManager.Request(Uri.parse(url))
              .setTitle(title?.takeIf { it.isNotBlank() } ?: safeFileName)
              .setDescription("PELVELIO")
              .setMimeType(APK_MIME)
              .setAllowedOverMetered(true)
              .setAllowedOverRoaming(true)
              .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
              .setDestinationInExternalFilesDir(
                  reactContext,
                  Environment.DIRECTORY_DOWNLOADS,
                  safeFileName
              )

      val downloadId = downloadManager().enqueue(request)
      val result =
          Arguments.createMap().apply {
            // The bridge map has no Long type, so the id is sent as a double. It stays exact up to
            // 2^53.
            putDouble("downloadId", downloadId.toDouble())
            putString("fileName", safeFileName)
          }
      promise.resolve(result)
    } catch (error: Exception) {
      promise.reject("download_enqueue_failed", error.message, error)
    }
  }

  @ReactMethod
  fun getStatus(downloadId: Double, promise: Promise) {
    val id = downloadId.toLong()

    try {
      val query = DownloadManager.Query().setFilterById(id)
      // The cursor is closed by use. A null cursor or an empty result means the manager no longer
      // knows this id, for instance after remove, and is reported as "missing" rather than as a
      // rejection.
      downloadManager().query(query).use { cursor ->
        if (cursor == null || !cursor.moveToFirst()) {
          promise.resolve(
              Arguments.createMap().apply {
                putString("status", "missing")
                putDouble("downloadId", id.toDouble())
              }
          )
          return
        }

        // A missing column makes getColumnIndexOrThrow throw, which ends in the
        // download_status_failed rejection.
        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        val data =
            Arguments.createMap().apply {
              putDouble("downloadId", id.toDouble())
              putString("status", statusLabel(status))
              putDouble(
                  "bytesWritten",
                  cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                      .toDouble()
              )
              putDouble(
                  "bytesTotal",
                  cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                      .toDouble()
              )
              // This value is read together with status: it holds an error code when the download
              // failed and a cause when it is paused.
              putDouble(
                  "reason",
                  cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)).toDouble()
              )
              putString(
                  "localUri",
                  cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
              )
              putString("contentUri", downloadManager().getUriForDownloadedFile(id)?.toString())
            }
        promise.resolve(data)
      }
    } catch (error: Exception) {
      promise.reject("download_status_failed", error.message, error)
    }
  }

  @ReactMethod
  fun open(downloadId: Double, promise: Promise) {
    val id = downloadId.toLong()

    try {
      // This is null until the download has finished successfully, which is why the not-ready
      // rejection follows.
      val contentUri = downloadManager().getUriForDownloadedFile(id)
      if (contentUri == null) {
        promise.reject("download_not_ready", "Downloaded APK is not ready")
        return
      }

      val intent =
          Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, APK_MIME)
            // NEW_TASK is needed because the activity is started from the application context. The
            // read grant lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }
      reactContext.startActivity(intent)
      promise.resolve(true)
    } catch (error: Exception) {
      promise.reject("download_open_failed", error.message, error)
    }
  }

  @ReactMethod
  fun remove(downloadId: Double, promise: Promise) {
    try {
      // Resolves true even when no download matched the id.
      downloadManager().remove(downloadId.toLong())
      promise.resolve(true)
    } catch (error: Exception) {
      promise.reject("download_remove_failed", error.message, error)
    }
  }

  @ReactMethod
  fun cleanupApks(promise: Promise) {
    try {
      val downloadsDir = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
      var deleted = 0

      // A missing directory or a failed listing gives a count of zero. Only files ending in
      // ".apk", in any case, are deleted, and a delete that fails is not counted.
      downloadsDir
          ?.listFiles()
          ?.filter { it.isFile && it.name.endsWith(".apk", ignoreCase = true) }
          ?.forEach { file ->
            if (file.delete()) {
              deleted += 1
            }
          }

      promise.resolve(Arguments.createMap().apply { putInt("deleted", deleted) })
    } catch (error: Exception) {
      promise.reject("download_cleanup_failed", error.message, error)
    }
  }

  private fun downloadManager(): DownloadManager {
    return reactContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
  }

  private fun sanitizeFileName(fileName: String): String {
    // Every character other than letters, digits, dot, underscore and hyphen becomes an
    // underscore, then leading and trailing underscores are trimmed. So "///" becomes blank and
    // falls back to the default name.
    val safeFileName = fileName.replace(Regex("[^A-Za-z0-9._-]"), "_").trim('_')
    return safeFileName.ifBlank { "PELVELIO-update.apk" }
  }

  /**
   * Status codes that are not listed here map to "unknown".
   */
  private fun statusLabel(status: Int): String {
    return when (status) {
      DownloadManager.STATUS_PENDING -> "pending"
      DownloadManager.STATUS_RUNNING -> "running"
      DownloadManager.STATUS_PAUSED -> "paused"
      DownloadManager.STATUS_SUCCESSFUL -> "successful"
      DownloadManager.STATUS_FAILED -> "failed"
      else -> "unknown"
    }
  }

  companion object {
    private const val APK_MIME = "application/vnd.android.package-archive"
  }
}

/*
 * Robolectric tests that reach the download module the way JavaScript does: by name through the
 * app's React Native host. Each call settles a recording Promise, so a test asserts on a map, a
 * Boolean or a rejection code. Robolectric shadows play the system download service by setting
 * request statuses and recording started activities. Test files go in the app's external downloads
 * directory.
 */
package ru.pelvelio.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import com.facebook.react.bridge.Promise
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
  /**
   * The host returns null for an unknown name, and the cast then throws, so this fails if the
   * package registers no module under that name.
   */
  private val module = app.reactNativeHost.getNativeModule("MarineApkDownloadManager") as MarineApkDownloadModule
  private val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

  /** Plays JavaScript: what a call resolves, or the code it rejects with. */
  private fun call(method: (Promise) -> Unit): Any? {
    // Stays null unless the method resolves or rejects before returning, so only synchronous
    // results are seen.
    var result: Any? = null
    method(object : Promise {
      override fun resolve(value: Any?) { result = value }
      // Keeps only the code, so a rejection comes back as a String that no map or Boolean result
      // can be mistaken for.
      override fun reject(code: String, message: String?, throwable: Throwable?) { result = code }
    })
    return result
  }

  private fun enqueue(name: String, title: String?, url: String = "https://example.com/app.apk") =
      call { module.enqueue(url, name, title, it) }

  /**
   * Ids arrive as Double, the way JavaScript numbers do, and are turned into Long only for the
   * shadow.
   */
  private fun downloadId() = (enqueue("app.apk", null) as Map<*, *>)["downloadId"] as Double

  private fun status(id: Double) = call { module.getStatus(id, it) } as Map<*, *>

  /** Plays the system's download service. */
  private fun setStatus(id: Double, status: Int) = shadowOf(shadowOf(downloads).getRequest(id.toLong())).setStatus(status)

  /**
   * The !! throws if the manifest gives the package no launch intent; setup takes the activity
   * through to resumed.
   */
  private fun launch() =
      Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
          .setup().get()

  @Test
  fun launchRunsExpoWrapperAroundDefaultDelegateForMain() {
    val activity = launch()
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue(activity.isResumed)
    assertEquals("main", (wrapper.delegate as DefaultReactActivityDelegate).mainComponentName)
  }

  @Test
  fun backRunsTheDefaultAndOnApi30MovesTheTaskToTheBack() {
    val activity = launch()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    // On API 30 the back press keeps the activity unfinished, because the task is moved to the
    // back instead.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      val old = launch()
      old.onBackPressed()
      assertFalse(old.isFinishing)
    } finally {
      // Restored in finally so a failed assertion cannot leave later tests on API 30.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
  }

  @Test
  fun enqueueQueuesASafeNameAndRejectsARefusedUrl() {
    // A file already holding the cleaned name must be gone after the enqueue.
    val old = File(dir, "my_update.apk").apply { writeText("old") }
    // The space becomes an underscore: "my update.apk" is queued as "my_update.apk".
    assertEquals("my_update.apk", (enqueue("my update.apk", "Update") as Map<*, *>)["fileName"])
    assertFalse(old.exists())
    // A blank name and title both fall back to PELVELIO-update.apk.
    val blank = enqueue(" ", " ") as Map<*, *>
    assertEquals("PELVELIO-update.apk", blank["fileName"])
    val request = shadowOf(downloads).getRequest((blank["downloadId"] as Double).toLong())
    assertEquals("PELVELIO-update.apk", shadowOf(request).title)
    // An ftp URL is refused, so the call rejects.
    assertEquals("download_enqueue_failed", enqueue("app.apk", null, "ftp://example.com/app.apk"))
  }

  @Test
  fun getStatusReportsARunningDownloadOrMissing() {
    val id = downloadId()
    setStatus(id, DownloadManager.STATUS_RUNNING)
    val running = status(id)
    assertEquals(id, running["downloadId"])
    assertEquals("running", running["status"])
    assertEquals(null, running["contentUri"])
    // id + 1 was never queued, so it reads as missing, not as a rejection.
    assertEquals("missing", status(id + 1)["status"])
  }

  @Test
  fun openStartsTheInstallerOnceTheDownloadHasFinished() {
    val id = downloadId()
    // Until the download succeeds, open rejects.
    assertEquals("download_not_ready", call { module.open(id, it) })
    setStatus(id, DownloadManager.STATUS_SUCCESSFUL)
    assertEquals(true, call { module.open(id, it) })
    val installer = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, installer.action)
    assertEquals("content://downloads/all_downloads/${id.toLong()}", installer.dataString)
    assertEquals("application/vnd.android.package-archive", installer.type)
  }

  @Test
  fun removeForgetsTheDownload() {
    val id = downloadId()
    assertEquals(true, call { module.remove(id, it) })
    assertEquals("missing", status(id)["status"])
  }

  @Test
  fun cleanupApksDeletesOnlyApkFiles() {
    // B.APK shows the extension match ignores case: two files are deleted and notes.txt stays.
    val files = listOf("a.apk", "B.APK", "notes.txt").map { File(dir, it).apply { writeText("x") } }
    assertEquals(2, (call { module.cleanupApks(it) } as Map<*, *>)["deleted"])
    assertEquals(listOf(false, false, true), files.map { it.exists() })
  }
}

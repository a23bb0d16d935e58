/*
 * Hands React Native one native module, MarineApkDownloadModule, built on the React context the
 * host passes in.
 */
package ru.pelvelio.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class MarineApkDownloadPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(MarineApkDownloadModule(reactContext))
}

// Stand-in for React Native's host: it runs no JavaScript, and hands out
// the native modules of the app's packages by name, as JavaScript's NativeModules does.
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

abstract class ReactNativeHost(application: Application) {
  private val nativeModules by lazy {
    val reactContext = ReactApplicationContext(application)
    getPackages().flatMap { it.createNativeModules(reactContext) }
  }

  protected abstract fun getPackages(): List<ReactPackage>

  fun getNativeModule(name: String) = nativeModules.firstOrNull { it.getName() == name }
}

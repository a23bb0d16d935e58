// Stand-in for React Native's JavaScript bridge: members the app calls only.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, throwable: Throwable? = null)
}

/** A map handed to JavaScript; its values read back as a map's. */
class WritableMap : HashMap<String, Any?>() {
  fun putDouble(key: String, value: Double) = put(key, value)

  fun putString(key: String, value: String?) = put(key, value)

  fun putInt(key: String, value: Int) = put(key, value)
}

object Arguments {
  fun createMap() = WritableMap()
}

class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext)

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

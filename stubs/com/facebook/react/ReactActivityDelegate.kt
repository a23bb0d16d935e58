// Stand-in for React Native's activity delegate (React Native cannot run on a JVM): it loads no JavaScript.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {}
}

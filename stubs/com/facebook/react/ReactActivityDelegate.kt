// Stand-in for React Native's activity delegate: it loads no JavaScript.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(activity: Activity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {}
}

/*
 * Stand-in for React Native's application host: the ReactNativeHost starts one React instance,
 * a ReactApplicationContext holding every package's native modules, and clear() tears it down.
 * No JS engine runs here, so the activity's delegate shows no view.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>
  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

abstract class ReactNativeHost(private val application: Application) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  protected abstract fun getPackages(): List<ReactPackage>

  fun start() {
    if (currentReactContext != null) return
    val context = ReactApplicationContext(application)
    context.nativeModules = getPackages().flatMap { it.createNativeModules(context) }
    currentReactContext = context
  }

  /** Ends the instance as React Native does: it turns inactive and each module is invalidated. */
  fun clear() {
    val context = currentReactContext ?: return
    currentReactContext = null
    context.active = false
    context.nativeModules.forEach { it.invalidate() }
  }
}

open class ReactActivityDelegate(private val activity: Activity, mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    (activity.application as ReactApplication).reactNativeHost.start()
  }
}

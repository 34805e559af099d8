/*
 * Stand-in for React Native's bridge types. The context keeps every call made on a JS module
 * (an emitted event is ["emit", name, data]) in jsCalls, where the JS side would receive it.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import java.lang.reflect.Proxy

annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, throwable: Throwable?)
}

interface NativeModule {
  fun getName(): String
  fun invalidate() {}
}

abstract class ReactContextBaseJavaModule(context: ReactApplicationContext) : NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext) {
  internal var active = true
  var nativeModules: List<NativeModule> = emptyList()
    internal set
  val jsCalls = mutableListOf<List<Any?>>()

  fun hasActiveReactInstance() = active

  fun getNativeModule(name: String) = nativeModules.find { it.getName() == name }

  fun <T> getJSModule(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
    jsCalls += listOf(method.name) + args.orEmpty()
    null
  })
}

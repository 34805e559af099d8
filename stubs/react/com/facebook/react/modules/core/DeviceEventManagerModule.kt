/* Stand-in for React Native's device event emitter, the JS module that events are emitted through. */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}

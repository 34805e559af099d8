/*
 * The app's Application: its React Native host hands the app's packages, RadioPackage among them,
 * to each React instance.
 */
package fr.meltatro.mobile

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import fr.meltatro.mobile.radio.RadioPackage

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(RadioPackage())
  }
}

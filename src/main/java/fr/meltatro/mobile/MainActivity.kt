/*
 * Hosts the React Native UI as the app's activity: it applies the app theme before creation, wraps
 * the default React delegate in the Expo delegate wrapper, and changes back-button handling on
 * older Android versions.
 */
package fr.meltatro.mobile

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  /**
   * Applique AppTheme en premier, puis appelle super.onCreate(null) :
   * aucune Bundle sauvegardée n'est restaurée.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme)
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The default delegate is subclassed anonymously and passed into the Expo wrapper;
    // fabricEnabled decides whether the New Architecture renderer is used for the "main"
    // component.
    return ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }

  /**
   * Jusqu'à Android 11, le retour envoie l'application en arrière-plan au lieu
   * de la fermer. Les versions récentes conservent le comportement standard.
   */
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // moveTaskToBack(false) only moves the task when this activity is its root; when it returns
      // false the default back handling runs, so the press is never ignored.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      // Returning here keeps the default handler from also finishing the activity after a
      // successful move.
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}

/*
 * Launches MainActivity through Launcher under Robolectric and checks the app's wiring and back
 * handling. A launch should apply AppTheme and start one React instance whose MeshRadioService
 * module is a RadioModule that holds that instance as its owner. Back should finish the activity
 * on the default SDK, but on Android 11 it should move a root task to the back.
 */
package fr.meltatro.mobile

import android.os.Build
import fr.meltatro.mobile.radio.RadioModule
import launcher.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val launcher = Launcher()

  @Test
  fun launchStartsReactWithTheRadioModule() {
    launcher.launch()
    assertEquals(R.style.AppTheme, shadowOf(launcher.activity).callGetThemeResId())
    val context = launcher.host.currentReactContext!!
    assertTrue(context.getNativeModule("MeshRadioService") is RadioModule)
    assertSame(context, RadioModule.owner?.get())
  }

  @Test
  fun backFinishesOnNewAndroid() {
    launcher.launch()
    launcher.run("back")
    assertTrue(launcher.activity.isFinishing)
    assertFalse(shadowOf(launcher.activity).isTaskMovedToBack)
  }

  @Test
  fun backMovesTheTaskToBackUpToAndroid11OrElseDoesTheDefault() {
    val sdk = Build.VERSION.SDK_INT
    // SDK_INT is a static field shared by every test in the JVM, so the finally block puts the old
    // value back.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      launcher.launch()
      launcher.run("back")
      assertTrue(shadowOf(launcher.activity).isTaskMovedToBack)
      assertFalse(launcher.activity.isFinishing)

      launcher.launch()
      // An activity that is not its task's root should get the default back handling, which
      // finishes it.
      shadowOf(launcher.activity).setIsTaskRoot(false)
      launcher.run("back")
      assertFalse(shadowOf(launcher.activity).isTaskMovedToBack)
      assertTrue(launcher.activity.isFinishing)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }
}

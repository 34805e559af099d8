/*
 * Drives RadioModule through Launcher the way JS calls would, on a freshly launched app for each
 * test, and checks what Android shows. That covers the foreground service with ongoing
 * notification 4201 and its wake lock, the MeshRadioTick events, message notification 4202 with a
 * sound chosen per channel, reminders that repost it, and a React teardown that stops all of it.
 */
package fr.meltatro.mobile.radio

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import fr.meltatro.mobile.MainActivity
import fr.meltatro.mobile.R
import launcher.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class RadioModuleTest {
  private val launcher = Launcher()
  private val app = RuntimeEnvironment.getApplication()
  private val notifications = app.getSystemService(NotificationManager::class.java)!!

  /**
   * Null when no active notification has this id.
   */
  private fun shown(id: Int) = notifications.activeNotifications.find { it.id == id }?.notification
  /**
   * Counts MeshRadioTick events with no data sent to JS on the launch context, counted from launch
   * on.
   */
  private fun ticks() = launcher.context.jsCalls.count { it == listOf("emit", "MeshRadioTick", null) }
  /**
   * On Android 8 and later a notification's sound lives on its channel, so the channel is looked
   * up.
   */
  private fun sound(notification: Notification?) = notifications.getNotificationChannel(notification!!.channelId).sound
  private fun raw(name: String) = Uri.parse("android.resource://fr.meltatro.mobile/raw/$name")

  @Before
  fun launch() {
    launcher.launch()
  }

  @Test
  fun radioLinkRunsInTheForegroundUntilStopped() {
    assertTrue("resolved true" in launcher.run("MeshRadioService.start"))
    val service = shadowOf(launcher.services.values.single().get())
    assertEquals(4201, service.lastForegroundNotificationId)
    val notification = shown(4201)!!
    assertEquals("mesh_radio_connection", notification.channelId)
    assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    assertNull(sound(notification))
    assertTrue("resolved true" in launcher.run("MeshRadioService.isRunning"))
    val lock = ShadowPowerManager.getLatestWakeLock()
    assertTrue(lock.isHeld)
    // The count runs from launch, so 3 includes any tick emitted while start settled as well as
    // the two simulated seconds.
    launcher.run("wait 2")
    assertEquals(3, ticks())

    launcher.run("MeshRadioService.stop")
    assertTrue("resolved false" in launcher.run("MeshRadioService.isRunning"))
    assertNull(shown(4201))
    assertFalse(lock.isHeld)
    launcher.run("wait 2")
    assertEquals(3, ticks())
  }

  @Test
  fun teardownStopsRemindersAndThenTheService() {
    launcher.run("MeshRadioService.start")
    launcher.run("MeshRadioService.setReminders 2 balise true true")
    // clear invalidates each module. The module must drop its owner at once, while the service
    // keeps running until the next simulated second.
    launcher.run("clear")
    assertNull(RadioModule.owner)
    assertTrue(RadioService.running)
    launcher.run("wait 1")
    assertFalse(RadioService.running)
    assertNull(shown(4201))
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    // Six more seconds bring no message notification, so the teardown also cancelled the
    // reminders.
    launcher.run("wait 6")
    assertNull(shown(4202))
  }

  @Test
  fun messageNotificationPlaysItsToneOrNone() {
    launcher.run("MeshRadioService.notifyMessage balise true")
    val message = shown(4202)!!
    assertEquals("mesh_message_v1_balise", message.channelId)
    assertEquals("Mesh2Connect", message.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(raw("balise"), sound(message))
    // The sound URI is built from the raw resource's name, so that name must resolve to the same
    // id.
    assertEquals(R.raw.balise, app.resources.getIdentifier("balise", "raw", app.packageName))
    assertTrue(app.resources.openRawResource(R.raw.balise).read() >= 0)
    message.contentIntent.send()
    assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

    launcher.run("MeshRadioService.notifyMessage balise false")
    assertEquals("mesh_message_v1_silent", shown(4202)!!.channelId)
    assertNull(sound(shown(4202)))

    // An unknown tone name falls back to the cristal channel and sound.
    launcher.run("MeshRadioService.notifyMessage foo true")
    assertEquals("mesh_message_v1_cristal", shown(4202)!!.channelId)
    assertEquals(raw("cristal"), sound(shown(4202)))
  }

  @Test
  fun remindersRepeatUntilMutedOrCleared() {
    launcher.run("MeshRadioService.setReminders 2 balise true true")
    launcher.run("wait 2")
    // Setting the same reminder again two seconds in leaves nothing shown, yet one more second
    // posts the first reminder.
    launcher.run("MeshRadioService.setReminders 2 balise true true")
    assertNull(shown(4202))
    launcher.run("wait 1")
    val first = shown(4202)
    assertEquals("mesh_message_v1_balise", first!!.channelId)
    launcher.run("wait 3")
    assertNotSame(first, shown(4202))

    // With the third argument false, the shown reminder stays for six seconds, neither reposted
    // nor removed, and an interval of 0 then removes it.
    launcher.run("MeshRadioService.setReminders 2 balise false true")
    val kept = shown(4202)
    launcher.run("wait 6")
    assertSame(kept, shown(4202))

    launcher.run("MeshRadioService.setReminders 0 balise false true")
    assertNull(shown(4202))
  }

  @Test
  fun listenerCallsAreAccepted() {
    // React Native's NativeEventEmitter calls addListener and removeListeners on the module, so
    // both must exist as ReactMethods taking these arguments.
    assertFalse(launcher.run("MeshRadioService.addListener MeshRadioTick").any { it.startsWith("error") })
    assertFalse(launcher.run("MeshRadioService.removeListeners 1").any { it.startsWith("error") })
  }
}

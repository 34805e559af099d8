/*
 * Exposes a native module to JavaScript that starts, stops and queries RadioService and posts
 * message notifications under one fixed id. setReminders changes the reminder state on a
 * main-looper handler, which also runs the reminder runnable every 3 seconds while reminders are
 * active. The companion owner holds a weak reference to the current React context so RadioService
 * can reach the JS engine; it is set on construction and cleared in invalidate.
 */
package fr.meltatro.mobile.radio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import fr.meltatro.mobile.R
import java.lang.ref.WeakReference

class RadioModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  companion object {
    /**
     * Read by RadioService on every tick; the weak reference keeps the service from holding a
     * torn-down context alive.
     */
    var owner: WeakReference<ReactApplicationContext>? = null
  }
  private val reminders = Handler(Looper.getMainLooper())
  private var repeating = false
  /**
   * Last applied setReminders arguments; an identical repeat call leaves the running schedule
   * untouched.
   */
  private var reminderSignature = ""
  private var reminderTone = "cristal"
  private val reminder = object : Runnable {
    override fun run() {
      // The runnable reposts itself only after a successful post, so a throwing notification or a
      // gone React instance ends the repetition.
      if (repeating && context.hasActiveReactInstance()) {
        try {
          postMessage(reminderTone, true)
        } catch (_: Exception) {
          repeating = false
          return
        }
        reminders.postDelayed(this, 3000)
      }
    }
  }
  init { owner = WeakReference(context) }
  override fun getName() = "MeshRadioService"
  @ReactMethod fun start(promise: Promise) {
    try {
      val intent = Intent(context, RadioService::class.java)
      // On API 26+ startForegroundService requires the service to call startForeground, which
      // RadioService does in onCreate; the promise resolves once the request is sent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
      promise.resolve(true)
    } catch (error: Exception) {
      promise.reject("RADIO_SERVICE", error)
    }
  }
  /**
   * Reads the flag RadioService sets in onCreate and clears in onDestroy.
   */
  @ReactMethod fun isRunning(promise: Promise) = promise.resolve(RadioService.running)
  @ReactMethod fun stop() { context.stopService(Intent(context, RadioService::class.java)) }
  @ReactMethod fun setReminders(count: Double, tone: String, audible: Boolean, enabled: Boolean, promise: Promise) {
    // Changes run on the same main-looper thread as the reminder runnable, so its state never
    // changes mid-run.
    reminders.post {
      val nextSignature = "$count:$tone:$audible:$enabled"
      if (nextSignature != reminderSignature) {
        reminderSignature = nextSignature
        // Any queued reminder is dropped before rescheduling, so at most one stays pending.
        reminders.removeCallbacks(reminder)
        // Example: (2.0, "balise", true, true) repeats the balise tone; the same call with audible
        // false stops repeats but keeps notification 4202 shown, while count 0.0 also cancels it.
        repeating = count > 0.0 && audible && enabled
        reminderTone = tone
        if (count <= 0.0) context.getSystemService(NotificationManager::class.java).cancel(4202)
        if (repeating) reminders.postDelayed(reminder, 3000)
      }
      promise.resolve(true)
    }
  }

  @ReactMethod fun notifyMessage(tone: String, audible: Boolean, promise: Promise) {
    try {
      postMessage(tone, audible)
      promise.resolve(true)
    } catch (error: Exception) {
      promise.reject("RADIO_NOTIFICATION", error)
    }
  }

  private fun postMessage(tone: String, audible: Boolean) {
    val manager = context.getSystemService(NotificationManager::class.java)
    // Unknown tones fall back to cristal, so "foo" plays cristal.
    val sound = if (tone in listOf("cristal", "balise", "signal")) tone else "cristal"
    // Each sound and the silent case get their own channel, because on API 26+ the sound belongs
    // to the channel; audible balise uses mesh_message_v1_balise.
    val channelId = "mesh_message_v1_" + if (audible) sound else "silent"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(channelId, "Messages MeltaTro - " + if (audible) sound else "silencieux", NotificationManager.IMPORTANCE_HIGH)
      channel.setSound(if (audible) Uri.parse("android.resource://${context.packageName}/raw/$sound") else null, android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION).build())
      channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
      manager.createNotificationChannel(channel)
    }
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId) else @Suppress("DEPRECATION") Notification.Builder(context)
    builder.setSmallIcon(R.drawable.mesh_notification).setContentTitle("Mesh2Connect").setContentText("Nouveau message radio recu").setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true).setContentIntent(openApp(context))
    // Below API 26 the sound is set on the notification itself.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && audible) builder.setSound(Uri.parse("android.resource://${context.packageName}/raw/$sound"))
    // Reusing id 4202 replaces the previous message notification instead of stacking another.
    manager.notify(4202, builder.build())
  }
  /**
   * No-op listener methods that let JavaScript build an event emitter for this module.
   */
  @ReactMethod fun addListener(name: String) = Unit
  @ReactMethod fun removeListeners(count: Double) = Unit
  override fun invalidate() {
    repeating = false
    reminders.removeCallbacksAndMessages(null)
    // With owner cleared, RadioService's next tick stops the service.
    owner = null
    super.invalidate()
  }
}

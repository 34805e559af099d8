/*
 * Foreground service that keeps the JS engine ticking while the radio link is held: on creation it
 * shows an ongoing notification with id 4201, creates a partial wake lock and starts a
 * once-per-second loop that emits MeshRadioTick through the context in RadioModule.owner. The loop
 * stops the service once that context is missing or inactive, and onDestroy cancels the loop,
 * releases the lock and removes the notification.
 */
package fr.meltatro.mobile.radio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import com.facebook.react.modules.core.DeviceEventManagerModule
import fr.meltatro.mobile.MainActivity
import fr.meltatro.mobile.R

// Intent ouvrant l'application au toucher d'une notification.
fun openApp(context: Context): PendingIntent {
  // SINGLE_TOP reuses MainActivity when already on top; request code 0 with FLAG_UPDATE_CURRENT
  // makes all callers share one PendingIntent.
  val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
  return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

class RadioService : Service() {
  companion object {
    /**
     * Volatile because RadioModule.isRunning may read it from another thread.
     */
    @Volatile var running = false
  }
  private val handler = Handler(Looper.getMainLooper())
  private var wakeLock: PowerManager.WakeLock? = null
  private val tick = object : Runnable {
    override fun run() {
      val reactContext = RadioModule.owner?.get()
      if (reactContext == null || !reactContext.hasActiveReactInstance()) {
        // Sans moteur React actif, le service s'arrête.
        stopSelf()
        return
      }
      // The 10-minute timeout is 600000 ms, so the lock lapses by itself if ticks stop, and is
      // re-acquired roughly every 600 ticks.
      if (wakeLock?.isHeld != true) wakeLock?.acquire(10 * 60 * 1000L)
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("MeshRadioTick", null)
      handler.postDelayed(this, 1000)
    }
  }

  override fun onCreate() {
    super.onCreate()
    running = true
    val manager = getSystemService(NotificationManager::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel("mesh_radio_connection", "Connexion radio", NotificationManager.IMPORTANCE_LOW)
      // A null sound keeps the persistent connection notification silent.
      channel.setSound(null, null)
      manager.createNotificationChannel(channel)
    }
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, "mesh_radio_connection") else @Suppress("DEPRECATION") Notification.Builder(this)
    val notification = builder.setSmallIcon(R.drawable.mesh_notification)
      .setContentTitle("MeltaTro - ecoute radio")
      .setContentText("Connexion Bluetooth maintenue. Ouvrir pour deconnecter.")
      .setOngoing(true)
      .setContentIntent(openApp(this))
      .build()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(4201, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
    } else {
      startForeground(4201, notification)
    }
    val power = getSystemService(POWER_SERVICE) as PowerManager
    wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MeltaTro:Radio")
    // The first tick runs once the main looper is free after onCreate returns.
    handler.post(tick)
  }

  /**
   * START_STICKY asks the system to recreate a killed service; its first tick then stops it if no
   * React context is active.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
  override fun onBind(intent: Intent?): IBinder? = null
  override fun onDestroy() {
    running = false
    // Removes the pending tick so it cannot run after destruction.
    handler.removeCallbacksAndMessages(null)
    if (wakeLock?.isHeld == true) wakeLock?.release()
    wakeLock = null
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }
}

/*
 * Stand-in for Android's launcher and service manager and for the app's JS, which the project
 * doesn't hold. Under Robolectric it launches MainActivity as Android does, then takes standard
 * input a line at a time: a call that JS makes on a native module ("MeshRadioService.start"), or a
 * host line (wait N, back, clear). After each line it prints what came of it.
 */
package launcher

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import fr.meltatro.mobile.MainActivity
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class Launcher {
  private val app get() = RuntimeEnvironment.getApplication()
  private val notifications get() = app.getSystemService(NotificationManager::class.java)!!
  val host get() = (app as ReactApplication).reactNativeHost
  lateinit var activity: MainActivity
  /** The React instance started at launch; it keeps the JS calls made on it after a clear. */
  lateinit var context: ReactApplicationContext
  val services = mutableMapOf<String, ServiceController<Service>>()
  private var calls = 0
  private var shown = mapOf<Int, Notification>()

  fun launch(): List<String> {
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    context = host.currentReactContext!!
    return report(mutableListOf("launched MainActivity"))
  }

  /** Runs one line of input; returns what came of it, a line each. */
  fun run(line: String): List<String> {
    val out = mutableListOf<String>()
    val words = line.trim().split(Regex("\\s+"))
    try {
      when (words[0]) {
        "wait" -> repeat(words.drop(1).single().toInt()) {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
          settle()
        }
        "back" -> activity.onBackPressed()
        "clear" -> host.clear()
        else -> call(words, out)
      }
    } catch (error: Exception) {
      return listOf("error: ${error.message ?: error.cause}")
    }
    settle()
    return report(out)
  }

  /** Calls a module's @ReactMethod as React Native's bridge does, with a Promise last. */
  private fun call(words: List<String>, out: MutableList<String>) {
    val name = words[0].split('.')
    require(name.size == 2) { "no such call: ${words[0]}" }
    val module = checkNotNull(host.currentReactContext) { "no React instance" }.getNativeModule(name[0])
    val method = module?.javaClass?.methods?.find { it.name == name[1] && it.isAnnotationPresent(ReactMethod::class.java) }
    requireNotNull(method) { "no such method: ${words[0]}" }
    val types = method.parameterTypes.filter { it != Promise::class.java }
    require(types.size == words.size - 1) { "${words[0]} takes ${types.size} arguments" }
    val args = types.zip(words.drop(1)).map { (type, word) ->
      when (type) {
        Double::class.java -> word.toDouble()
        Boolean::class.java -> word.toBooleanStrict()
        else -> word
      }
    }
    val promise = object : Promise {
      override fun resolve(value: Any?) { out += "resolved $value" }
      override fun reject(code: String, throwable: Throwable?) { out += "rejected $code $throwable" }
    }
    method.invoke(module, *(if (types.size < method.parameterCount) args + promise else args).toTypedArray())
  }

  /** Runs the main looper and does Android's part for services until nothing is left to do. */
  private fun settle() {
    val shadow = shadowOf(app)
    do {
      shadowOf(Looper.getMainLooper()).idle()
      var changed = false
      generateSequence { shadow.nextStartedService }.forEach { intent ->
        val name = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }.startCommand(0, 1)
        changed = true
      }
      val stopped = generateSequence { shadow.nextStoppedService }.map { it.component!!.className }.toSet()
      services.filter { (name, service) -> name in stopped || shadowOf(service.get()).isStoppedBySelf }.forEach { (name, service) ->
        services.remove(name)
        service.destroy()
        changed = true
      }
    } while (changed)
  }

  private fun report(out: MutableList<String>): List<String> {
    context.jsCalls.drop(calls).forEach { out += "to JS: " + it.joinToString(" ") }
    calls = context.jsCalls.size
    val now = notifications.activeNotifications.associate { it.id to it.notification }
    for ((id, notification) in now) if (shown[id] !== notification) {
      val channel = notification.channelId
      val extras = notification.extras
      out += "notification $id on $channel: ${extras.getString(Notification.EXTRA_TITLE)} / " +
        "${extras.getString(Notification.EXTRA_TEXT)}, sound ${notifications.getNotificationChannel(channel)?.sound}"
    }
    (shown.keys - now.keys).forEach { out += "notification $it removed" }
    shown = now
    val state = if (activity.isFinishing) "finishing" else if (shadowOf(activity).isTaskMovedToBack) "moved to back" else "shown"
    out += "running: ${services.keys.map { it.substringAfterLast('.') }.ifEmpty { "none" }}; activity $state"
    return out
  }

  @Test
  fun start() {
    launch().forEach(::println)
    generateSequence(::readLine).forEach { line ->
      println("> $line")
      run(line).forEach(::println)
    }
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      val result = JUnitCore().run(Launcher::class.java)
      result.failures.forEach { System.err.println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}

/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

/**
 * The host of the Expo modules over the app's React context: it gives them the context and the
 * current activity, calls their async functions by name, and hands them the activity results
 * that reach the React context.
 */
class AppContext(private val reactApplicationContext: ReactApplicationContext) : ActivityEventListener {
  private val definitions = mutableMapOf<String, ModuleDefinitionData>()

  val reactContext: Context?
    get() = reactApplicationContext

  val currentActivity: Activity?
    get() = reactApplicationContext.currentActivity

  init {
    reactApplicationContext.addActivityEventListener(this)
  }

  fun registerModule(module: Module) {
    module.appContext = this
    val definition = module.definition()
    definitions[definition.name] = definition
  }

  /**
   * Rejects the promise, with the exception's class name as the code, when the function throws.
   */
  fun callFunction(moduleName: String, functionName: String, args: List<Any?>, promise: Promise) {
    val function = definitions[moduleName]?.asyncFunctions?.get(functionName)
      ?: throw IllegalArgumentException("No function $moduleName.$functionName")
    try {
      function(args, promise)
    } catch (e: Exception) {
      promise.reject(e.javaClass.simpleName, e.message, e)
    }
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    val payload = OnActivityResultPayload(requestCode, resultCode, data)
    definitions.values.forEach { definition ->
      definition.activityResultHandlers.forEach { it(activity, payload) }
    }
  }

  override fun onNewIntent(intent: Intent?) {}
}

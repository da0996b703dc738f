/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin.modules

import android.app.Activity
import com.google.gson.Gson
import expo.modules.kotlin.Promise
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.records.Record

class ModuleDefinitionData(
  val name: String,
  val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>,
  val activityResultHandlers: List<(Activity, OnActivityResultPayload) -> Unit>
)

class ModuleDefinitionBuilder {
  private var name = ""
  @PublishedApi
  internal val asyncFunctions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()
  private val activityResultHandlers = mutableListOf<(Activity, OnActivityResultPayload) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  /**
   * A function that JavaScript calls with one argument and a promise; a JavaScript object (a Map)
   * becomes the Record that the body takes.
   */
  inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise -> body(convertArgument(args[0], P0::class.java), promise) }
  }

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
    activityResultHandlers.add(body)
  }

  fun build() = ModuleDefinitionData(name, asyncFunctions, activityResultHandlers)

  @PublishedApi
  internal fun <T> convertArgument(argument: Any?, type: Class<T>): T {
    if (argument is Map<*, *> && Record::class.java.isAssignableFrom(type)) {
      val gson = Gson()
      return gson.fromJson(gson.toJsonTree(argument), type)
    }
    return type.cast(argument)
  }
}

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

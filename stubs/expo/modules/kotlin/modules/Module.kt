/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/**
 * An Expo module: its definition names it and lists its functions and event handlers.
 */
abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

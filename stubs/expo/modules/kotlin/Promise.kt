/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin

/**
 * The JavaScript promise of an async function.
 */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

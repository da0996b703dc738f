/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin.exception

/**
 * What a module throws when the host has lost what it needs.
 */
object Exceptions {
  class ReactContextLost : Exception("The React context has been lost")

  class MissingActivity : Exception("The current activity is no longer available")
}

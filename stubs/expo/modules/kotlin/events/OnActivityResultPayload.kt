/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin.events

import android.content.Intent

/**
 * An activity result that reached the host.
 */
data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

/*
 * Starts a browser sign-in from JavaScript and returns its result through a promise. startAsync
 * keeps the promise in pendingPromise and starts MitIDLoginActivity for a result. OnActivityResult
 * picks out that result by REQUEST_CODE, resolves the kept promise with the returned URI as a
 * string, or with null when no URI came back, and then clears it. Only one promise is kept, so a
 * second call replaces the first.
 */
package expo.modules.mitidlogin

import android.app.Activity
import android.content.Context
import android.util.Log
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class MitIDLoginExpoModule : Module() {

  private var pendingPromise: Promise? = null

  private val context: Context
    get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

  private val currentActivity: Activity
    get() = appContext.currentActivity ?: throw Exceptions.MissingActivity()

  override fun definition() = ModuleDefinition {
    Name("MitIDLoginExpo")

    AsyncFunction("startAsync") { params: StartParams, promise: Promise ->
      pendingPromise = promise
      currentActivity.startActivityForResult(
        MitIDLoginActivity.createStartIntent(context, params),
        REQUEST_CODE
      )
    }

    OnActivityResult { _, payload ->
      Log.v(TAG, "MitIDLoginExpoModule.OnActivityResult: requestCode=${payload.requestCode}")
      
      // Results with other request codes are ignored, and pendingPromise stays set.
      if (payload.requestCode != REQUEST_CODE) {
        Log.v(TAG, "MitIDLoginExpoModule.OnActivityResult: payload.requestCode != REQUEST_CODE")
        return@OnActivityResult
      }

      Log.v(TAG, "MitIDLoginExpoModule.OnActivityResult: payload.data=${payload.data?.data}")
      
      // The result code is not read, so a cancelled flow resolves with null instead of rejecting.
      if (payload.data?.data == null) {
        Log.v(TAG, "MitIDLoginExpoModule.OnActivityResult: pendingPromise?.resolve(null)")
        pendingPromise?.resolve(null)
        pendingPromise = null
      } else {
        Log.v(TAG, "MitIDLoginExpoModule.OnActivityResult: pendingPromise?.resolve(payload.data?.data.toString())")
        pendingPromise?.resolve(payload.data?.data.toString())
        pendingPromise = null
      }
    }
  }
}

private const val REQUEST_CODE = 20
private const val TAG = "MitIDLoginExpoModule"

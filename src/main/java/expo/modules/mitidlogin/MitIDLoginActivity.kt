package expo.modules.mitidlogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Activity that contains custom tabs to authorize with
 */
class MitIDLoginActivity : Activity() {

    /**
     * Empty until onCreate fills it; onSaveInstanceState treats an empty url as authorization not
     * yet started.
     */
    private var authorizeUrl: String = ""
    private var redirectUri: String = ""
    /**
     * Becomes true at the first onResume (createStartIntent has opened the tab by then) or by
     * restoring saved state. When it is true and the intent has no data, onResume finishes with
     * RESULT_CANCELED.
     */
    private var authorizationStarted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // We are not recreating already running instance, so extract authorizeUrl from extras
            // and set authorizationStarted = false.
            authorizeUrl = intent.getStringExtra(KEY_AUTHORIZE_URL) as String
            // getStringExtra gives null for a missing extra and this cast would then throw;
            // createStartIntent always puts both extras.
            redirectUri = intent.getStringExtra(KEY_REDIRECT_URI) as String
            authorizationStarted = false
        } else {
            // Restore the saved authorizeUrl and authorizationStarted if Activity was recreated by
            // the OS.
            authorizeUrl = savedInstanceState.getString(KEY_AUTHORIZE_URL) as String
            redirectUri = savedInstanceState.getString(KEY_REDIRECT_URI) as String
            authorizationStarted = savedInstanceState.getBoolean(KEY_AUTHORIZATION_STARTED, false)
        }

    }

    /**
     * The redirect arrives here when this activity is already running. Its Uri goes back unchanged
     * as the result data the module reads.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            // Activity is created or was already running with our custom scheme Intent, meaning we
            // have a result to report back, so let's set it as Activity result...
            val result = Intent().also {
                it.data = intent.data
            }
            setResult(Activity.RESULT_OK, result)
            // ... and close ourselves.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        if (authorizationStarted && intent.data == null) {
            // We were already given url to authorize with and we did that step.
            // But intent.data is null.
            // This means that user closed authorization dialog, or we are running on Chrome which
            // may close authorization tab instead of redirecting to redirect_uri.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        authorizationStarted = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saving the current state. If we are assigned a (non-empty) url, lets save a flag
        // that indicates authorization explicitly started.
        // This is to make sure we don't cancel authorization when user returns from the authorization
        // page in browser.
        super.onSaveInstanceState(outState)
        outState.putString(KEY_AUTHORIZE_URL, authorizeUrl)
        outState.putString(KEY_REDIRECT_URI, redirectUri)
        // The flag is written only for a non-empty url, so a restore without it reads false
        // through the default in onCreate.
        if (authorizeUrl != "") {
            outState.putBoolean(KEY_AUTHORIZATION_STARTED, true)
        }
    }

    companion object {
        /**
         * Opens the custom tab immediately as a side effect, then returns the intent the caller
         * must start for result.
         */
        fun createStartIntent(context: Context, params: StartParams): Intent {
            val intent = Intent(context, MitIDLoginActivity::class.java).apply {
                putExtra(KEY_AUTHORIZE_URL, params.authorizeUrl)
                putExtra(KEY_REDIRECT_URI, params.redirectUri)
            }

            val uri = Uri.parse(params.authorizeUrl)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)

            val customTabsIntent = CustomTabsIntent.Builder().build()
            // These flags go only on the tab intent, not on the returned activity intent. The tab
            // is launched from the React context, which is no activity, so it needs a task of its own.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            customTabsIntent.launchUrl(context, uri)

            return intent
        }
    }
}

private const val TAG = "MitIDLoginActivity"
private const val KEY_AUTHORIZE_URL = "authorizeUrl"
private const val KEY_REDIRECT_URI = "redirectUri"
private const val KEY_AUTHORIZATION_STARTED = "authorizationStarted"

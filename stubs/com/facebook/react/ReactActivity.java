/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * The activity that shows the React app: it becomes the current activity when it resumes and
 * passes its activity results and new intents on to the React context.
 */
public abstract class ReactActivity extends FragmentActivity {

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getReactInstanceManager().onNewIntent(intent);
    }
}

/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Holds the React context, with the native modules of every package, and tells it of the React
 * activity's life and results.
 */
public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(applicationContext);
        for (ReactPackage reactPackage : packages) {
            reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }
}

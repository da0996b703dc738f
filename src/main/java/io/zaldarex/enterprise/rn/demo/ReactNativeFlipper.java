/*
 * Provides a static initialization hook that takes a context and a React instance manager, with an
 * empty body.
 */
package io.zaldarex.enterprise.rn.demo;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {}
}

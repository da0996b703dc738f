/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Creates the app's React instance, once, from the packages that the app lists.
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}

/*
 * Application that owns one ReactNativeHost registering the SDCLink and BiometricManager packages.
 * It hands that host to React Native through getReactNativeHost.
 */
package io.zaldarex.enterprise.rn.demo;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import dk.norritra.android.SDCLinkReactPackage;
import dk.norritra.android.bio.BiometricManagerReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * The host is created with the application and kept for its lifetime; getPackages builds a new
     * package list on each call.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new SDCLinkReactPackage(), new BiometricManagerReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate; it gets the instance manager of the same host that
        // getReactNativeHost returns.
        ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    }
}

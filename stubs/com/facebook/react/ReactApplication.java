/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react;

/**
 * An application that hosts React Native.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

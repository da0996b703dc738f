/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react.bridge;

/**
 * A JavaScript object handed to a module method.
 */
public interface ReadableMap {
    /**
     * Returns null for a missing key.
     */
    String getString(String name);
}

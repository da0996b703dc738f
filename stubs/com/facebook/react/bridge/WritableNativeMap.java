/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that a module fills to resolve a promise with a JavaScript object; the bridge also hands
 * JavaScript's objects to module methods as one.
 */
public class WritableNativeMap implements ReadableMap {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String getString(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

/*
 * Stand-in for React Native's Android bridge, which needs native code and a JavaScript engine
 * that a JVM lacks: only the members that this project calls, in the real package.
 */
package com.facebook.react.uimanager;

/**
 * Makes native views for JavaScript components; the project's packages supply none.
 */
public abstract class ViewManager {
}

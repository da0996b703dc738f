/*
 * Hosts React Native with ReactActivity's default behaviour and adds nothing.
 */
package io.zaldarex.enterprise.rn.demo;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}

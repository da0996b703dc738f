/*
 * Records how a module settled a call, for either React Native or Expo, and lets a test wait for
 * that with await. A latch with a count of one marks the settle; value holds a resolution, while
 * code and error hold a rejection.
 */
package io.zaldarex.enterprise.rn.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The JavaScript side of a call: a React Native and Expo promise that keeps how it settled.
 */
public class RecordingPromise implements Promise, expo.modules.kotlin.Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    /**
     * The fields are volatile because some modules settle the promise from another thread than the
     * test's.
     */
    public volatile Object value;
    public volatile String code;
    public volatile Throwable error;

    @Override
    public void resolve(Object value) {
        this.value = value;
        settled.countDown();
    }

    /**
     * This one three-argument reject serves both interfaces, because Expo's reject has the same
     * signature.
     */
    @Override
    public void reject(String code, String message, Throwable throwable) {
        this.code = code;
        // A rejection without a throwable still gets an error built from its message, so a
        // non-null error marks a rejection, which toString relies on.
        this.error = throwable != null ? throwable : new Exception(message);
        settled.countDown();
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, null, throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, null, throwable);
    }

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    /**
     * Runs the main looper until the promise settles (some modules settle it from another thread).
     */
    public RecordingPromise await() throws InterruptedException {
        // Runs at most 500 rounds of idling the main looper and waiting 10 ms, about five seconds
        // in all. Idling first runs callbacks that a module posted to the main thread.
        for (int i = 0; i < 500 && !isSettled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            settled.await(10, TimeUnit.MILLISECONDS);
        }
        if (!isSettled()) {
            throw new AssertionError("The promise did not settle");
        }
        return this;
    }

    @Override
    public String toString() {
        return error == null ? "resolved " + value : "rejected " + code + ": " + error;
    }
}

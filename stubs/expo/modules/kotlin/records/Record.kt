/*
 * Stand-in for Expo modules core, which runs inside the Expo and React Native host: only the
 * members that this project calls, in the real package.
 */
package expo.modules.kotlin.records

/**
 * A class that a JavaScript object passed to a function becomes, field by field.
 */
interface Record

/**
 * Marks a field of a Record that is read from the JavaScript object's key of the same name.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Field

/*
 * Holds the sign-in URL and redirect URI that JavaScript passes to startAsync.
 */
package expo.modules.mitidlogin

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

data class StartParams(
  @Field
  val authorizeUrl: String,
  @Field
  val redirectUri: String
) : Record

/*
 * Holds no fields or state, so every instance is empty and alike.
 */
package dk.norritra.android.signingSDK.requests;

public class GetChallengeRequest {

    public GetChallengeRequest() {

    }
}

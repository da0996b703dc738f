/*
 * Holds the challenge and logon id that Gson reads from the keys Challenge and LogonId. Logon.pack
 * signs the challenge as a Jws payload and copies the logon id into LogonData unchanged.
 */
package dk.norritra.android.signingSDK.responses;

import com.google.gson.annotations.SerializedName;

public class GetChallengeResponse {

    @SerializedName("Challenge")
    private final String challenge;

    @SerializedName("LogonId")
    private final String logonId;

    public GetChallengeResponse(String challenge, String logonId) {
        this.challenge = challenge;
        this.logonId = logonId;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getLogonId() {
        return logonId;
    }
}

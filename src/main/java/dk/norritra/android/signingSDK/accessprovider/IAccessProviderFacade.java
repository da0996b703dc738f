/*
 * Declares the two access-provider operations: fetching a logon challenge, and exchanging signed
 * LogonData plus client parameters for a LogonResponse. Callers supply the full header map, and
 * each call can fail with HTTP, JSON, IO or backend exceptions.
 */
package dk.norritra.android.signingSDK.accessprovider;

import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.logon.LogonData;
import dk.norritra.android.signingSDK.logon.LogonResponse;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;

import java.io.IOException;
import java.util.Map;

public interface IAccessProviderFacade {
    GetChallengeResponse getChallenge(Map<String, String> headers)
        throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException;

    LogonResponse logon(
            Map<String, String> headers,
            LogonData logonData,
            String clientId,
            String scope,
            String country,
            String redirectUrl,
            String challenge,
            String method)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException;
}

/*
 * Sends the two access-provider calls as JSON POSTs through one SdkHttpClient and turns the
 * replies into SDK response objects. Each call posts a request object and lets
 * RestResult.checkReturnCode examine the reply against the endpoint name. It then parses the
 * reply's message string as an AuthorizeResponse. A new Json parser is created per call, so the
 * facade holds no state beyond its client.
 */
package dk.norritra.android.signingSDK.accessprovider;

import dk.norritra.android.signingSDK.Json;
import dk.norritra.android.signingSDK.SdkHttpClient;
import dk.norritra.android.signingSDK.exceptions.SdkBackendErrorException;
import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;
import dk.norritra.android.signingSDK.logon.LogonData;
import dk.norritra.android.signingSDK.logon.LogonResponse;
import dk.norritra.android.signingSDK.requests.GetChallengeRequest;
import dk.norritra.android.signingSDK.requests.LogonRequest;
import dk.norritra.android.signingSDK.responses.AuthorizeResponse;
import dk.norritra.android.signingSDK.responses.GetChallengeResponse;
import dk.norritra.android.signingSDK.responses.RestResult;

import java.io.IOException;
import java.util.Map;

public class AccessProviderFacade implements IAccessProviderFacade {

    final private SdkHttpClient accessProviderClient;

    public AccessProviderFacade(SdkHttpClient accessProviderClient) {
        this.accessProviderClient = accessProviderClient;
    }

    public GetChallengeResponse getChallenge(Map<String, String> headers)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        final String endpoint = "/bio/get_challenge";
        GetChallengeRequest request = new GetChallengeRequest();
        // The caller's header map is passed through as given, so the SDCGUID header is present
        // only if the caller added it.
        RestResult result = accessProviderClient.postJson(endpoint, headers, request, RestResult.class);
        result.checkReturnCode(endpoint);
        Json json = new Json();
        // The challenge is nested: the message parses to an AuthorizeResponse whose decoded client
        // input is itself JSON, parsed a second time as GetChallengeResponse.
        return json.parse(json.parse(result.getMessage(), AuthorizeResponse.class).getClientInputDecoded(), GetChallengeResponse.class);
    }

    public LogonResponse logon(Map<String, String> headers,
                               LogonData logonData,
                               String clientId,
                               String scope,
                               String country,
                               String redirectUrl,
                               String challenge,
                               String method)
            throws SdkHttpException, SdkJsonException, IOException, SdkBackendErrorException {
        final String endpoint = "/bio/logon";
        LogonRequest request = new LogonRequest(logonData, clientId, scope, country, redirectUrl, challenge, method);
        RestResult result = accessProviderClient.postJson(endpoint, headers, request, RestResult.class);
        result.checkReturnCode(endpoint);
        AuthorizeResponse response = new Json().parse(result.getMessage(), AuthorizeResponse.class);
        // Only the authorization code is kept from the reply; the rest of the AuthorizeResponse is
        // dropped.
        return new LogonResponse(response.getAuthorizationCode());
    }
}

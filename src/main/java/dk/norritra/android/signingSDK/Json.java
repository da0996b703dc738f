package dk.norritra.android.signingSDK;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dk.norritra.android.signingSDK.exceptions.SdkJsonException;

/**
 * Writes and reads the JSON of requests, responses and JWS parts with Gson.
 */
public class Json {

    private final Gson gson = new Gson();

    public String create(Object object) {
        return gson.toJson(object);
    }

    public <T> T parse(String json, Class<T> classOfT) throws SdkJsonException {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throw new SdkJsonException("Could not parse JSON as " + classOfT.getSimpleName(), e);
        }
    }
}

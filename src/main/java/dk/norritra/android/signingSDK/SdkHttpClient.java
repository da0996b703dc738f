/*
 * Sends one JSON POST per call to the base URI plus a path and maps the reply into a requested
 * class. postJson serialises the request with Json, opens a fresh HttpURLConnection and writes the
 * body. It then checks the status, parses the body with the same Json, and disconnects on every
 * path out.
 */
package dk.norritra.android.signingSDK;

import dk.norritra.android.signingSDK.exceptions.SdkHttpException;
import dk.norritra.android.signingSDK.exceptions.SdkJsonException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts JSON requests to one backend, whose base URL is put in front of each path.
 */
public class SdkHttpClient {

    private final URI baseUri;

    public SdkHttpClient(URI baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * Sends the request as JSON with the given headers and parses a 2xx body into responseClass;
     * any other status throws SdkHttpException.
     */
    public <T> T postJson(String path, Map<String, String> headers, Object request, Class<T> responseClass)
            throws SdkHttpException, SdkJsonException, IOException {
        Json json = new Json();
        byte[] body = json.create(request).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUri.toString() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Caller headers are applied after Content-Type, so a Content-Type entry in headers
            // replaces the default.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // A 404, for example, throws SdkHttpException(path, 404) without reading the body.
            if (status < 200 || status > 299) {
                throw new SdkHttpException(path, status);
            }
            try (InputStream in = connection.getInputStream()) {
                // A 200 reply with an HTML body fails in Json.parse as SdkJsonException; an empty
                // body makes Gson return null instead.
                return json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), responseClass);
            }
        } finally {
            // The finally block runs after a return, an HTTP error or a parse error.
            connection.disconnect();
        }
    }
}

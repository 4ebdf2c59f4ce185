// Stand-in for the what3words Java wrapper's Android request interceptor and, behind it, the
// what3words API v3 service (neither is used here). It puts the app's package name and signing
// certificate digest on each request as the wrapper does, and answers requests for the API host
// itself from What3WordsGrid instead of sending them: convert-to-coordinates and
// convert-to-3wa, with the API's JSON shapes and error codes. Other hosts go out unchanged.
package com.what3words.javawrapper;

import com.google.gson.Gson;
import com.what3words.javawrapper.response.APIError;
import com.what3words.javawrapper.response.ConvertToCoordinates;
import com.what3words.javawrapper.response.ErrorResponse;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class What3WordsAndroidInterceptor implements Interceptor {

    public static final String API_HOST = "api.what3words.com";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String packageName;
    private final String signature;
    private final Gson gson = new Gson();

    public What3WordsAndroidInterceptor(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (packageName != null) builder.header("X-Android-Package", packageName);
        if (signature != null) builder.header("X-Android-Cert", signature);
        Request request = builder.build();
        if (!API_HOST.equalsIgnoreCase(request.url().host())) {
            return chain.proceed(request);
        }
        return answer(request);
    }

    /** The service's answer, computed from the request. */
    private Response answer(Request request) {
        HttpUrl url = request.url();
        List<String> segments = url.pathSegments();
        String endpoint = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        // Any language value is echoed back unchecked, and no key parameter is looked at. The real
        // service answers with an error for a missing or invalid key and for an unsupported
        // language.
        String language = url.queryParameter("language") != null ? url.queryParameter("language") : "en";
        if ("convert-to-coordinates".equals(endpoint)) {
            String words = url.queryParameter("words");
            if (words == null || words.isEmpty()) {
                return error(request, "MissingWords", "words must be specified");
            }
            long cell = What3WordsGrid.cellOf(words);
            if (cell < 0) {
                return error(request, "BadWords", "words must be a valid 3 word address, such as filled.count.soap");
            }
            String canonical = What3WordsGrid.wordsOf(cell);
            // The country and nearestPlace fields stay null, so Gson leaves them out of the JSON.
            // The real service fills in both.
            return ok(request, gson.toJson(new ConvertToCoordinates(canonical, What3WordsGrid.centre(cell),
                    What3WordsGrid.square(cell), language, "https://w3w.co/" + canonical)));
        }
        if ("convert-to-3wa".equals(endpoint)) {
            String coordinates = url.queryParameter("coordinates");
            String[] parts = coordinates == null ? new String[0] : coordinates.split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                return error(request, "BadCoordinates", "latitude must be >=-90 and <= 90");
            }
            if (parts.length != 2 || lat < -90 || lat > 90) {
                return error(request, "BadCoordinates", "latitude must be >=-90 and <= 90");
            }
            long cell = What3WordsGrid.cellAt(lat, lng);
            String words = What3WordsGrid.wordsOf(cell);
            return ok(request, gson.toJson(new ConvertToCoordinates(words, What3WordsGrid.centre(cell),
                    What3WordsGrid.square(cell), language, "https://w3w.co/" + words)));
        }
        return respond(request, 404, "Not Found",
                gson.toJson(new ErrorResponse(new APIError("NotFound", "unknown endpoint " + endpoint))));
    }

    private Response ok(Request request, String json) {
        return respond(request, 200, "OK", json);
    }

    private Response error(Request request, String code, String message) {
        return respond(request, 400, "Bad Request", gson.toJson(new ErrorResponse(new APIError(code, message))));
    }

    private static Response respond(Request request, int code, String message, String json) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message(message)
                .body(ResponseBody.create(json, JSON))
                .build();
    }
}

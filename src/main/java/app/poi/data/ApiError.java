package app.poi.data;

import org.json.JSONObject;

/**
 * Error answer of the POI server: the message under "error" and, where the server names it, the
 * exception type under "exception" (null when absent).
 */
public final class ApiError {
    public final String message;
    public final String exception;

    public ApiError(String message, String exception) {
        this.message = message;
        this.exception = exception;
    }

    public static ApiError parse(JSONObject json) {
        return new ApiError(json.optString("error", null), json.optString("exception", null));
    }
}

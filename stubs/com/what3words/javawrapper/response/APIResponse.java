// Stand-in for com.what3words.javawrapper.response.APIResponse (what3words Java wrapper, not
// served): a Retrofit response together with the error of a failed request.
package com.what3words.javawrapper.response;

import java.util.HashMap;
import java.util.Map;

public class APIResponse<T> {

    /** The error codes the API answers with. */
    public enum What3WordsError {
        BAD_WORDS("BadWords"),
        BAD_COORDINATES("BadCoordinates"),
        BAD_LANGUAGE("BadLanguage"),
        MISSING_WORDS("MissingWords"),
        INVALID_KEY("InvalidKey"),
        NETWORK_ERROR("NetworkError"),
        UNKNOWN_ERROR("UnknownError");

        private static final Map<String, What3WordsError> BY_CODE = new HashMap<>();

        static {
            for (What3WordsError error : values()) BY_CODE.put(error.code, error);
        }

        private final String code;

        What3WordsError(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /** The error for a code, or null when the code is not known. */
        public static What3WordsError get(String code) {
            return BY_CODE.get(code);
        }
    }

    private final retrofit2.Response<T> response;
    private APIError error;

    public APIResponse(retrofit2.Response<T> response) {
        this.response = response;
    }

    public retrofit2.Response<T> getResponse() {
        return response;
    }

    public APIError getError() {
        return error;
    }

    public void setError(APIError error) {
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null && response != null && response.isSuccessful();
    }
}

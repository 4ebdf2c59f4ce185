// Stand-in for the what3words Java wrapper's error body (not served): {"error": {code, message}}.
package com.what3words.javawrapper.response;

public class ErrorResponse {
    private APIError error;

    public ErrorResponse() {
    }

    public ErrorResponse(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}

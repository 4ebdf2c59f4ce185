// Stand-in for the what3words Java wrapper's API error (not served): the code and message of a
// failed request, as the API's error JSON carries them.
package com.what3words.javawrapper.response;

public class APIError {
    private String code;
    private String message;

    public APIError() {
    }

    public APIError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

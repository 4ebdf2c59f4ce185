// Stand-in for the HERE SDK's FTCRRouter (not served): only its error response type is used.
package com.here.android.mpa.ftcr;

public class FTCRRouter {
    public static class ErrorResponse {
    }
}

package app.billing;

import android.util.Base64;

/**
 * Base64 text of byte data, as sent to the server for encrypted credentials and purchase receipts.
 */
public final class ErrorCollector {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

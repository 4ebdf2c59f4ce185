package app.ipc;

import android.os.Handler;
import android.os.Looper;

import callbacks.MessageCallback;

/**
 * Handler bound to an explicit looper, so messages run on that looper's thread.
 */
public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, MessageCallback callback) {
        super(looper, callback);
    }
}

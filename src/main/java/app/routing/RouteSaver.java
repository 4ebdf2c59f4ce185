/*
 * Saves a serialized route on a background thread once serialization finishes, overwriting the
 * file in the app's private files directory. Only one saved route exists at a time.
 */
package app.routing;

import android.content.Context;

import com.here.android.mpa.routing.Route;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a serialized route to the "lastRoute" file in the background.
 */
public final class RouteSaver implements Route.SerializationCallback {

    public final Context context;

    public RouteSaver(final Context context)
    {
        this.context = context;
    }

    @Override
    public void onSerializationComplete(final Route.SerializationResult serializationResult)
    {
        // The write runs on its own thread, so the serialization callback returns without waiting
        // on disk I/O.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(context.getFilesDir(), "lastRoute");
                    // Opening without append truncates any earlier route before the new bytes are
                    // written.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        final byte[] data = serializationResult.data;
                        fileOutputStream.write(data);
                    }
                    finally {
                        // Runs even when the write throws, so the file handle is always released.
                        fileOutputStream.close();
                    }
                }
                catch (final FileNotFoundException e) {
                    e.toString();
                }
                catch (final IOException e) {
                    e.toString();
                }
            }
        });
        t.start();
    }
}

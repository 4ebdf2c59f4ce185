/*
 * Creates plain threads at minimum priority for the pool DiskIconCache builds for icon work.
 */
package iconcache;

import java.util.concurrent.ThreadFactory;

public final class IconThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(final Runnable target) {
        final Thread thread = new Thread(target);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}

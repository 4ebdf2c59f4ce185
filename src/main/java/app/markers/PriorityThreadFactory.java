/*
 * Creates one unstarted thread per task and sets it to normal priority, whatever priority the
 * creating thread has.
 */
package app.markers;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread result = new Thread(r);
        result.setPriority(Thread.NORM_PRIORITY);
        return result;
    }
}

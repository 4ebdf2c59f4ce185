package app.markers;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread t = new Thread(runnable);
        // 5 is Thread.NORM_PRIORITY. It overrides the priority inherited from the creating thread.
        t.setPriority(5);
        return t;
    }
}

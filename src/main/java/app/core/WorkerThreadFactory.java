package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the worker threads of ThreadHelper's pool and keeps them from blocking process exit.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // Names start at worker-1. The atomic counter gives distinct names when threads are
        // created concurrently.
        Thread thread = new Thread(runnable, "worker-" + count.incrementAndGet());
        // Daemon threads do not keep the process alive, so a task still running at exit is cut
        // off.
        thread.setDaemon(true);
        return thread;
    }
}

package app.core;

import android.os.Looper;

import app.network.BaseComponent;

import java.util.concurrent.Executors;

public final class ThreadHelper extends BaseComponent {

    public Object attachment;

    /**
     * Every ThreadHelper built creates its own pool of four threads.
     */
    public ThreadHelper() {
        // Pool fixo de 4 threads; a referência não é guardada
        Executors.newFixedThreadPool(4, new WorkerThreadFactory());
    }

    /**
     * Verifica se está na thread principal.
     */
    public boolean isMainThread() {
        // True only when called on the thread that owns the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}

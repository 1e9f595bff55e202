package app.core;

import app.network.BaseComponent;

/**
 * Singleton que mantém instâncias globais da aplicação.
 * Inicializado uma vez e acessível de qualquer lugar.
 */
public final class AppSingleton extends BaseComponent {
    public static volatile AppSingleton instance;

    public final ThreadHelper threadHelper;

    public AppSingleton() {
        this.threadHelper = new ThreadHelper();
    }

    /**
     * Double-checked locking. The volatile field publishes the fully built instance to other
     * threads, and the lock keeps concurrent first calls from creating two.
     */
    public static AppSingleton getInstance() {
        if (instance == null) {
            synchronized (AppSingleton.class) {
                if (instance == null) {
                    instance = new AppSingleton();
                }
            }
        }
        return instance;
    }
}

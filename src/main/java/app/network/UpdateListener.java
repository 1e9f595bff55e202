package app.network;

/**
 * Told on the main thread when a server reply says "update_required".
 */
public interface UpdateListener {
    /**
     * Runs on the main thread, so implementations may show dialogs directly.
     */
    void onUpdateRequired();
}

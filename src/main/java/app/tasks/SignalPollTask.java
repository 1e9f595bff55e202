/*
 * Runs a polling step that depends on kind, casting owner to the matching type. Kind 9 is a
 * one-shot call. Kind 10 enqueues a pending-signals request and then reposts this same instance on
 * the service's main handler every minute. Any other kind reloads the pending list and reposts
 * every 30 seconds. Because the same object is reposted, removing this instance from the handler
 * ends that loop.
 */
package app.tasks;

import app.network.ApiClient;
import app.network.UpdateListener;
import app.notify.LogoutCallback;

import com.zalbeto.app.service.SignalMonitorService;
import com.zalbeto.app.ui.PendingFragment;

/**
 * One runnable for three owners, chosen by kind: 9 tells the update listener, 10 is the monitor
 * service's poll and 11 the pending screen's auto refresh; 10 and 11 repost themselves.
 */
public final class SignalPollTask implements Runnable {
    /**
     * 60000 ms is one minute. The pending-screen branch uses its own literal of 30000 ms instead
     * of a constant.
     */
    public static final long MONITOR_INTERVAL_MS = 60000L;
    public final Object owner;
    public final int kind;

    public SignalPollTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                ((UpdateListener) owner).onUpdateRequired();
                break;
            case 10: {
                SignalMonitorService service = (SignalMonitorService) owner;
                // The reply is handled asynchronously by a LogoutCallback of kind 0. The repost
                // below does not wait for that reply.
                ApiClient.getInstance(service).api.getPendingSignals("get_pending_signals")
                        .enqueue(new LogoutCallback(service, 0));
                // This is posted before any response arrives, so polls keep their one-minute pace
                // even when requests are slow or fail.
                service.mainHandler.postDelayed(this, MONITOR_INTERVAL_MS);
                break;
            }
            // Every kind other than 9 and 10 lands here, not only 11. For such a kind, owner must
            // be a PendingFragment or the cast throws.
            default: {
                PendingFragment fragment = (PendingFragment) owner;
                fragment.loadPendingSignals(false);
                fragment.refreshHandler.postDelayed(this, 30000L);
                break;
            }
        }
    }
}

package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Marks a continuation whose intercepted wrapper was released; it must never be used again.
 */
public final class ReleasedContinuation implements Continuation<Object> {
   /**
    * It holds no state, so one shared instance can mark every released continuation.
    */
   public static final ReleasedContinuation INSTANCE = new ReleasedContinuation();

   @Override
   public CoroutineContext getContext() {
      // Both members throw, so a late context read or resume fails at once instead of running
      // again.
      throw new IllegalStateException("This continuation is already complete");
   }

   @Override
   public void resumeWith(Object result) {
      throw new IllegalStateException("This continuation is already complete");
   }
}

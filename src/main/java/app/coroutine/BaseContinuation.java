package app.coroutine;

import kotlin.coroutines.Continuation;

/**
 * Base of the continuations in this package: keeps the completion to resume once this one is done.
 */
public abstract class BaseContinuation implements Continuation<Object> {
   /**
    * Resumed after this continuation finishes. Subclasses override releaseIntercepted; this base
    * version does nothing.
    */
   public final Continuation<Object> completion;

   public BaseContinuation(Continuation<Object> completion) {
      this.completion = completion;
   }

   /**
    * Hands the intercepted wrapper back to its interceptor; nothing to do here.
    */
   protected void releaseIntercepted() {
   }
}

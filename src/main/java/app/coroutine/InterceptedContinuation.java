/*
 * Base continuation that keeps its own coroutine context and tracks the interceptor's wrapped copy
 * of itself. When released, it hands that wrapper back to the context's interceptor and then marks
 * itself released.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptedContinuation extends BaseContinuation {
   /**
    * Starts null; releaseIntercepted overwrites it with ReleasedContinuation.INSTANCE.
    */
   public transient Continuation interceptedContinuation;
   public final CoroutineContext context;

   public InterceptedContinuation(Continuation completion, CoroutineContext context) {
      super(completion);
      this.context = context;
   }

   @Override
   public final CoroutineContext getContext() {
      CoroutineContext currentContext = this.context;
      Intrinsics.checkNotNull(currentContext);
      return currentContext;
   }

   @Override
   public final void releaseIntercepted() {
      Continuation intercepted = this.interceptedContinuation;
      // Only a wrapper distinct from this object goes back to the interceptor; null or self needs
      // no release. A context lacking an interceptor makes checkNotNull throw.
      if (intercepted != null && intercepted != this) {
         CoroutineContext currentContext = this.context;
         Intrinsics.checkNotNull(currentContext);
         ContinuationInterceptor interceptor = currentContext.get(ContinuationInterceptor.Key);
         Intrinsics.checkNotNull(interceptor);
         interceptor.releaseInterceptedContinuation(intercepted);

      }

      // Set in every case, so the field stops referencing the released wrapper.
      this.interceptedContinuation = ReleasedContinuation.INSTANCE;
   }
}

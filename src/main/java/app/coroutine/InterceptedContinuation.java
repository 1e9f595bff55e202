package app.coroutine;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import o1.B_2;
import o1.t_2;

/**
 * Continuation whose context is fixed at construction; its intercepted wrapper is cached in
 * interceptedContinuation and swapped for ReleasedContinuation.INSTANCE once released.
 */
public abstract class InterceptedContinuation extends BaseContinuation {
   public transient Z0.c_2 interceptedContinuation;
   public final Z0.h_2 context;

   public InterceptedContinuation(Z0.c_2 completion, Z0.h_2 context) {
      super(completion);
      this.context = context;
   }

   @Override
   public final Z0.h_2 c() {
      Z0.h_2 currentContext = this.context;
      F0.e_2.f(currentContext);
      return currentContext;
   }

   @Override
   public final void releaseIntercepted() {
      Z0.c_2 intercepted = this.interceptedContinuation;
      // Nothing to release when no wrapper was created or the continuation intercepted itself; the
      // field is still reset below.
      if (intercepted != null && intercepted != this) {
         Z0.h_2 currentContext = this.context;
         F0.e_2.f(currentContext);
         Z0.f_2 element = currentContext.r(Z0.d_2.a);
         F0.e_2.f(element);
         Z0.e_2 interceptor = (Z0.e_2)element;
         s1.c_2 dispatched = (s1.c_2)intercepted;

         // busy-wait while the field still holds the s1.d_2.b marker
         while(s1.c_2.h.get(dispatched) == s1.d_2.b) {
         }

         Object state = s1.c_2.h.get(dispatched);
         o1.e_2 cancellable;
         if (state instanceof o1.e_2) {
            cancellable = (o1.e_2)state;
         } else {
            cancellable = null;
         }

         if (cancellable != null) {
            AtomicReferenceFieldUpdater handleUpdater = o1.e_2.h;
            t_2 handle = (t_2)handleUpdater.get(cancellable);
            if (handle != null) {
               // A non-null handle is replaced with B_2.a; a null handle is left as it is.
               handleUpdater.set(cancellable, B_2.a);
            }
         }
      }

      // Set on every path, so a later release sees ReleasedContinuation.INSTANCE instead of the
      // old wrapper.
      this.interceptedContinuation = ReleasedContinuation.INSTANCE;
   }
}

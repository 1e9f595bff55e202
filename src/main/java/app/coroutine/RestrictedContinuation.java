package app.coroutine;

import Z0.i_2;

public abstract class RestrictedContinuation extends BaseContinuation {
   public RestrictedContinuation(Z0.c_2 completion) {
      super(completion);
      // A null completion skips the check; any other completion must already run in i_2.a.
      if (completion != null && completion.c() != i_2.a) {
         throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
      }
   }

   @Override
   public final Z0.h_2 c() {
      return i_2.a;
   }
}

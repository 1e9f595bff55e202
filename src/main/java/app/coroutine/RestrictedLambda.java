/*
 * Restricted continuation that doubles as a function object with fixed arity, rendering itself as
 * a lambda when it has no completion.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class RestrictedLambda extends RestrictedContinuation implements FunctionBase<Object> {
   public final int arity;

   public RestrictedLambda(Continuation completion) {
      super(completion);
      // Arity is 2 for every instance, whatever the subclass.
      this.arity = 2;
   }

   @Override
   public final int getArity() {
      return this.arity;
   }

   @Override
   public final String toString() {
      // With no completion, the reflective lambda rendering is used; otherwise the base
      // continuation string applies.
      if (completion == null) {
         String result = Reflection.renderLambdaToString(this);

         Intrinsics.checkNotNullExpressionValue(result, "renderLambdaToString(this)");
         return result;
      } else {
         return super.toString();
      }
   }
}

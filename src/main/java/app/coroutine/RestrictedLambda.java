package app.coroutine;

import g1.j_2;

public abstract class RestrictedLambda extends RestrictedContinuation implements g1.e_2 {
   public final int arity;

   public RestrictedLambda(Z0.c_2 completion) {
      super(completion);
      // Fixed at 2 for every subclass; b() reports this value.
      this.arity = 2;
   }

   @Override
   public final int b() {
      return this.arity;
   }

   @Override
   public final String toString() {
      // Only a root lambda, with no completion, renders its functional interface; a chained one
      // uses the base toString.
      if (completion == null) {
         j_2.a.getClass();
         String rendered = this.getClass().getGenericInterfaces()[0].toString();
         String result = rendered;
         if (rendered.startsWith("kotlin.jvm.functions.")) {
            // 21 is the length of "kotlin.jvm.functions.", so only the interface name and its type
            // arguments remain.
            result = rendered.substring(21);
         }

         F0.e_2.h(result, "renderLambdaToString(this)");
         return result;
      } else {
         return super.toString();
      }
   }
}

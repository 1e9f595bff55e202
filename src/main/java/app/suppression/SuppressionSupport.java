/*
 * Finds Throwable's public addSuppressed method by reflection once, when the class loads, and
 * exposes it as a static field. The field ends up null when no overload taking exactly one
 * Throwable exists.
 */
package app.suppression;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class SuppressionSupport {
   public static final Method addSuppressedMethod;

   static {
      Method[] methods = Throwable.class.getMethods();
      Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");
      int length = methods.length;
      int index = 0;

      Method found;
      // found is reset to null on each pass, so running past the end leaves null, while a match
      // breaks out with it set.
      while (true) {
         found = null;
         if (index >= length) {
            break;
         }

         Method candidate = methods[index];
         if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
            Class[] parameterTypes = candidate.getParameterTypes();
            Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
            // Any parameter count other than one leaves parameterType null, which never equals
            // Throwable.class, so such overloads are skipped.
            Class parameterType = null;
            if (parameterTypes.length == 1) {
               parameterType = parameterTypes[0];
            }

            if (Intrinsics.areEqual(parameterType, Throwable.class)) {
               found = candidate;
               break;
            }
         }

         ++index;
      }

      addSuppressedMethod = found;

      // getSuppressed is looked up as well; the result is not kept
      for (int i = 0; i < methods.length && !Intrinsics.areEqual(methods[i].getName(), "getSuppressed"); i++) {
      }
   }
}

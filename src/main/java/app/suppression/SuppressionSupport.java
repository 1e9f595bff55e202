package app.suppression;

import F0.e_2;

import java.lang.reflect.Method;

public abstract class SuppressionSupport {
   public static final Method addSuppressedMethod;

   static {
      Method[] methods = Throwable.class.getMethods();
      e_2.h(methods, "throwableMethods");
      int length = methods.length;
      int index = 0;

      Method found;
      while (true) {
         found = null;
         if (index >= length) {
            break;
         }

         Method candidate = methods[index];
         if (e_2.a(candidate.getName(), "addSuppressed")) {
            Class[] parameterTypes = candidate.getParameterTypes();
            e_2.h(parameterTypes, "it.parameterTypes");
            Class parameterType = null;
            // Overloads with any other parameter count count as having no parameter type, so they
            // never match.
            if (parameterTypes.length == 1) {
               parameterType = parameterTypes[0];
            }

            // Only the single-Throwable overload is accepted; the first match ends the scan.
            if (e_2.a(parameterType, Throwable.class)) {
               found = candidate;
               break;
            }
         }

         ++index;
      }

      addSuppressedMethod = found;

      // getSuppressed is looked up as well; the result is not kept
      for (int i = 0; i < methods.length && !e_2.a(methods[i].getName(), "getSuppressed"); i++) {
      }
   }
}

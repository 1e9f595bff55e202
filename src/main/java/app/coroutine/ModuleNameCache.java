package app.coroutine;

import java.lang.reflect.Method;

/**
 * The reflective methods that read a class's module name; all null where the runtime has no modules.
 */
public final class ModuleNameCache {
   public final Method getModuleMethod;
   public final Method getDescriptorMethod;
   public final Method nameMethod;

   /**
    * The methods are stored exactly as given, nulls included, and are never checked or replaced
    * afterwards.
    */
   public ModuleNameCache(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod) {
      this.getModuleMethod = getModuleMethod;
      this.getDescriptorMethod = getDescriptorMethod;
      this.nameMethod = nameMethod;
   }
}

/*
 * Holds a shared placeholder ModuleNameCache built from three nulls, plus a mutable cached slot.
 */
package app.coroutine;


public abstract class CoroutineMarkers {
   public static final ModuleNameCache UNDEFINED = new ModuleNameCache(null, null, null);
   public static ModuleNameCache cachedValue;
}

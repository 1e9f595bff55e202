package app.coroutine;

import D1.j_2;

public abstract class CoroutineMarkers {
   /**
    * Shared sentinel, compared by identity, so it must never be replaced by an equal instance.
    */
   public static final j_2 UNDEFINED = new j_2(null, null, null);
   public static j_2 cachedValue;
}

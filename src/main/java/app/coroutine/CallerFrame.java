/*
 * Exposes the frame that called this one, so frames form a walkable chain.
 */
package app.coroutine;

public interface CallerFrame {
   CallerFrame getCallerFrame();
}

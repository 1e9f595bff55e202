package app.scan;

/**
 * Marks the screen that hosts the tabs; fragments that find it as their activity update its header.
 */
public interface MainScreenListener {
}

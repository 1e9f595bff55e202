package app.text;


/**
 * Declares no members.
 */
public abstract class StringSearchBase {
}

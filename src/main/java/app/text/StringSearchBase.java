package app.text;

import X0.h_2;

/**
 * Declares no members and only fixes h_2 as the supertype for subclasses.
 */
public abstract class StringSearchBase extends h_2 {
}

/*
 * Holds one fixed array of twelve integer attribute identifiers.
 */
package app.styleable;

public abstract class StyleableAttributes {
   public static final int[] attributeIds = new int[]{16842948, 16842987, 16842993, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903661, 2130903964, 2130904020, 2130904031};
}

/*
 * Holds a one-element attribute id array, read at attrIndex 0.
 */
package resources;

public abstract class StyleableAttrs {
    public static int[] attrIds = {16842828};
    public static int attrIndex = 0;
}

package ids;

/** Attribute id arrays and attribute indices. */
public abstract class AttrSets {
    public static int[] firstAttrs = {2130903120, 2130903197, 2130903198};
    public static int[] secondAttrs = {2130903110, 2130903135, 2130903255};
    /**
     * This indexes secondAttrs and selects 2130903135. firstIndex 0 selects firstAttrs[0].
     */
    public static int secondIndex = 1;
    public static int firstIndex = 0;
}

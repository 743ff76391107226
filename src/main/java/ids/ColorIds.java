package ids;

/** Color resource ids; each field is named after its id in hex. */
public abstract class ColorIds {
    /**
     * 0x7f05002d = 2131034112 + 45 = 2131034157.
     */
    public static int id7f05002d = 2131034157;
    public static int id7f050032 = 2131034162;
    public static int id7f050037 = 2131034167;
}

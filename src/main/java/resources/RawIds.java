package resources;

/** Resource ids of type 0x7f0d; each field is named after its id in hex. */
public abstract class RawIds {
    /**
     * 0x7f0d0000 is the base value, 2131558400. The other fields add their low part to it.
     */
    public static int id7f0d0000 = 2131558400;
    public static int id7f0d0001 = 2131558401;
    public static int id7f0d0002 = 2131558402;
    public static int id7f0d0003 = 2131558403;
    public static int id7f0d0004 = 2131558404;
    public static int id7f0d0006 = 2131558406;
}

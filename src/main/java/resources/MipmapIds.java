package resources;

/** Resource ids of type 0x7f0c; each field is named after its id in hex. */
public abstract class MipmapIds {
    /**
     * 0x7f0c0002 = 2131492864 + 2 = 2131492866.
     */
    public static int id7f0c0002 = 2131492866;
    public static int id7f0c0003 = 2131492867;
    public static int id7f0c0006 = 2131492870;
}

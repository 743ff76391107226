package resources;

/** String resource ids; each field is named after its id in hex. */
public abstract class StringIds {
    /**
     * 0x7f0e001d = 2131623936 + 29 = 2131623965.
     */
    public static int id7f0e001d = 2131623965;
}

/*
 * A table of string resource ids kept as mutable public static ints; other code reads them by
 * name, and this class neither computes nor changes them.
 */
package ids;

/** String resource ids; each field is named after its id in hex. */
public abstract class TextIds {
    /**
     * Worked value: 0x7f0e0000 is 2131623936, and adding 0x23 (35) gives 2131623971, so a field
     * added here needs its decimal value worked out the same way.
     */
    public static int id7f0e0023 = 2131623971;
    public static int id7f0e0024 = 2131623972;
    public static int id7f0e0025 = 2131623973;
    public static int id7f0e0026 = 2131623974;
    public static int id7f0e0027 = 2131623975;
    public static int id7f0e0028 = 2131623976;
    public static int id7f0e0029 = 2131623977;
    public static int id7f0e002a = 2131623978;
    public static int id7f0e002c = 2131623980;
    public static int id7f0e002d = 2131623981;
    public static int id7f0e002e = 2131623982;
    public static int id7f0e002f = 2131623983;
    public static int id7f0e0030 = 2131623984;
    public static int id7f0e0031 = 2131623985;
    public static int id7f0e0032 = 2131623986;
    public static int id7f0e0033 = 2131623987;
    public static int id7f0e0034 = 2131623988;
}

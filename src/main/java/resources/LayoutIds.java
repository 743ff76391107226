/*
 * Layout ids are kept as mutable public static ints that other code reads by name. Because they
 * are not final, they are not compile-time constants and cannot serve as switch case labels.
 */
package resources;

/** Layout resource ids; each field is named after its id in hex. */
public abstract class LayoutIds {
    /**
     * Source order is not numeric: this 0x49–0x59 run comes before the 0x1c–0x48 run below, so
     * look fields up by name. Worked value: 0x7f0b0000 is 2131427328, and adding 0x49 (73) gives
     * 2131427401.
     */
    public static int id7f0b0049 = 2131427401;
    public static int id7f0b004e = 2131427406;
    public static int id7f0b004f = 2131427407;
    public static int id7f0b0051 = 2131427409;
    public static int id7f0b0052 = 2131427410;
    public static int id7f0b0054 = 2131427412;
    public static int id7f0b0055 = 2131427413;
    public static int id7f0b0056 = 2131427414;
    public static int id7f0b0058 = 2131427416;
    public static int id7f0b0059 = 2131427417;
    /**
     * Worked value for the lower run: 2131427328 + 0x1c (28) = 2131427356.
     */
    public static int id7f0b001c = 2131427356;
    public static int id7f0b001d = 2131427357;
    public static int id7f0b001e = 2131427358;
    public static int id7f0b0020 = 2131427360;
    public static int id7f0b0022 = 2131427362;
    public static int id7f0b0025 = 2131427365;
    public static int id7f0b0027 = 2131427367;
    public static int id7f0b0029 = 2131427369;
    public static int id7f0b002d = 2131427373;
    public static int id7f0b002e = 2131427374;
    public static int id7f0b002f = 2131427375;
    public static int id7f0b0030 = 2131427376;
    public static int id7f0b0032 = 2131427378;
    public static int id7f0b0033 = 2131427379;
    public static int id7f0b0034 = 2131427380;
    public static int id7f0b0035 = 2131427381;
    public static int id7f0b0036 = 2131427382;
    public static int id7f0b0037 = 2131427383;
    public static int id7f0b0038 = 2131427384;
    public static int id7f0b0039 = 2131427385;
    public static int id7f0b003a = 2131427386;
    public static int id7f0b003b = 2131427387;
    public static int id7f0b0043 = 2131427395;
    public static int id7f0b0045 = 2131427397;
    public static int id7f0b0046 = 2131427398;
    public static int id7f0b0048 = 2131427400;
}

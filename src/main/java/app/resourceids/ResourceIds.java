/*
 * Each field is set to the same number its name carries; for example, id2131231024 holds
 * 2131231024. The class is abstract and declares no constructor or methods, so it only holds these
 * statics.
 */
package app.resourceids;

public abstract class ResourceIds {

    /**
     * The fields are not final, so any code can assign them at run time, after which a field's
     * name and value no longer match.
     */
    public static int id2131231024 = 2131231024;
    public static int id2131231030 = 2131231030;
    public static int id2131230763 = 2131230763;
    public static int id2131230764 = 2131230764;
    public static int id2131230765 = 2131230765;
    public static int id2131230768 = 2131230768;
    public static int id2131230769 = 2131230769;
    public static int id2131230771 = 2131230771;
    public static int id2131230850 = 2131230850;
    public static int id2131230856 = 2131230856;
    public static int id2131230858 = 2131230858;
    public static int id2131230860 = 2131230860;
    public static int id2131230866 = 2131230866;
    public static int id2131230872 = 2131230872;
    public static int id2131230927 = 2131230927;
    public static int id2131230963 = 2131230963;
    public static int id2131230964 = 2131230964;
    public static int id2131230965 = 2131230965;
    public static int id2131230966 = 2131230966;
    public static int id2131230967 = 2131230967;
    public static int id2131230968 = 2131230968;
    public static int id2131230969 = 2131230969;
    public static int id2131230970 = 2131230970;
    public static int id2131230972 = 2131230972;
    public static int id2131230978 = 2131230978;
    public static int id2131230980 = 2131230980;
    public static int id2131230986 = 2131230986;
    public static int id2131230987 = 2131230987;
}

/*
 * View ids are held in public static int fields that other code reads by name; the class computes
 * nothing and holds no other state. Because the fields are not final, they are not compile-time
 * constants, so they cannot serve as switch case labels. Readers also get whatever value is
 * current at run time, and an assignment elsewhere changes the id for every later reader.
 */
package resources;

/** View resource ids; each field is named after its id in hex. */
public abstract class ViewIds {
    /**
     * Worked value: 0x7f080000 is 2131230720, and adding 0x5f (95) gives 2131230815, so a field
     * added here needs its decimal value computed the same way from its name.
     */
    public static int id7f08005f = 2131230815;
    /**
     * Declaration order alternates between runs, so this 0xbd entry sits between 0x5f and 0x60.
     * Source order says nothing about numeric order, and a lookup must go by name.
     */
    public static int id7f0800bd = 2131230909;
    public static int id7f080060 = 2131230816;
    public static int id7f0800c6 = 2131230918;
    public static int id7f080061 = 2131230817;
    public static int id7f0800c8 = 2131230920;
    public static int id7f080062 = 2131230818;
    public static int id7f0800c9 = 2131230921;
    public static int id7f080063 = 2131230819;
    public static int id7f0800ca = 2131230922;
    public static int id7f080065 = 2131230821;
    public static int id7f0800cb = 2131230923;
    public static int id7f080066 = 2131230822;
    public static int id7f0800cc = 2131230924;
    public static int id7f080067 = 2131230823;
    public static int id7f0800cd = 2131230925;
    public static int id7f080068 = 2131230824;
    public static int id7f0800ce = 2131230926;
    public static int id7f080069 = 2131230825;
    public static int id7f0800d2 = 2131230930;
    public static int id7f08006a = 2131230826;
    public static int id7f0800d3 = 2131230931;
    public static int id7f08006b = 2131230827;
    public static int id7f0800e8 = 2131230952;
    public static int id7f08006c = 2131230828;
    public static int id7f0800e9 = 2131230953;
    public static int id7f08006d = 2131230829;
    public static int id7f0800ea = 2131230954;
    public static int id7f08006e = 2131230830;
    public static int id7f0800eb = 2131230955;
    public static int id7f08006f = 2131230831;
    /**
     * From here the alternate slot switches to the 0x125 and 0x139 upward run. For example, 0x125
     * is 293, giving 2131230720 + 293 = 2131231013.
     */
    public static int id7f080125 = 2131231013;
    public static int id7f080070 = 2131230832;
    public static int id7f080139 = 2131231033;
    public static int id7f080071 = 2131230833;
    public static int id7f08013a = 2131231034;
    public static int id7f080074 = 2131230836;
    public static int id7f08013b = 2131231035;
    public static int id7f080075 = 2131230837;
    public static int id7f08013c = 2131231036;
    public static int id7f080077 = 2131230839;
    public static int id7f08013d = 2131231037;
    public static int id7f08007e = 2131230846;
    public static int id7f08013e = 2131231038;
    public static int id7f08007f = 2131230847;
    public static int id7f08013f = 2131231039;
    public static int id7f080080 = 2131230848;
    public static int id7f080140 = 2131231040;
    public static int id7f080089 = 2131230857;
    public static int id7f080141 = 2131231041;
    public static int id7f080099 = 2131230873;
    public static int id7f080142 = 2131231042;
    /**
     * From here to the end, entries come in threes: a low id, one from 0xa3 upward and one from
     * 0x143 upward. This first low id gives 2131230720 + 3 = 2131230723.
     */
    public static int id7f080003 = 2131230723;
    public static int id7f0800a3 = 2131230883;
    public static int id7f080143 = 2131231043;
    public static int id7f080004 = 2131230724;
    public static int id7f0800a4 = 2131230884;
    public static int id7f080144 = 2131231044;
    /**
     * The low run jumps from 0x04 to 0x3f here, and the high run later passes over 0x157 and
     * 0x15c, so an id cannot be reached by stepping from its neighbour.
     */
    public static int id7f08003f = 2131230783;
    public static int id7f0800a5 = 2131230885;
    public static int id7f080145 = 2131231045;
    public static int id7f080047 = 2131230791;
    public static int id7f0800a6 = 2131230886;
    public static int id7f080146 = 2131231046;
    public static int id7f080048 = 2131230792;
    public static int id7f0800a7 = 2131230887;
    public static int id7f080147 = 2131231047;
    public static int id7f080049 = 2131230793;
    public static int id7f0800a8 = 2131230888;
    public static int id7f080148 = 2131231048;
    public static int id7f08004a = 2131230794;
    public static int id7f0800a9 = 2131230889;
    public static int id7f080149 = 2131231049;
    public static int id7f08004b = 2131230795;
    public static int id7f0800aa = 2131230890;
    public static int id7f08014a = 2131231050;
    public static int id7f08004c = 2131230796;
    public static int id7f0800ab = 2131230891;
    public static int id7f08014b = 2131231051;
    public static int id7f08004d = 2131230797;
    public static int id7f0800ac = 2131230892;
    public static int id7f08014c = 2131231052;
    public static int id7f08004e = 2131230798;
    public static int id7f0800ad = 2131230893;
    public static int id7f08014d = 2131231053;
    public static int id7f08004f = 2131230799;
    public static int id7f0800ae = 2131230894;
    public static int id7f08014e = 2131231054;
    public static int id7f080050 = 2131230800;
    public static int id7f0800af = 2131230895;
    public static int id7f08014f = 2131231055;
    public static int id7f080051 = 2131230801;
    public static int id7f0800b0 = 2131230896;
    public static int id7f080150 = 2131231056;
    public static int id7f080052 = 2131230802;
    public static int id7f0800b1 = 2131230897;
    public static int id7f080151 = 2131231057;
    public static int id7f080053 = 2131230803;
    public static int id7f0800b2 = 2131230898;
    public static int id7f080152 = 2131231058;
    public static int id7f080054 = 2131230804;
    public static int id7f0800b3 = 2131230899;
    public static int id7f080153 = 2131231059;
    public static int id7f080055 = 2131230805;
    public static int id7f0800b4 = 2131230900;
    public static int id7f080156 = 2131231062;
    public static int id7f080057 = 2131230807;
    public static int id7f0800b5 = 2131230901;
    public static int id7f080158 = 2131231064;
    public static int id7f080058 = 2131230808;
    public static int id7f0800b6 = 2131230902;
    public static int id7f080159 = 2131231065;
    public static int id7f080059 = 2131230809;
    public static int id7f0800b7 = 2131230903;
    public static int id7f08015a = 2131231066;
    public static int id7f08005a = 2131230810;
    public static int id7f0800b8 = 2131230904;
    public static int id7f08015b = 2131231067;
    public static int id7f08005b = 2131230811;
    public static int id7f0800b9 = 2131230905;
    public static int id7f08015d = 2131231069;
    public static int id7f08005c = 2131230812;
    public static int id7f0800ba = 2131230906;
    public static int id7f080163 = 2131231075;
    public static int id7f08005d = 2131230813;
    public static int id7f0800bb = 2131230907;
    public static int id7f080164 = 2131231076;
    public static int id7f08005e = 2131230814;
    public static int id7f0800bc = 2131230908;
    /**
     * 0x165 is 357, giving 2131230720 + 357 = 2131231077, the largest value in this class.
     */
    public static int id7f080165 = 2131231077;
}

/*
 * Drawable ids are kept as mutable public static ints. DeckBase.setUpTables reads 52 of them into
 * cardImages each time it runs, so reassigning one of those fields changes that card's image only
 * for tables set up afterwards. The card order in cardImages does not follow the id order, as the
 * notes on each group show.
 */
package resources;

/** Drawable resource ids; each field is named after its id in hex. */
public abstract class DrawableIds {
    /**
     * Goes to cardImages[19], and id7f07008a on the next line goes to cardImages[20].
     */
    public static int id7f070089 = 2131165321;
    public static int id7f07008a = 2131165322;
    public static int id7f07008b = 2131165323;
    public static int id7f07008c = 2131165324;
    public static int id7f07008d = 2131165325;
    /**
     * This field and the next two fill cardImages out of id order: 0x8e goes to index 22, 0x8f to
     * 24 and 0x90 to 23.
     */
    public static int id7f07008e = 2131165326;
    public static int id7f07008f = 2131165327;
    public static int id7f070090 = 2131165328;
    public static int id7f070093 = 2131165331;
    public static int id7f070094 = 2131165332;
    /**
     * 0x95 fills the last index, 51, and 0x96 fills 47. Then 0x97 through 0x9e fill indices 39 to
     * 46 in order.
     */
    public static int id7f070095 = 2131165333;
    public static int id7f070096 = 2131165334;
    public static int id7f070097 = 2131165335;
    public static int id7f070098 = 2131165336;
    public static int id7f070099 = 2131165337;
    public static int id7f07009a = 2131165338;
    public static int id7f07009b = 2131165339;
    public static int id7f07009c = 2131165340;
    public static int id7f07009d = 2131165341;
    public static int id7f07009e = 2131165342;
    public static int id7f07009f = 2131165343;
    public static int id7f0700a0 = 2131165344;
    /**
     * 0xa1 fills index 48, while 0xa3 fills 49 and 0xa2 fills 50, so these three are also out of
     * id order.
     */
    public static int id7f0700a1 = 2131165345;
    public static int id7f0700a2 = 2131165346;
    public static int id7f0700a3 = 2131165347;
    public static int id7f0700a8 = 2131165352;
    public static int id7f070053 = 2131165267;
    public static int id7f070054 = 2131165268;
    public static int id7f070056 = 2131165270;
    /**
     * DeckBase.setUpTables copies ids from 0x7f07005f–0x7f07006a, 0x7f070080–0x7f07009e,
     * 0x7f0700a1–0x7f0700a3 and 0x7f0700bf–0x7f0700ce into cardImages. Changing one of those values
     * changes the image of a card.
     */
    public static int id7f07005f = 2131165279;
    /**
     * 0x60 fills index 8 and 0x61–0x68 fill indices 0–7, so index 8 comes from a lower id than
     * index 0. 0x69 fills 9 and 0x6a fills 11.
     */
    public static int id7f070060 = 2131165280;
    public static int id7f070061 = 2131165281;
    public static int id7f070062 = 2131165282;
    public static int id7f070063 = 2131165283;
    public static int id7f070064 = 2131165284;
    public static int id7f070065 = 2131165285;
    public static int id7f070066 = 2131165286;
    public static int id7f070067 = 2131165287;
    public static int id7f070068 = 2131165288;
    public static int id7f070069 = 2131165289;
    public static int id7f07006a = 2131165290;
    public static int id7f07006b = 2131165291;
    public static int id7f07006c = 2131165292;
    /**
     * 0x80 fills index 10, 0x81 fills 25, 0x82 fills 21, and 0x83–0x88 fill 13–18 in order.
     */
    public static int id7f070080 = 2131165312;
    public static int id7f070081 = 2131165313;
    public static int id7f070082 = 2131165314;
    public static int id7f070083 = 2131165315;
    public static int id7f070084 = 2131165316;
    public static int id7f070085 = 2131165317;
    public static int id7f070086 = 2131165318;
    public static int id7f070087 = 2131165319;
    public static int id7f070088 = 2131165320;
    public static int id7f0700a9 = 2131165353;
    public static int id7f0700ac = 2131165356;
    public static int id7f0700bb = 2131165371;
    public static int id7f0700bc = 2131165372;
    public static int id7f0700bd = 2131165373;
    public static int id7f0700be = 2131165374;
    /**
     * 0xbf fills index 38, 0xc0 fills 34, 0xc1–0xc8 fill 26–33, 0xca fills 35, 0xcb fills 37 and
     * 0xce fills 36.
     */
    public static int id7f0700bf = 2131165375;
    public static int id7f0700c0 = 2131165376;
    public static int id7f0700c1 = 2131165377;
    public static int id7f0700c2 = 2131165378;
    public static int id7f0700c3 = 2131165379;
    public static int id7f0700c4 = 2131165380;
    public static int id7f0700c5 = 2131165381;
    public static int id7f0700c6 = 2131165382;
    public static int id7f0700c7 = 2131165383;
    public static int id7f0700c8 = 2131165384;
    public static int id7f0700ca = 2131165386;
    public static int id7f0700cb = 2131165387;
    public static int id7f0700cc = 2131165388;
    public static int id7f0700cd = 2131165389;
    public static int id7f0700ce = 2131165390;
    public static int id7f0700d0 = 2131165392;
    public static int id7f0700d3 = 2131165395;
}

package cards;

import android.app.Activity;

import resources.DrawableIds;

/**
 * All state is static, so every DeckBase and subclass instance shares one playedCards table, one
 * cardImages table and one playerCount.
 */
public abstract class DeckBase {
    public static Activity activity;
    /**
     * Must be positive, because setUpTables divides 52 by it.
     */
    public static int playerCount = 4;
    // Card image drawables, indexed by card number 0..51
    public static int[] cardImages = new int[52];
    public static boolean isBluetooth = false;
    public static boolean isOnline = false;
    /**
     * Sized for the default 4 players: 52 / 4 + 1 = 14 rows of 4, which gives 56 slots for 52
     * cards.
     */
    public static int[][] playedCards = new int[(52 / 4) + 1][4];

    public DeckBase() {
        setUpTables();
    }

    public DeckBase(int i) {
        // Changes playerCount for every instance, including ones built later with the no-argument
        // constructor.
        playerCount = i;
        setUpTables();
    }

    public void setUpTables() {
        // Integer division plus one spare row always leaves more than 52 slots. With 5 players, 10
        // + 1 = 11 rows give 55 slots.
        playedCards = new int[(52 / playerCount) + 1][playerCount];
        int i = 0;
        while (true) {
            int[][] rows = playedCards;
            // cardImages is refilled only after every row has been cleared. That fill is the
            // loop's only exit.
            if (i >= rows.length) {
                int[] order = cardImages;
                // Entries are not in id order. The index is the card number, so swapping two
                // entries swaps which image those two cards show.
                order[0] = DrawableIds.id7f070061;
                order[1] = DrawableIds.id7f070062;
                order[2] = DrawableIds.id7f070063;
                order[3] = DrawableIds.id7f070064;
                order[4] = DrawableIds.id7f070065;
                order[5] = DrawableIds.id7f070066;
                order[6] = DrawableIds.id7f070067;
                order[7] = DrawableIds.id7f070068;
                order[8] = DrawableIds.id7f070060;
                order[9] = DrawableIds.id7f070069;
                order[10] = DrawableIds.id7f070080;
                order[11] = DrawableIds.id7f07006a;
                order[12] = DrawableIds.id7f07005f;
                order[13] = DrawableIds.id7f070083;
                order[14] = DrawableIds.id7f070084;
                order[15] = DrawableIds.id7f070085;
                order[16] = DrawableIds.id7f070086;
                order[17] = DrawableIds.id7f070087;
                order[18] = DrawableIds.id7f070088;
                order[19] = DrawableIds.id7f070089;
                order[20] = DrawableIds.id7f07008a;
                order[21] = DrawableIds.id7f070082;
                order[22] = DrawableIds.id7f07008e;
                order[23] = DrawableIds.id7f070090;
                order[24] = DrawableIds.id7f07008f;
                order[25] = DrawableIds.id7f070081;
                order[26] = DrawableIds.id7f0700c1;
                order[27] = DrawableIds.id7f0700c2;
                order[28] = DrawableIds.id7f0700c3;
                order[29] = DrawableIds.id7f0700c4;
                order[30] = DrawableIds.id7f0700c5;
                order[31] = DrawableIds.id7f0700c6;
                order[32] = DrawableIds.id7f0700c7;
                order[33] = DrawableIds.id7f0700c8;
                order[34] = DrawableIds.id7f0700c0;
                order[35] = DrawableIds.id7f0700ca;
                order[36] = DrawableIds.id7f0700ce;
                order[37] = DrawableIds.id7f0700cb;
                order[38] = DrawableIds.id7f0700bf;
                order[39] = DrawableIds.id7f070097;
                order[40] = DrawableIds.id7f070098;
                order[41] = DrawableIds.id7f070099;
                order[42] = DrawableIds.id7f07009a;
                order[43] = DrawableIds.id7f07009b;
                order[44] = DrawableIds.id7f07009c;
                order[45] = DrawableIds.id7f07009d;
                order[46] = DrawableIds.id7f07009e;
                order[47] = DrawableIds.id7f070096;
                order[48] = DrawableIds.id7f0700a1;
                order[49] = DrawableIds.id7f0700a3;
                order[50] = DrawableIds.id7f0700a2;
                order[51] = DrawableIds.id7f070095;
                return;
            }
            // -1 marks an empty slot
            for (int i2 = 0; i2 < rows[i].length; i2++) {
                rows[i][i2] = -1;
            }
            i++;
        }
    }
}

package cards;

import java.util.Random;

public class ShuffledDeck extends DeckBase {
    public int[] shuffledOrder;

    public ShuffledDeck(int i) {
        super(i);
        this.shuffledOrder = new int[52];
        playerCount = i;
        shuffle();
    }

    public void dealTo(AiPlayer[] players) {
        // Makes playerCount hands of 52 / playerCount cards each. With 4 players each hand gets 13 cards.
        // With 3 players only 51 cards are dealt and the last shuffled card is left out.
        int[][] hands = new int[playerCount][52 / playerCount];
        int i = 0;
        int card = 0;
        int i2 = 0;
        while (true) {
            int[][] rows = hands;
            if (i2 >= rows.length) {
                break;
            }
            for (int i3 = 0; i3 < rows[i2].length; i3++) {
                // Hands are filled in row order, so with 4 players hand k gets shuffledOrder[13k]
                // through shuffledOrder[13k+12].
                rows[i2][i3] = this.shuffledOrder[card];
                card++;
            }
            i2++;
        }
        // players must not outnumber playerCount, or hands[i] goes out of bounds. Hands beyond
        // players.length go unused.
        while (i < players.length) {
            players[i].hand = hands[i];
            players[i].sortHand();
            players[i].updateSuitOwners();
            i++;
        }
    }

    // Fills shuffledOrder with a random permutation of 0..51
    public void shuffle() {
        Random random = new Random();
        int i = 0;
        while (i < 52) {
            // A candidate that was already placed is discarded and redrawn. i advances only on a
            // new number, and the loop ends once all 52 are used.
            int candidate = random.nextInt(52);
            boolean alreadyUsed = false;
            for (int i2 = 0; i2 < i; i2++) {
                if (this.shuffledOrder[i2] == candidate) {
                    alreadyUsed = true;
                }
            }
            if (!alreadyUsed) {
                this.shuffledOrder[i] = candidate;
                i++;
            }
        }
    }
}

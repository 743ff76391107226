package com.cyvetra.mendicot.gameScreens;

class GameState {
    public boolean[][] lacksSuit;
    public boolean[] lacksTrump;
    
    public int[] ranks = new int[13];
    public int rankCount = 13;
    public int current = -1;  
    public boolean done = false; 
    public int[] suits = new int[4];
  
    
    /**
     * Only possible starts all true; lacksSuit and lacksTrump keep Java's default false; ranks and
     * suits start zeroed.
     */
    public GameState() {
        possible = new boolean[4][4];
        lacksSuit = new boolean[4][4];
        lacksTrump = new boolean[4];
        // every entry of possible starts out true
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                possible[i][j] = true;
            }
        }
    }
    
    public boolean[][] possible;
}

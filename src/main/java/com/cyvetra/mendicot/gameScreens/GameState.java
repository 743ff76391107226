package com.cyvetra.mendicot.gameScreens;

class GameState {
    public boolean[][] played;
    public boolean[] voided;
    
    public int[] ranks = new int[13];
    public int rankCount = 13;
    public int current = -1;  
    public boolean done = false; 
    public int[] suits = new int[4];
  
    
    /**
     * Only possible starts all true; played and voided keep Java's default false, and ranks and
     * suits start zeroed.
     */
    public GameState() {
        possible = new boolean[4][4];
        played = new boolean[4][4];
        voided = new boolean[4];
        // every entry of possible starts out true
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                possible[i][j] = true;
            }
        }
    }
    
    public boolean[][] possible;
}

/*
 * Holds game-wide state in one Application object that every activity reaches through
 * getApplication. It keeps screen size, back style, scores and counters, the seat-to-team table,
 * Bluetooth sockets, per-seat pictures, card views and bitmaps, and turn order. The fields are
 * plain public or package fields with simple getters and setters, so no call order is required.
 * Flags marked volatile are the ones meant to be read and written from more than one thread.
 * resetRound clears scores and counters between games but keeps seating and connection state.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class Pass extends Application {
    public String playerName;
    /**
     * volatile makes writes from one thread visible to readers on another without locking.
     */
    volatile boolean paused = false;
    volatile boolean dealing = true;
    MediaPlayer mediaPlayer;
    int totalGames = 0, passCount = 0, meldScore = 0;
    int playerCount;
    String[] playerNames;
    int chosenTeam, localSeat;
    int teamAScore = 0, teamBScore = 0;
    long lastMoveTime = 0, startTime = 0;
    int backStyle = 0;
    boolean bottomArrowShown = true;
    volatile boolean aiEnabled = false;
    volatile boolean voiceEnabled = false;
    BluetoothSocket socket;
    BluetoothSocket[] sockets;
    //seatTeams, players at 0, 2, 4, 6 will be on Team A, 1, 3, 5, 7 on Team B.
    int[] seatTeams = new int[]{0, 1, 0, 1, 0, 1, 0, 1};
    boolean connected = false;
    /**
     * Eight slots indexed by seat, matching the eight entries of seatTeams. pictures is static, so
     * it is shared at class level rather than per instance.
     */
    byte[][] pictureBytes = new byte[8][];
    int[] rankPoints = new int[13];
    static Bitmap[] pictures = new Bitmap[8];
    int screenWidth = 0, screenHeight = 0;
    /**
     * deckSize starts at 13, matching the 13 cardViews and the 13 rankPoints entries. cardBitmaps
     * has 52 slots.
     */
    int roundNumber = 0, cardsDealt = 0, deckSize = 13, selectedCard = 0;
    ImageView[] cardViews = new ImageView[13];
    Bitmap[] cardBitmaps = new Bitmap[52];
    int[] playerOrder = new int[4];
    int[] screenOrder = new int[4];
    int turnIndex = 0;
    boolean roundOver = false, waitingForInput = false;
    volatile boolean sortHand = false;
    public Map values = new HashMap();
    public BluetoothSocket getSocket(){
        return socket;
    }
    public BluetoothSocket[] getSockets(){
        return sockets;
    }
    /**
     * The seat must be 0 to 7 for the default table, or the lookup throws
     * ArrayIndexOutOfBoundsException. With the default table, seat 5 returns 1.
     */
    public int getSeatTeam(int seat){
        return seatTeams[seat];
    }
    /**
     * Returns the live array, not a copy, so writes by callers change the shared seating.
     */
    public int[] getSeatTeams(){
        return seatTeams;
    }
    public String getPlayerName(){
        return playerName;
    }
    public boolean isConnected(){
        return connected;
    }
    public int getPlayerCount(){
        return playerCount;
    }
    public String[] getPlayerNames(){
        return playerNames;
    }
    public int getLocalSeat(){
        return localSeat;
    }
    /**
     * Resets counters, the two team scores, timers and roundNumber; playerOrder, screenOrder, seats
     * and connection state are left as they are.
     */
    public void resetRound(){
        totalGames = 0;
        passCount = 0;
        meldScore = 0;
        teamAScore = 0;
        teamBScore = 0;
        lastMoveTime = 0;
        startTime = 0;
        roundNumber = 0;
    }
    public void setSocket(BluetoothSocket socket){
        this.socket = socket;
    }
    public void setSockets(BluetoothSocket[] sockets){
        this.sockets = sockets;
    }
    /**
     * Stores the caller's array itself. Later setSeatTeam calls and getSeatTeams readers all share
     * it with the caller.
     */
    public void setSeatTeams(int[] seatTeams){
        this.seatTeams = seatTeams;
    }
    public void setSeatTeam(int index, int seatTeam){
        this.seatTeams[index] = seatTeam;
    }
    public void setChosenTeam(int team){
        chosenTeam = team;
    }
    public void setPlayerName(String playerName){
        this.playerName = playerName;
    }
    public void setConnected(boolean connected){
        this.connected = connected;
    }
    public void setPlayerCount(int playerCount){
        this.playerCount = playerCount;
    }
    public void setPlayerNames(String[] playerNames){
        this.playerNames = playerNames;
    }
    public void setLocalSeat(int localSeat){
        this.localSeat = localSeat;
    }

}

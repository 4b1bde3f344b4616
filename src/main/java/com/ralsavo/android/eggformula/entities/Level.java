/*
 * Describes one game level that Gson can read from JSON: each @SerializedName gives the JSON key
 * of its field. The no-arg constructor leaves any key missing from the JSON at its default of 0,
 * or null for tiles. The getters and setters only read and write the fields and do no checking.
 */
package com.ralsavo.android.eggformula.entities;

import com.google.gson.annotations.SerializedName;

public class Level {
    @SerializedName("levelIndex") private int levelIndex = 0;
    @SerializedName("map") private int map = 0;
    @SerializedName("numOfColors") private int numOfColors = 0;
    /**
     * A grid stored as rows of ints. The JSON gives it as an array of arrays, and rows may differ
     * in length.
     */
    @SerializedName("tiles") private int[][] tiles;
    @SerializedName("target") private int target = 0;
    @SerializedName("moves") private int moves = 0;
    @SerializedName("numOfCoins") private int numOfCoins = 0;
    @SerializedName("mode") private int mode = 0;

    public Level(){ }

    /**
     * The argument order is not the field order: tiles comes first, then levelIndex. Callers must
     * follow this order, because the compiler cannot catch two int arguments that are swapped.
     */
    public Level(int[][] tiles,
                 int levelIndex,
                 int map,
                 int numOfColors,
                 int target,
                 int moves,
                 int numOfCoins,
                 int mode )
    {
        setTiles(tiles);
        setLevelIndex(levelIndex);
        setMap(map);
        setNumOfColors(numOfColors);
        setTarget(target);
        setMoves(moves);
        setNumOfCoins(numOfCoins);
        setMode(mode);
    }

    /**
     * Stores the caller's array reference, not a copy. Changes made later through that array, or
     * through the array getTiles returns, alter this level.
     */
    public void setTiles(int[][] tiles) { this.tiles = tiles; }
    public int[][] getTiles() { return tiles; }

    public void setLevelIndex(int levelIndex) { this.levelIndex = levelIndex; }
    public int getLevelIndex() { return levelIndex; }

    public void setMap(int map) { this.map = map; }
    public int getMap() { return map; }

    public void setNumOfColors(int numOfColors) { this.numOfColors = numOfColors; }
    public int getNumOfColors() { return numOfColors; }

    public void setTarget(int target) { this.target = target; }
    public int getTarget() { return target; }

    public void setMoves(int moves) { this.moves = moves; }
    public int getMoves() { return moves; }

    public void setNumOfCoins(int numOfCoins) { this.numOfCoins = numOfCoins; }
    public int getNumOfCoins() { return numOfCoins; }

    public void setMode(int mode) { this.mode = mode; }
    public int getMode() { return mode; }
}

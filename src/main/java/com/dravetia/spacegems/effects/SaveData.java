package com.dravetia.spacegems.effects;

/**
 * Game state written to a save file
 */
public final class SaveData {

/**
 * Public fields hold the game state for one mode's save file.
 */
public int currentLevel,score,movesLeft,combo;
public LevelInfo[][] grid;
public float timeLeft,totalTime,fuel;
public boolean finished,won,paused;

}

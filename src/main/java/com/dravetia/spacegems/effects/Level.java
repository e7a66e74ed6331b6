/*
 * Loads and describes one puzzle level: loadLevel maps the requested level number to a physical
 * line, reads that line from textMap or from levels/levels.txt, falls back to a built-in default,
 * and parseLevel splits it into 7×9 tile grids and key and time counters. A level-mapping JSON
 * file named in the ads settings can remap level numbers; it is checked on construction, on each
 * loadLevel and on hasMapping. Star scores and level time come from a fixed per-level table and
 * settings arrays indexed by level and world, so the game instance and its ads settings must exist
 * before these methods run.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.dravetia.spacegems.SpaceGemsGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public final class Level {

public int levelNumber;

  public enum Mode {TIMED,INFINITE,MOVES};
public int world = 1;

  /**
   * The final return is only reached if none of the three mode cases matches.
   */
  public static String getPlayGlyph(Mode mode) {
    switch (mode) {
      case TIMED: return "glyph_play_timed";
      case MOVES: return "glyph_play_moves";
      case INFINITE: return "glyph_play_infinite";
    }
    return "glyph_play";
  }
  
  public static String getModeName(Mode mode, boolean shortName) {
    switch (mode) {
      case TIMED: return shortName ? "Challenge" : "Challenge mode";
      case MOVES: return shortName ? "Puzzle" : "Puzzle mode";
      case INFINITE: return shortName ? "Unlimited" : "Unlimited mode";
    }
    return "No mode";
  }
  /**
   * Optional override for level lines keyed by line number; when it holds a non-null entry for the
   * requested line, levels.txt is not read.
   */
  public Map<Integer,String> textMap;
public Mode mode = Mode.TIMED;
  /**
   * Every encoded layer is cut into rows × cols equal pieces by parseGrid, so these fix the size
   * of all tile grids.
   */
  int rows = 7;
  int cols = 9;
public int maxMoves = 400;
public int[] moveCounts = {35, 35, 40, 50, 45, 40, 40, 45, 35, 40, 45, 45, 40, 50, 50, 40, 65, 45, 35, 50, 40, 45, 45, 40,
            30, 50, 35, 65, 25, 55, 40, 50, 60, 50, 55, 55, 45, 40, 45, 55, 40, 45, 55, 55, 50, 45, 50, 30, 55, 70, 50,
            30, 50, 40, 45, 55, 45, 55, 50, 50, 60, 55, 55, 40, 55, 40, 55, 50, 45, 55, 60, 55, 45, 55, 65, 50, 50, 45,
            55, 40, 55, 60, 65, 55, 50, 65, 45, 50, 40, 55, 45, 60, 65, 65, 50, 50, 40, 70, 75, 65, 45, 60, 60, 50, 80,
            50, 65, 70, 85, 55, 40, 60, 45, 65, 55, 55, 50, 50, 55, 55, 45, 40, 55, 55, 75, 45, 65, 45, 75, 50, 50, 65,
            55, 70, 55, 55, 50, 55, 60, 50, 75, 70, 60, 55, 70, 45, 50, 55, 55, 60, 35, 45, 30, 50, 50, 55, 45, 55, 55,
            45, 60, 50, 60, 40, 70, 50, 55, 55, 80, 55, 70, 55, 50, 55, 65, 50, 60, 65, 70, 60, 40, 65, 55, 45, 45, 40,
            50, 65, 50, 55, 60, 40, 65, 55, 45, 50, 55, 35, 50, 50, 50, 65, 50, 85, 45, 65, 55, 55, 65, 45, 55, 65, 60,
            60, 60, 55, 50, 60, 55, 65, 65, 45, 55, 55, 60, 35, 50, 50, 40, 55, 55, 75, 40, 55, 80, 60, 55, 55, 55, 60,
            40, 60, 65, 60, 45, 55, 45, 60, 35, 75, 30, 55, 60, 65, 55, 50, 65, 60, 55, 50, 60, 60, 50, 60, 55, 55, 75,
            65, 50, 50, 55, 40, 80, 60, 80, 60, 70, 55, 60, 60, 70, 60, 75, 65, 75, 55, 50, 65, 95, 110, 75, 60, 65,
            100, 65, 60, 65, 75, 45, 60, 75, 65, 65, 75, 55, 80, 55, 75, 65, 45, 60, 90, 65, 75, 85, 60, 75, 65, 80, 75,
            65, 80, 70, 60, 35, 55, 60, 80, 65, 100, 50, 55, 60, 55, 80, 55, 85, 100, 55, 55, 55, 70, 55, 80, 70, 115,
            85, 65, 85, 70, 65, 120, 65, 105, 80, 55, 50, 85, 85, 90, 80, 85, 70, 95, 100, 110, 90, 105, 100, 70, 85,
            70, 105, 55, 70, 70, 85, 95, 120, 125, 90, 80, 60, 85, 80, 70, 65, 80, 65, 120, 65, 85, 90, 95, 70, 80, 100,
            65, 80, 50};
/**
 * Base third-star score per level, indexed by levelNumber - 1; getThirdStarScore adds the settings
 * bonus to the entry.
 */
private int[] scoreTable = {120000, 100000, 90000, 80000, 80000, 90000, 80000, 70000, 70000, 70000, 60000, 60000, 80000,
            60000, 60000, 80000, 90000, 60000, 60000, 60000, 50000, 50000, 80000, 70000, 60000, 50000, 70000, 60000,
            60000, 70000, 60000, 50000, 60000, 60000, 50000, 80000, 60000, 70000, 80000, 60000, 60000, 70000, 60000,
            60000, 60000, 40000, 50000, 60000, 60000, 80000, 70000, 110000, 50000, 50000, 100000, 60000, 50000, 60000,
            60000, 60000, 70000, 50000, 60000, 100000, 60000, 60000, 50000, 90000, 70000, 70000, 50000, 90000, 70000,
            50000, 70000, 50000, 60000, 60000, 60000, 40000, 70000, 50000, 60000, 50000, 60000, 70000, 50000, 90000,
            70000, 70000, 70000, 60000, 80000, 90000, 60000, 50000, 50000, 70000, 70000, 50000, 60000, 60000, 70000,
            60000, 70000, 80000, 80000, 50000, 70000, 70000, 120000, 50000, 70000, 60000, 70000, 60000, 50000, 40000,
            50000, 50000, 50000, 60000, 50000, 80000, 80000, 50000, 70000, 60000, 80000, 60000, 60000, 60000, 60000,
            60000, 60000, 70000, 50000, 60000, 60000, 50000, 60000, 70000, 60000, 60000, 70000, 60000, 50000, 60000,
            80000, 50000, 70000, 50000, 110000, 50000, 30000, 40000, 50000, 50000, 60000, 60000, 60000, 60000, 60000,
            40000, 70000, 70000, 50000, 40000, 70000, 60000, 50000, 70000, 40000, 70000, 50000, 60000, 60000, 60000,
            70000, 50000, 70000, 60000, 50000, 40000, 70000, 50000, 50000, 70000, 50000, 60000, 60000, 60000, 60000,
            60000, 50000, 60000, 50000, 60000, 60000, 40000, 80000, 70000, 50000, 70000, 60000, 60000, 50000, 80000,
            70000, 70000, 70000, 70000, 60000, 60000, 50000, 60000, 90000, 60000, 50000, 50000, 70000, 60000, 40000,
            60000, 70000, 50000, 50000, 60000, 60000, 70000, 50000, 70000, 50000, 60000, 70000, 70000, 50000, 70000,
            70000, 70000, 40000, 70000, 60000, 60000, 50000, 80000, 40000, 70000, 50000, 90000, 50000, 70000, 80000,
            60000, 70000, 70000, 100000, 70000, 60000, 70000, 80000, 60000, 50000, 60000, 50000, 40000, 90000, 70000,
            60000, 70000, 70000, 50000, 90000, 50000, 90000, 50000, 70000, 50000, 80000, 50000, 60000, 60000, 60000,
            60000, 100000, 100000, 80000, 60000, 90000, 120000, 70000, 60000, 50000, 70000, 70000, 50000, 60000, 80000,
            70000, 70000, 90000, 130000, 90000, 100000, 60000, 90000, 70000, 90000, 70000, 60000, 100000, 120000,
            130000, 130000, 100000, 80000, 120000, 80000, 90000, 150000, 80000, 90000, 130000, 70000, 110000, 90000,
            80000, 110000, 90000, 120000, 50000, 100000, 120000, 70000, 70000, 50000, 90000, 100000, 170000, 120000,
            100000, 80000, 80000, 70000, 90000, 130000, 90000, 80000, 90000, 120000, 190000, 210000, 70000, 110000,
            110000, 90000, 90000, 100000, 100000, 120000, 100000, 100000, 110000, 70000, 200000, 100000, 90000, 100000,
            120000, 60000, 80000, 70000, 100000, 70000, 90000, 100000, 130000, 90000, 130000, 120000, 110000, 100000,
            120000, 80000, 90000, 60000, 80000, 130000, 70000, 120000, 90000, 100000, 100000, 70000, 70000, 80000,
            110000, 50000, 100000, 100000};
/**
 * These start at -1 and are only overwritten by KC, KR, TC and TR entries in parseLevel, which
 * never resets them, so a level lacking one of those entries keeps the value from the last level
 * that had it.
 */
public int keyCount = -1;
public int keyRequired = -1;
public int timeCount = -1;
public int timeRequired = -1;
/**
 * Set by loadLevel from the world's base time minus a per-level step.
 */
public float levelTime;
/**
 * Null when no mapping file is configured or the configured file does not exist; once loaded it is
 * reused until the configured name becomes empty.
 */
MapData mapping = null;

/**
 * Reads the ads settings at construction, so SpaceGemsGame's instance, ads and settings must
 * already be set.
 */
public Level() {
  loadMapping();
}

  public String[][] upperTiles;
  public String[][] jTiles;
  public String[][] oTiles;
  public String[][] brTiles;
  public String[][] bbTiles;
public ArrayList<String[][]> cLayers;
  
  /**
   * Cell width is the string length divided by rows × cols, rounded down; for example 126
   * characters give a stride of 2 for 63 cells. Extra trailing characters are ignored, and a
   * string shorter than 63 characters gives a stride of 0 and all cells empty.
   */
  private String[][] parseGrid(String value) {
    String[][] grid = new String[rows][cols];
    int stride = value.length() / (rows * cols);
    int offset = 0;
    for (int i=0; i<rows; i++) {
      for (int j=0; j<cols; j++) {
        grid[i][j] = (value.substring(offset, offset+stride));
        offset += stride;
      }
    }
    return grid;
  }
  
  /**
   * Line numbers are 1-based: the loop reads one line per pass and stops once count reaches number
   * or the file ends. A number past the end, or 0 or below, reads to the end and returns null. The
   * file is reopened and read from the start on every call.
   */
  private String readLevelLine(int number) {
    if (textMap != null) {
      String value = textMap.get(number);
      if (value != null) {
        return value;
      }
    }
    int count = 0;
    String value = null;
    FileHandle file = Gdx.files.internal("levels/levels.txt");
    BufferedReader br = new BufferedReader(file.reader());
    try {
      do {
        value = br.readLine();
        count ++;
      } while ((count != number) && (value != null));
      return value;
    } catch (IOException e) {
      throw new RuntimeException("Cannot read level " + number);
    } finally {
      StreamUtils.closeQuietly(br);
    }
  }
  
  /**
   * A mapping entry replaces the level only when level - 1 is below the map length; higher levels
   * pass through unchanged. With a mapping loaded the level must be at least 1, since index -1
   * would be read.
   */
  private int mapLevel(int level) {
    if (mapping != null) {
      int index = level - 1;
      if (index < mapping.map.length) {
        level = mapping.map[index];
      }
    }
    return level;
  }
  
  /**
   * A null or empty file name clears any cached mapping; otherwise the file is parsed only while
   * mapping is null, so a missing file is looked for again on the next call.
   */
  private void loadMapping() {
    String mappingFile = SpaceGemsGame.getInstance().ads.settings.levelmapping_file;
    if ((mappingFile == null) || (mappingFile.length() <= 0)) {
      mapping = null;
    } else {
      if (mapping == null) {
        FileHandle file = Gdx.files.internal("levels/" + mappingFile);
        if (file.exists()) {
          Json json = new Json();
          JsonValue jsonValue = new JsonReader().parse(file.readString(null));
          mapping = new MapData();
          json.readFields(mapping, jsonValue);
        }
      }
    }
  }
  
  /**
   * Builds a fallback line in the same comma-separated NAME:VALUE form parseLevel reads, with the
   * current levelNumber, fixed U and J layers and fixed key and time counters.
   */
  public final String encodeDefaultLevel() {
    String data = "L:" + levelNumber;
    data += ",U:P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1P1";
    data += ",J:J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0J0";
    data += ",KC:3,KR:8,TC:3,TR:0,"; // default level
    return data;
  }
  
  /**
   * Call order matters: the mapping is refreshed before mapLevel uses it, and parseLevel runs
   * before the time is computed.
   */
  public final void loadLevel(int level) {
      loadMapping();
      levelNumber = level;
      // Each world spans 100 levels: levels 1 to 100 are world 1 and level 150 gives (149 / 100) +
      // 1 = 2.
      world = (level - 1) / 100 + 1;
      String codedLevel = readLevelLine(mapLevel(level));
      // A missing or blank line, for example past the end of levels.txt, uses the default level
      // instead.
      if ((codedLevel == null) || (codedLevel.trim().length() == 0)) {
        codedLevel = encodeDefaultLevel();
      }
      parseLevel(codedLevel);
      // Both settings arrays are indexed by world - 1, so they need an entry for every world the
      // level number can reach.
      float levelBase = SpaceGemsGame.getInstance().ads.settings.level_times_base[world -1];
      float levelSub = SpaceGemsGame.getInstance().ads.settings.level_times_sub[world -1];
      System.out.println("level_times_base 1:" + SpaceGemsGame.getInstance().ads.settings.level_times_base[1]);
      System.out.println("level_times_sub 1:" + SpaceGemsGame.getInstance().ads.settings.level_times_sub[1]);
      // The time drops by levelSub for each level into the world: level 150 is 50 levels into
      // world 2, giving base - 50 × sub.
      levelTime = levelBase - (((level - ((world - 1)*100))) * levelSub);
  }
  
  /**
   * Layer grids are cleared first so a layer absent from this line ends up null rather than left
   * over from the previous level.
   */
  public final void parseLevel(String codedLevel) {
    upperTiles = null;
    jTiles = null;
    oTiles = null;
    brTiles = null;
    bbTiles = null;
    cLayers = new ArrayList<String[][]>();
    // Entries are split on commas and then on colons; an entry with no colon throws
    // ArrayIndexOutOfBoundsException at item[1], and a non-numeric L, KC, KR, TC or TR value
    // throws NumberFormatException.
    String[] items = codedLevel.split(",");
    for (int i=0; i<items.length; i++) {
      String[] item = items[i].split(":");
      String itemName = item[0];
      String itemValue = item[1];
      if (itemName.equals("L")) {
        // the level number is only checked to be numeric, not stored
        Integer.parseInt(itemValue);
      }
      if (itemName.equals("U")) {
          upperTiles = parseGrid(itemValue);
      }
      if (itemName.equals("J")) {
        jTiles = parseGrid(itemValue);
      }
      if (itemName.equals("O")) {
        oTiles = parseGrid(itemValue);
      }
      if (itemName.equals("BR")) {
        brTiles = parseGrid(itemValue);
      }
      if (itemName.equals("BB")) {
        bbTiles = parseGrid(itemValue);
      }
      // Any two-character name starting with C is an extra layer, added to cLayers in the order
      // the entries appear in the line.
      if ((itemName.length() == 2) && (itemName.charAt(0) == 'C')) {
        cLayers.add(parseGrid(itemValue));
      }
      if (itemName.equals("KC")) {
        keyCount = Integer.parseInt(itemValue);
      }
      if (itemName.equals("KR")) {
        keyRequired = Integer.parseInt(itemValue);
      }
      if (itemName.equals("TC")) {
        timeCount = Integer.parseInt(itemValue);
      }
      if (itemName.equals("TR")) {
        timeRequired = Integer.parseInt(itemValue);
      }
      
    }
  }
  
  /**
   * Stars 1 and 2 are thirds of the third-star score, rounded down: with 90000 they give 30000 and
   * 60000. Three stars give the full score and any other count gives 0.
   */
  public final int getStarScore(int stars) {
    int score = 0;
    switch (stars) {
    case 1:
      score = getThirdStarScore();
      return score/3;
    case 2:
      score = getThirdStarScore() * 2;
      return score/3;
    case 3:
      score = getThirdStarScore();
      return score;
    }
    return 0;
  }

  /**
   * Reloads the mapping first, so the result follows the current settings rather than the last
   * load.
   */
  public final boolean hasMapping() {
    loadMapping();
    if (mapping == null) {
      return false;
    }
    return true;
  }

  /**
   * Levels beyond the table get a flat 100000 without the settings addition. levelNumber must be
   * at least 1 when it is within the table, since index levelNumber - 1 is read.
   */
  public final int getThirdStarScore() {
    int scoreNeeded = 100000;
    if (levelNumber <= scoreTable.length) {
      scoreNeeded = scoreTable[levelNumber-1] + SpaceGemsGame.getInstance().ads.settings.third_star_score_addition;
    }
    return scoreNeeded;
  }

  /**
   * Four thirds of the third-star score, rounded down: 90000 gives 360000 / 3 = 120000.
   */
  public final int getMaxScore() {
   int scoreNeeded = getThirdStarScore();
   scoreNeeded = scoreNeeded * 4;
   scoreNeeded = scoreNeeded / 3;
   return scoreNeeded; 
  }

  /**
   * Returns 0 while no positive level number is set, which also keeps mapLevel from reading index
   * -1.
   */
  public final int getPhysicalLevel() {
    int val = 0;
    if (levelNumber > 0) {
      val = mapLevel(levelNumber);
    }
    return val;
  }

}

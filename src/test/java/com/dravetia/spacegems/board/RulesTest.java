package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.phone.Phone;
import com.dravetia.spacegems.piece.Gate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules the level jobs rest on, on level 1's plain board with colours laid out by the test:
// match finding, scoring, gravity, the goal check, special jewels from runs of 4 and 5 and from
// crossing runs, praise for big moves, merged specials, the flash and arrow coat blasts, a mirrored
// tag, and the reshuffle when no move is left.
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
  // Colours with no run and no move: 1 + (col + 2 row) % 6.
  static void layOut(int[][] runs)
  {
    GameBoard b = Play.board();
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      if (b.cells[x][y].jewel instanceof JewelTile) {
        ((JewelTile) b.cells[x][y].jewel).setColor(1 + (x + 2 * y) % 6);
      }
    }
    for (int[] r : runs) {
      if (b.cells[r[0]][r[1]].jewel instanceof JewelTile) {
        ((JewelTile) b.cells[r[0]][r[1]].jewel).setColor(r[2]);
      }
    }
    b.boardChanged = true;
  }

  // Tiles of the type, or carrying a coating of the type, in columns from..to of a row.
  static int count(Class<?> type, int from, int to, int row)
  {
    int n = 0;
    for (int x = from; x <= to; x++) {
      Tile t = Play.board().cells[x][row].jewel;
      n += t != null && (type.isInstance(t) || t.findCoating(type) != null) ? 1 : 0;
    }
    return n;
  }

  // Falling tiles carrying a coating of the type.
  static int moving(Class<?> type)
  {
    int n = 0;
    for (Tile t : Play.board().jewelsInMove) {
      n += t.findCoating(type) != null ? 1 : 0;
    }
    return n;
  }

  // Tiles of the type on the board or falling.
  static int count(Class<?> type)
  {
    int n = 0;
    for (int x = 0; x < 7; x++) {
      n += count(type, x);
    }
    for (Tile t : Play.board().jewelsInMove) {
      n += type.isInstance(t) ? 1 : 0;
    }
    return n;
  }

  // Tiles of the type, or carrying a coating of the type, in a column.
  static int count(Class<?> type, int column)
  {
    int n = 0;
    for (int y = 0; y < 9; y++) {
      n += count(type, column, column, y);
    }
    return n;
  }

  // The highest row from 8 down (at least 2) that holds plain jewels only, as do (if asked) the
  // two cells under its last one.
  static int plainRow(boolean under)
  {
    for (int row = 8; row > 2; row--) {
      int plain = !under || Play.color(6, row - 1, false) > 0 && Play.color(6, row - 2, false) > 0 ? 0 : -9;
      for (int x = 0; x < 7; x++) {
        plain += Play.color(x, row, false) > 0 ? 1 : 0;
      }
      if (plain == 7) {
        return row;
      }
    }
    return 2;
  }

  // Settles the board and lays out a plain row r whose run of three is one swipe away: (3,r) to (2,r).
  static int runOneSwipeAway(Phone phone)
  {
    assertTrue(Play.settle(phone, 25));
    int r = plainRow(false);
    layOut(new int[][] {{0, r, 6}, {1, r, 6}, {3, r, 6}});
    return r;
  }

  static boolean full()
  {
    GameBoard b = Play.board();
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      if (b.cells[x][y].jewel == null) {
        return false;
      }
    }
    return true;
  }

  // Puzzle level 1 with no random bonuses, its tutorial closed and the board settled.
  static Phone openLevelOne()
  {
    Phone phone = Phone.start(false);
    GameSettings settings = SpaceGemsGame.getInstance().ads.settings;
    settings.bonus_joker_prob_on_screen = settings.bonus_time_prob_on_screen = 0;
    settings.bonus_flash_horiz_prob_on_screen = settings.bonus_flash_vert_prob_on_screen = 0;
    settings.bonus_joker_prob_falling = settings.bonus_flash_horiz_prob_falling = settings.bonus_flash_vert_prob_falling = 0;
    Play.toLevel(phone, "Puzzle", 1);
    phone.waitUntil(() -> phone.find("OK") != null, 10);
    phone.tap(phone.find("OK"));
    assertTrue(Play.settle(phone, 10));
    return phone;
  }

  // The goal check: once the last gray tile (level 1: columns 1-5, rows 0-2) is cleared, the chest
  // comes to (3,0) and the key to the top of column 3. In a launch of its own, so that the other
  // checks' clears do not bring the key into the chest and end the level under them.
  @Test
  public void theLastGrayTileBringsTheChestAndTheKey()
  {
    Phone phone = openLevelOne();
    layOut(new int[][] {{1, 0, 5}, {1, 1, 5}, {1, 2, 5}, {2, 0, 6}, {2, 1, 6}, {2, 2, 6}, {3, 0, 1}, {3, 1, 1},
        {3, 2, 1}, {4, 0, 2}, {4, 1, 2}, {4, 2, 2}, {5, 0, 3}, {5, 1, 3}, {5, 2, 3}});
    assertTrue(Play.settle(phone, 25));
    for (int x = 0; x < 7; x++) for (int y = 0; y < 9; y++) {
      assertFalse(Play.board().cells[x][y].obstacle instanceof Gate);
    }
    assertTrue(Play.board().cells[3][0].jewel instanceof ChestTile);
    assertTrue(Play.board().keyAndChestPlaced);
  }

  // The gray tiles take 99 hits, so that the key does not come and end the level under the checks.
  static void holdGrayTiles()
  {
    for (int x = 0; x < 7; x++) for (int y = 0; y < 9; y++) {
      if (Play.board().cells[x][y].obstacle instanceof Gate) {
        ((Gate) Play.board().cells[x][y].obstacle).stage = 99;
      }
    }
  }

  @Test
  public void matchesScoreFallSpecialsAndReshuffle()
  {
    Phone phone = openLevelOne();
    ScoreBar score = Play.level().scoreBoard;
    holdGrayTiles();

    // No run, no move: nothing clears and the board reshuffles into one with moves.
    layOut(new int[0][]);
    assertTrue(phone.waitUntil(() -> phone.find("RESHUFFLE") != null, 3));
    assertTrue(Play.settle(phone, 25));
    int moved = 0;
    for (int x = 0; x < 7; x++) for (int y = 0; y < 9; y++) {
      moved += Play.color(x, y, false) != 1 + (x + 2 * y) % 6 ? 1 : 0;
    }
    assertTrue(moved > 10);

    // A run of 3 clears for 100 points each; the jewels above fall and new ones fill the column.
    int before = score.targetScore;
    Tile gone = Play.board().cells[0][0].jewel;
    layOut(new int[][] {{0, 0, 6}, {1, 0, 6}, {2, 0, 6}});
    assertTrue(Play.settle(phone, 30));
    assertTrue(score.targetScore >= before + 300);
    assertTrue(full());
    assertNull(gone.getParent());

    // Two crossing runs leave a flash, a run of 4 one of its jewels with a fire blast, a run of 5
    // a joker in one of its cells.
    int r = plainRow(true);
    int flashes = count(FlashIcon.class, 6) + moving(FlashIcon.class);
    layOut(new int[][] {{4, r, 6}, {5, r, 6}, {6, r, 6}, {6, r - 1, 6}, {6, r - 2, 6}});
    final int flashRow = r;
    assertTrue(phone.waitUntil(() -> count(FlashIcon.class, 6) + count(FlashIcon.class, 0, 5, flashRow) + moving(FlashIcon.class) > flashes, 2));
    assertTrue(Play.settle(phone, 30));
    r = plainRow(false);
    layOut(new int[][] {{0, r, 6}, {1, r, 6}, {2, r, 6}, {3, r, 6}});
    final int fireRow = r;
    assertTrue(phone.waitUntil(() -> count(Fire.class, 0, 6, fireRow) == 1, 2));
    assertTrue(Play.settle(phone, 30));
    r = plainRow(false);
    int jokers = count(JokerTile.class);
    layOut(new int[][] {{0, r, 2}, {1, r, 2}, {2, r, 2}, {3, r, 2}, {4, r, 2}});
    assertTrue(phone.waitUntil(() -> count(JokerTile.class) > jokers, 2));
    assertTrue(Play.settle(phone, 30));

    // Two runs in one pass: the second scores at the raised chain base.
    before = score.targetScore;
    r = plainRow(false);
    layOut(new int[][] {{0, r, 1 + (5 + 2 * r) % 6}, {1, r, 1 + (5 + 2 * r) % 6}, {2, r, 1 + (5 + 2 * r) % 6},
        {4, r, 1 + (1 + 2 * r) % 6}, {5, r, 1 + (1 + 2 * r) % 6}, {6, r, 1 + (1 + 2 * r) % 6}});
    assertTrue(Play.settle(phone, 30));
    assertTrue(score.targetScore - before >= 3 * 100 + 3 * 200);

    // A whole row of seven and three more jewels in one move earn praise.
    r = plainRow(false);
    int[][] row = new int[10][];
    for (int x = 0; x < 7; x++) {
      row[x] = new int[] {x, r, 6};
    }
    int q = r > 4 ? 1 : 7;
    for (int x = 0; x < 3; x++) {
      row[7 + x] = new int[] {4 + x, q, 1 + (1 + 2 * q) % 6};
    }
    layOut(row);
    assertTrue(phone.waitUntil(() -> phone.find("PERFECT!") != null || phone.find("AMAZING!") != null
        || phone.find("FANTASTIC!") != null || phone.find("AWESOME!") != null || phone.find("INSANE!") != null, 20));
  }

  // On a board of their own: the specials that the checks above make, spread by the reshuffles,
  // can leave no row of plain jewels for these.
  @Test
  public void specialsMergeAndBlast()
  {
    Phone phone = openLevelOne();
    holdGrayTiles();

    // Two specials swapped into each other with no match merge: each takes the other's blast, for no move.
    // The row keeps a move, (6,r) to (5,r), since a merge is none to the board: with no move left it
    // reshuffles, and the swipe meets other jewels.
    assertTrue(Play.settle(phone, 25));
    int r = plainRow(false);
    int keep = 1 + (3 + 2 * r) % 6;
    layOut(new int[][] {{4, r, keep}, {6, r, keep}});
    Tile a = Play.board().cells[0][r].jewel;
    Tile c = Play.board().cells[1][r].jewel;
    a.addCoating(Obstacle.create("Lh", a));
    c.addCoating(Obstacle.create("Lv", c));
    int moves = Play.level().sideBar.movesLeft;
    Play.swipe(phone, 0, r, 1, r);
    assertTrue(phone.waitUntil(() -> a.findCoatingByName("Lv") != null && c.findCoatingByName("Lh") != null, 3));
    assertEquals(moves, Play.level().sideBar.movesLeft);

    // A matched jewel with a flash "Lh" blasts its whole row.
    r = runOneSwipeAway(phone);
    Tile[] line = new Tile[7];
    for (int x = 0; x < 7; x++) {
      line[x] = Play.board().cells[x][r].jewel;
    }
    line[0].addCoating(Obstacle.create("Lh", line[0]));
    Play.swipe(phone, 3, r, 2, r);
    assertTrue(Play.settle(phone, 30));
    for (Tile t : line) {
      assertNull(t.getParent());
    }

    // A matched jewel with an arrow coat "A0" copies itself onto the diagonal cells, whose jewels go.
    r = runOneSwipeAway(phone);
    Tile arrowed = Play.board().cells[1][r].jewel;
    // Only jewels and stones take a copy; a joker or the key there stays.
    Tile[] diagonal = Arrays.stream(new Tile[] {Play.board().cells[0][r - 1].jewel, Play.board().cells[2][r - 1].jewel,
        Play.board().cells[3][r - 2].jewel}).filter(t -> t instanceof JewelTile).toArray(Tile[]::new);
    arrowed.addCoating(Obstacle.create("A0", arrowed));
    Play.swipe(phone, 3, r, 2, r);
    assertTrue(phone.waitUntil(() -> Arrays.stream(diagonal).allMatch(t -> t.getParent() == null), 5));

    // A mirrored tag "G1" leaves its matched jewel for another plain jewel.
    r = runOneSwipeAway(phone);
    Tile tagged = Play.board().cells[0][r].jewel;
    Obstacle tag = Obstacle.create("G1", tagged);
    tagged.addCoating(tag);
    Play.swipe(phone, 3, r, 2, r);
    assertTrue(phone.waitUntil(() -> tagged.getParent() == null && tag.getParent() != tagged && tag.getParent() instanceof JewelTile, 5));
  }
}

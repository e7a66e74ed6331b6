package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.level.WinLevelTest;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J17: level 7 of levels.txt played to its goal. It has no gray tiles, so the key (top of column
// 3) must come down to the chest (bottom of column 3) as the jewels under it are matched away.
@RunWith(RobolectricTestRunner.class)
public class LevelGoalTest
{
  public static KeyTile key()
  {
    GameBoard b = Play.board();
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      if (b.cells[x][y].jewel instanceof KeyTile) {
        return (KeyTile) b.cells[x][y].jewel;
      }
    }
    return null;
  }

  @Test
  public void theKeyReachesTheChest()
  {
    Phone phone = Phone.start(false);
    // The level's moves and 160 more: the swaps below read a random board less well than a player. The key can
    // wait two or three rows above the chest for many moves, the board settling after each, until a run goes
    // through a cell under it (87 moves in all, once in 29 runs).
    SpaceGemsGame.getInstance().ads.settings.max_moves_addition = 160;
    Play.toLevel(phone, "Puzzle", 7);
    assertTrue(Play.settle(phone, 20));
    KeyTile key = key();
    assertNotNull(key);
    assertEquals(3, key.col);
    assertTrue(Play.board().cells[3][0].jewel instanceof ChestTile);
    for (int move = 0; move < 200 && key() != null; move++)
    {
      // The best swap for the goal has runs that clear jewels between the key and the chest;
      // coated jewels only when no plain one matches.
      int[] best = null;
      int bestScore = 0;
      KeyTile k = key();
      GameBoard b = Play.board();
      for (int coated = 0; coated < 2 && best == null; coated++) {
        int[][] g = new int[b.columns][b.rows];
        for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) g[x][y] = Play.color(x, y, coated == 1);
        for (int[] s : Play.swaps(coated == 1)) {
          int t = g[s[0]][s[1]]; g[s[0]][s[1]] = g[s[2]][s[3]]; g[s[2]][s[3]] = t;
          int score = s[4] + 3 * (Math.max(WinLevelTest.worth(b, g, s[0], s[1], k.col, k.row), 0)
              + Math.max(WinLevelTest.worth(b, g, s[2], s[3], k.col, k.row), 0));
          g[s[2]][s[3]] = g[s[0]][s[1]]; g[s[0]][s[1]] = t;
          if (s[4] >= 3 && score > bestScore) {
            best = s;
            bestScore = score;
          }
        }
      }
      if (best == null) {
        // No run: the hinted swap is played, else the board reshuffles.
        if (!WinLevelTest.swapAsHinted(phone, b)) phone.play(2);
        Play.settle(phone, 25);
        continue;
      }
      Play.swipe(phone, best[0], best[1], best[2], best[3]);
      Play.settle(phone, 25);
    }
    assertNull("the key still waits", key());
    phone.play(1.5f);
    assertNull(key.getParent());
  }
}

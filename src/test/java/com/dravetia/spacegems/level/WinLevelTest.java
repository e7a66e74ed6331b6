package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import com.badlogic.gdx.math.Vector2;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.phone.Phone;
import com.dravetia.spacegems.piece.Gate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J27: gray tiles cleared, the key falls into the chest, the board's bonus mode ends in VICTORY and
// the won result.
@RunWith(RobolectricTestRunner.class)
public class WinLevelTest
{
  static int colour(GameBoard b, int c, int r)
  {
    return c < b.columns && r < b.rows && b.cells[c][r].jewel instanceof JewelTile ? ((JewelTile) b.cells[c][r].jewel).color : -1;
  }

  static boolean lines(int[][] g, int c, int r)
  {
    int k = g[c][r], h = 1, v = 1;
    for (int x = c - 1; x >= 0 && g[x][r] == k; x--) h++;
    for (int x = c + 1; x < g.length && g[x][r] == k; x++) h++;
    for (int y = r - 1; y >= 0 && g[c][y] == k; y--) v++;
    for (int y = r + 1; y < g[0].length && g[c][y] == k; y++) v++;
    return k >= 0 && (h >= 3 || v >= 3);
  }

  // Plays swaps as a player reading the board would: a swap that matches, on gray tiles first,
  // then under the key. Returns when the board has left the screen.
  public static void playToTheEnd(Phone phone, float seconds)
  {
    LevelScreen level = (LevelScreen) phone.screen();
    GameBoard b = level.board;
    long end = System.currentTimeMillis() + (long) (seconds * 1000);
    while (phone.screen() == level && System.currentTimeMillis() < end)
    {
      phone.waitUntil(() -> b.isIdle() && b.jewelsInMove.isEmpty(), 3);
      int[][] g = new int[b.columns][b.rows];
      int keyCol = -1, keyRow = -1;
      for (int c = 0; c < b.columns; c++) {
        for (int r = 0; r < b.rows; r++) {
          g[c][r] = colour(b, c, r);
          if (b.cells[c][r].jewel instanceof KeyTile) { keyCol = c; keyRow = r; }
        }
      }
      int best = -1, from = 0, to = 0;
      for (int c = 0; c < b.columns; c++) {
        for (int r = 0; r < b.rows; r++) {
          for (int d = 0; d < 2; d++)
          {
            int c2 = c + 1 - d, r2 = r + d;
            if (g[c][r] < 0 || colour(b, c2, r2) < 0) continue;
            g[c][r] = g[c2][r2]; g[c2][r2] = colour(b, c, r);
            boolean one = lines(g, c, r), two = lines(g, c2, r2);
            g[c2][r2] = g[c][r]; g[c][r] = colour(b, c, r);
            int worth = (one && b.cells[c][r].obstacle instanceof Gate ? 4 : 0) + (two && b.cells[c2][r2].obstacle instanceof Gate ? 4 : 0)
                + (one && c == keyCol && r < keyRow || two && c2 == keyCol && r2 < keyRow ? 3 : 0) + (int) (Math.random() * 3);
            if ((one || two) && worth > best) { best = worth; from = c * 100 + r; to = c2 * 100 + r2; }
          }
        }
      }
      if (best < 0) { phone.play(0.5f); continue; }
      Vector2 p = b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.cells[from / 100][from % 100].posX, b.cells[from / 100][from % 100].posY)));
      Vector2 q = b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.cells[to / 100][to % 100].posX, b.cells[to / 100][to % 100].posY)));
      phone.drag(p.x, p.y, q.x, q.y);
    }
  }

  @Test
  public void keyInTheChestWinsTheLevel() throws IOException
  {
    FailLevelTest.settings("\"level_times_base\":[900,900,900,900,900],\"array_best_scores_timed\":[9,9]");
    Phone phone = Phone.start(false);
    LevelScreen level = FailLevelTest.openLevel(phone, "Challenge", "3");
    phone.play(3);
    playToTheEnd(phone, 420);
    assertTrue(level.board.bonusMode);
    assertTrue(phone.seen.toString(), phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 10));
    phone.play(3);
    assertNotNull(phone.find("LEVEL 3 COMPLETE!"));
    assertTrue(((LevelResultScreen) phone.screen()).won);
    assertTrue(SpaceGemsGame.getInstance().ads.settings.array_best_scores_timed[2] > 0);
  }
}

package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.game.effects.ArrowHint;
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
  // The colour of a jewel that can match (and, when free, be swapped: no wall or chain holds it in its cell),
  // or -1. A cage holds its jewel out of both.
  static int colour(GameBoard b, int c, int r, boolean free)
  {
    MapItem m = c < b.columns && r < b.rows ? b.cells[c][r] : null;
    return m != null && m.jewel instanceof JewelTile && (m.cover == null || m.cover.isSwappable()) && (!free || m.canFall())
        ? ((JewelTile) m.jewel).color : -1;
  }

  // What the runs through (c, r) of the colour grid clear: -1 for none, else 4 for each gray tile,
  // 3 for each cell under the key and 1 for each cell in the row just under it (the jewels that come
  // there may make a run with the one the key waits on).
  public static int worth(GameBoard b, int[][] g, int c, int r, int keyCol, int keyRow)
  {
    int k = g[c][r], left = c, right = c, down = r, up = r, worth = 0;
    while (left > 0 && g[left - 1][r] == k) left--;
    while (right < g.length - 1 && g[right + 1][r] == k) right++;
    while (down > 0 && g[c][down - 1] == k) down--;
    while (up < g[0].length - 1 && g[c][up + 1] == k) up++;
    if (k < 0 || right - left < 2 && up - down < 2) return -1;
    for (int x = left; x <= right && right - left >= 2; x++) worth += (b.cells[x][r].obstacle instanceof Gate ? 4 : 0) + (x == keyCol && r < keyRow ? 3 : 0) + (r == keyRow - 1 ? 1 : 0);
    for (int y = down; y <= up && up - down >= 2; y++) worth += (b.cells[c][y].obstacle instanceof Gate ? 4 : 0) + (c == keyCol && y < keyRow ? 3 : 0) + (y == keyRow - 1 ? 1 : 0);
    return worth;
  }

  // Plays swaps as a player reading the board would: a swap that matches, the more gray tiles and
  // cells under the key its runs clear and the lower it lies the better. Returns when the board has
  // left the screen.
  public static void playToTheEnd(Phone phone, float seconds)
  {
    LevelScreen level = (LevelScreen) phone.screen();
    GameBoard b = level.board;
    float end = phone.time() + seconds;
    while (phone.screen() == level && phone.time() < end)
    {
      phone.waitUntil(() -> b.isIdle() && b.jewelsInMove.isEmpty(), 3);
      int[][] g = new int[b.columns][b.rows];
      int keyCol = -1, keyRow = -1;
      for (int c = 0; c < b.columns; c++) {
        for (int r = 0; r < b.rows; r++) {
          g[c][r] = colour(b, c, r, false);
          if (b.cells[c][r].jewel instanceof KeyTile) { keyCol = c; keyRow = r; }
        }
      }
      int best = -1, from = 0, to = 0;
      for (int c = 0; c < b.columns; c++) {
        for (int r = 0; r < b.rows; r++) {
          for (int d = 0; d < 2; d++)
          {
            int c2 = c + 1 - d, r2 = r + d;
            // The board refuses a swap of a held jewel or across a barrier.
            if (colour(b, c, r, true) < 0 || colour(b, c2, r2, true) < 0 || barrierBetween(b, c, r, d)) continue;
            int t = g[c][r]; g[c][r] = g[c2][r2]; g[c2][r2] = t;
            int one = worth(b, g, c, r, keyCol, keyRow), two = worth(b, g, c2, r2, keyCol, keyRow);
            g[c2][r2] = g[c][r]; g[c][r] = t;
            int worth = Math.max(one, 0) + Math.max(two, 0) + (b.rows - r) / 3 + (int) (Math.random() * 3);
            if ((one >= 0 || two >= 0) && worth > best) { best = worth; from = c * 100 + r; to = c2 * 100 + r2; }
          }
        }
      }
      if (best < 0) {
        if (!swapAsHinted(phone, b)) phone.play(0.5f);
        continue;
      }
      swipe(phone, b, from / 100, from % 100, to / 100, to % 100);
    }
  }

  // Whether a barrier lies between a cell and its right (d 0) or upper (d 1) neighbour: the board refuses that swap.
  public static boolean barrierBetween(GameBoard b, int c, int r, int d)
  {
    return (d == 0 ? b.cells[c][r].lowerBlock : b.cells[c + 1 - d][r + d].upperBlock) != null;
  }

  // With no swap of two jewels that makes a run, a player waits for the board's hint and plays it: it also finds a
  // joker's swap, a swap with the key and one into an empty cell (the board, which still has that move, does not
  // reshuffle). False when no arrow is shown.
  public static boolean swapAsHinted(Phone phone, GameBoard b)
  {
    for (Actor hint : b.getChildren()) {
      // The shown arrow (not one fading out) lies halfway between the two cells.
      if (!(hint instanceof ArrowHint) || hint.getColor().a < 1) {
        continue;
      }
      for (int c = 0; c < b.columns; c++) {
        for (int r = 0; r < b.rows; r++) {
          for (int d = 0; d < 2; d++)
          {
            int c2 = c + 1 - d, r2 = r + d;
            if (c2 < b.columns && r2 < b.rows && Math.abs((b.cells[c][r].posX + b.cells[c2][r2].posX) / 2 - hint.getX(1)) < 1
                && Math.abs((b.cells[c][r].posY + b.cells[c2][r2].posY) / 2 - hint.getY(1)) < 1) {
              swipe(phone, b, c, r, c2, r2);
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  static void swipe(Phone phone, GameBoard b, int c, int r, int c2, int r2)
  {
    Vector2 p = b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.cells[c][r].posX, b.cells[c][r].posY)));
    Vector2 q = b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.cells[c2][r2].posX, b.cells[c2][r2].posY)));
    phone.drag(p.x, p.y, q.x, q.y);
  }

  @Test
  public void keyInTheChestWinsTheLevel() throws IOException
  {
    FailLevelTest.settings("\"level_times_base\":[900,900,900,900,900],\"array_best_scores_timed\":[9,9]");
    Phone phone = Phone.start(false);
    LevelScreen level = FailLevelTest.openLevel(phone, "Challenge", "3");
    phone.play(3);
    // At most the level's 900 s: the level ends by then, won or timed out.
    playToTheEnd(phone, 900);
    assertTrue(level.board.bonusMode);
    assertTrue(phone.seen.toString(), phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 10));
    phone.play(3);
    assertNotNull(phone.find("LEVEL 3 COMPLETE!"));
    assertTrue(((LevelResultScreen) phone.screen()).won);
    assertTrue(SpaceGemsGame.getInstance().ads.settings.array_best_scores_timed[2] > 0);
  }
}

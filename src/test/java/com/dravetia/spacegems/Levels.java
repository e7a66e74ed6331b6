package com.dravetia.spacegems;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.level.WinLevelTest;
import com.dravetia.spacegems.phone.Phone;

// What the level tests share: the way from the main menu into a level, and a player's look at the board.
final class Levels
{
  // The options code (1 = music button, 2 = sound button) that opens every level.
  static void unlockAll(Phone phone)
  {
    for (char c : "121211221122".toCharArray()) {
      phone.tap(c == '1' ? 200 : 281, 625);
    }
  }

  // Challenge mode, world 1, level n; closes its tutorial when it shows one.
  static void open(Phone phone, int level, boolean closeTutorial)
  {
    phone.tap(phone.find("Challenge"));
    assertTrue(phone.waitUntil(() -> phone.find("World 1") != null, 5));
    phone.tap(phone.find("World 1"));
    assertTrue(phone.waitUntil(() -> phone.screen().getClass().getSimpleName().equals("LevelSelectScreen"), 5));
    phone.play(0.5f);
    phone.tap(phone.find(Integer.toString(level)));
    waitForLevel(phone, closeTutorial);
  }

  static void waitForLevel(Phone phone, boolean closeTutorial)
  {
    assertTrue(phone.waitUntil(() -> SpaceGemsGame.getInstance().levelScreen != null && phone.screen() == SpaceGemsGame.getInstance().levelScreen, 5));
    if (closeTutorial && phone.waitUntil(() -> phone.find("OK") != null, 5)) {
      phone.tap(phone.find("OK"));
    }
    phone.play(1.5f);
  }

  // The first visible button that shows the atlas region.
  static Actor image(Phone phone, String region)
  {
    return image(phone.stage().getRoot(), region);
  }

  private static Actor image(Actor actor, String region)
  {
    if (!actor.isVisible()) {
      return null;
    }
    if (Phone.isButton(actor) && region.equals(Phone.regionOf(actor))) {
      return actor;
    }
    if (actor instanceof Group) {
      for (Actor child : ((Group) actor).getChildren()) {
        Actor found = image(child, region);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  static GameBoard board()
  {
    return SpaceGemsGame.getInstance().levelScreen.board;
  }

  static MapItem at(int c, int r)
  {
    return board().cells[c][r];
  }

  // The centre of a cell in screen pixels.
  static Vector2 cell(int c, int r)
  {
    MapItem m = at(c, r);
    Vector2 p = board().localToStageCoordinates(new Vector2(m.posX, m.posY));
    return board().getStage().stageToScreenCoordinates(p);
  }

  static void swap(Phone phone, int c1, int r1, int c2, int r2)
  {
    Vector2 p = cell(c1, r1), q = cell(c2, r2);
    phone.drag(p.x, p.y, q.x, q.y);
  }

  // The colour a player sees on a plain jewel that can match (and, when free, move), or -1.
  private static int color(int c, int r, boolean free)
  {
    GameBoard b = board();
    if (c < 0 || r < 0 || c >= b.columns || r >= b.rows) {
      return -1;
    }
    MapItem m = b.cells[c][r];
    if (!(m.jewel instanceof JewelTile) || !m.jewel.isStable() || free && !m.canFall() || m.cover != null && !m.cover.isSwappable()) {
      return -1;
    }
    return ((JewelTile) m.jewel).color;
  }

  private static boolean inRun(int[][] g, int x, int y)
  {
    int h = 1, v = 1;
    for (int k = x - 1; k >= 0 && g[k][y] == g[x][y]; k--) h++;
    for (int k = x + 1; k < g.length && g[k][y] == g[x][y]; k++) h++;
    for (int k = y - 1; k >= 0 && g[x][k] == g[x][y]; k--) v++;
    for (int k = y + 1; k < g[0].length && g[x][k] == g[x][y]; k++) v++;
    return g[x][y] >= 0 && (h >= 3 || v >= 3);
  }

  // The swap of two free jewels whose run of three comes nearest to (tc,tr): on it, or next to it when beside.
  static int[] findSwap(int tc, int tr, boolean beside)
  {
    GameBoard b = board();
    int[][] g = new int[b.columns][b.rows];
    for (int c = 0; c < b.columns; c++) for (int r = 0; r < b.rows; r++) g[c][r] = color(c, r, false);
    int[] best = null;
    int bestDistance = Integer.MAX_VALUE;
    for (int c = 0; c < b.columns; c++) for (int r = 0; r < b.rows; r++) for (int d = 0; d < 2; d++)
    {
      int c2 = c + 1 - d, r2 = r + d;
      if (c2 >= b.columns || r2 >= b.rows || color(c, r, true) < 0 || color(c2, r2, true) < 0 || g[c][r] == g[c2][r2]
          || WinLevelTest.barrierBetween(b, c, r, d)) continue;
      int t = g[c][r]; g[c][r] = g[c2][r2]; g[c2][r2] = t;
      for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++)
      {
        int distance = Math.abs(Math.abs(x - tc) + Math.abs(y - tr) - (beside ? 1 : 0));
        if (inRun(g, x, y) && distance < bestDistance)
        {
          bestDistance = distance;
          best = new int[] {c, r, c2, r2};
        }
      }
      t = g[c][r]; g[c][r] = g[c2][r2]; g[c2][r2] = t;
    }
    return best;
  }

  // Where a piece (jewel, cover, floor tile, barrier or coating) lies on the board, or null.
  static int[] where(Object piece)
  {
    for (int c = 0; c < board().columns; c++) {
      for (int r = 0; r < board().rows; r++)
      {
        MapItem m = at(c, r);
        if (m.jewel == piece || m.cover == piece || m.obstacle == piece || m.upperBlock == piece || m.lowerBlock == piece
            || m.jewel != null && m.jewel.coatings != null && m.jewel.coatings.contains(piece)) {
          return new int[] {c, r};
        }
      }
    }
    return null;
  }

  // Plays swaps that match on or beside the piece (or the cell {c, r}) until the condition holds (at most tries swaps).
  static boolean playAt(Phone phone, Object piece, boolean beside, int tries, Phone.Condition done)
  {
    for (int i = 0; i < tries && !done.holds(); i++)
    {
      // Looks for the condition while the board settles too: a cascade may go on past it (a stone hit twice breaks).
      phone.waitUntil(() -> done.holds() || board().isIdle() && board().jewelsInMove.isEmpty(), 5);
      if (done.holds()) {
        break;
      }
      int[] p = piece instanceof int[] ? (int[]) piece : where(piece);
      int[] s = p == null ? findSwap(0, 0, false) : findSwap(p[0], p[1], beside);
      if (s == null) {
        // No run among jewels: the board's hint (such as a jewel into a cell left empty under a frozen one), or,
        // with no move left, the board reshuffles.
        if (!WinLevelTest.swapAsHinted(phone, board())) {
          phone.play(1);
        }
        continue;
      }
      swap(phone, s[0], s[1], s[2], s[3]);
      phone.waitUntil(done, 3);
    }
    return done.holds();
  }
}

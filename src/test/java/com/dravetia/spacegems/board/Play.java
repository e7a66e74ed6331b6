package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpaceGemsGame;

import com.badlogic.gdx.math.Vector2;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.WinLevelTest;
import com.dravetia.spacegems.phone.Phone;

// What the job tests of a level share: reaching a level from the main menu as a player does, and
// swiping jewels by their cells.
final class Play
{
  private Play()
  {
  }

  // Main menu -> mode -> world 1 -> level. Past level 1 the options panel's editor code
  // (music 1, sound 2) opens every level first.
  static Phone open(String mode, int level)
  {
    return toLevel(Phone.start(false), mode, level);
  }

  static Phone toLevel(Phone phone, String mode, int level)
  {
    if (level > 1) {
      for (char c : "121211221122".toCharArray()) {
        phone.tap(c == '1' ? 200 : 281, 625);
      }
    }
    phone.tap(phone.find(mode));
    phone.play(0.8f);
    phone.tap(240, 330);
    phone.play(0.8f);
    phone.tap(56 + 92 * ((level - 1) % 5), 179 + 92 * ((level - 1) / 5));
    phone.waitUntil(() -> phone.screen() instanceof LevelScreen, 5);
    return phone;
  }

  static LevelScreen level()
  {
    return SpaceGemsGame.getInstance().levelScreen;
  }

  static GameBoard board()
  {
    return level().board;
  }

  // Waits until the board takes swipes and nothing moves on it.
  static boolean settle(Phone phone, float seconds)
  {
    return phone.waitUntil(() -> board().boardChecked && board().isIdle() && !board().boardChanged && !board().shuffling, seconds);
  }

  static Vector2 at(Phone phone, int col, int row)
  {
    return phone.centre(board().cells[col][row].cell);
  }

  static void swipe(Phone phone, int col, int row, int col2, int row2)
  {
    Vector2 a = at(phone, col, row);
    Vector2 b = at(phone, col2, row2);
    phone.drag(a.x, a.y, b.x, b.y);
  }

  static int color(int col, int row, boolean coated)
  {
    GameBoard b = board();
    if (col < 0 || row < 0 || col >= b.columns || row >= b.rows) {
      return -1;
    }
    Tile t = b.cells[col][row].jewel;
    return t != null && b.cells[col][row].cover == null && t.getClass() == JewelTile.class && (coated || t.getCoatingCount() == 0) ? ((JewelTile) t).color : -1;
  }

  // The longest run through a cell of the colour grid.
  static int run(int[][] g, int x, int y)
  {
    int c = g[x][y];
    if (c <= 0) {
      return 0;
    }
    int h = 1;
    int v = 1;
    for (int i = x - 1; i >= 0 && g[i][y] == c; i--) h++;
    for (int i = x + 1; i < g.length && g[i][y] == c; i++) h++;
    for (int i = y - 1; i >= 0 && g[x][i] == c; i--) v++;
    for (int i = y + 1; i < g[0].length && g[x][i] == c; i++) v++;
    return Math.max(h, v);
  }

  // Every swap of two plain, uncovered neighbouring jewels with no barrier between them (runs count plain, uncovered ones only), as
  // {col, row, col2, row2, longest run after the swap}.
  static java.util.List<int[]> swaps(boolean coated)
  {
    GameBoard b = board();
    java.util.List<int[]> all = new java.util.ArrayList<>();
    int[][] g = new int[b.columns][b.rows];
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) g[x][y] = color(x, y, coated);
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) for (int d = 0; d < 2; d++)
    {
      int x2 = x + 1 - d;
      int y2 = y + d;
      if (x2 >= b.columns || y2 >= b.rows || g[x][y] <= 0 || g[x2][y2] <= 0 || g[x][y] == g[x2][y2]
          || WinLevelTest.barrierBetween(b, x, y, d)) continue;
      int t = g[x][y]; g[x][y] = g[x2][y2]; g[x2][y2] = t;
      all.add(new int[] {x, y, x2, y2, Math.max(run(g, x, y), run(g, x2, y2))});
      t = g[x][y]; g[x][y] = g[x2][y2]; g[x2][y2] = t;
    }
    return all;
  }

  // A swap whose longest run is at least the given length, or for 0 one that makes no match.
  static int[] findSwap(int length)
  {
    for (int[] s : swaps(false)) {
      if (length == 0 ? s[4] < 3 : s[4] >= length) {
        return s;
      }
    }
    return null;
  }
}

package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J16: the joker of level 2 (code K0 at column 1, row 4) swapped with a jewel blasts every jewel of
// that jewel's colour, and the swap costs a move.
@RunWith(RobolectricTestRunner.class)
public class JokerTest
{
  static int jewels(int color)
  {
    GameBoard b = Play.board();
    int n = 0;
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      n += b.cells[x][y].jewel instanceof JewelTile && ((JewelTile) b.cells[x][y].jewel).color == color ? 1 : 0;
    }
    return n;
  }

  @Test
  public void theJokerTakesEveryJewelOfTheSwappedColour()
  {
    Phone phone = Play.open("Puzzle", 2);
    assertTrue(Play.settle(phone, 10));
    GameBoard b = Play.board();
    // The level's joker, wherever the start of the level has moved it, and a jewel beside it.
    int jx = -1;
    int jy = -1;
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      if (b.cells[x][y].jewel instanceof JokerTile && x + 1 < b.columns && b.cells[x + 1][y].jewel instanceof JewelTile) {
        jx = x;
        jy = y;
      }
    }
    assertTrue(jx >= 0);
    int color = ((JewelTile) b.cells[jx + 1][jy].jewel).color;
    int many = jewels(color);
    int score = Play.level().scoreBoard.targetScore;
    int moves = Play.level().sideBar.movesLeft;
    Play.swipe(phone, jx, jy, jx + 1, jy);
    phone.play(1);
    assertTrue(jewels(color) < many);
    assertTrue(Play.settle(phone, 30));
    assertTrue(Play.level().scoreBoard.targetScore >= score + many * 100);
    assertEquals(moves - 1, Play.level().sideBar.movesLeft);
  }
}

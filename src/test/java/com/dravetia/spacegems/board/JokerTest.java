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
// that jewel's colour; a joker swapped with nothing to take is refused.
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
    assertTrue(b.cells[1][4].jewel instanceof JokerTile);
    int color = ((JewelTile) b.cells[2][4].jewel).color;
    int many = jewels(color);
    int score = Play.level().scoreBoard.targetScore;
    int moves = Play.level().sideBar.movesLeft;
    Play.swipe(phone, 1, 4, 2, 4);
    phone.play(1);
    assertTrue(jewels(color) < many);
    assertTrue(Play.settle(phone, 30));
    assertTrue(Play.level().scoreBoard.targetScore >= score + many * 100);
    assertEquals(moves - 1, Play.level().sideBar.movesLeft);
  }
}

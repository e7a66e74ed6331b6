package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J14: swiping swaps two jewels. A swap that makes a match stays (its jewels clear) and costs a
// move in Puzzle mode;
// one that makes none swaps back; a swap across a barrier is refused with a shake.
@RunWith(RobolectricTestRunner.class)
public class SwapTest
{
  @Test
  public void swapsStaySwapBackOrAreRefused()
  {
    Phone phone = Play.open("Puzzle", 3);
    assertTrue(Play.settle(phone, 10));
    GameBoard b = Play.board();
    LevelProgress bar = Play.level().sideBar;
    int moves = bar.movesLeft;

    // No match: the two jewels go back to their cells, no move is spent.
    int[] s = Play.findSwap(0);
    Tile first = b.cells[s[0]][s[1]].jewel;
    Tile second = b.cells[s[2]][s[3]].jewel;
    Play.swipe(phone, s[0], s[1], s[2], s[3]);
    assertTrue(Play.settle(phone, 5));
    assertSame(first, b.cells[s[0]][s[1]].jewel);
    assertSame(second, b.cells[s[2]][s[3]].jewel);
    assertEquals(moves, bar.movesLeft);

    // Across the barrier on the right edge of (0,1): refused at once, both jewels shake.
    assertNotNull(b.cells[0][1].lowerBlock);
    first = b.cells[0][1].jewel;
    second = b.cells[1][1].jewel;
    Play.swipe(phone, 0, 1, 1, 1);
    assertNotEquals(0f, first.getRotation(), 0f);
    assertNotEquals(0f, second.getRotation(), 0f);
    assertTrue(Play.settle(phone, 5));
    assertSame(first, b.cells[0][1].jewel);
    assertSame(second, b.cells[1][1].jewel);
    assertEquals(moves, bar.movesLeft);

    // Two matching swaps in a row: each stays and costs one move.
    for (int i = 1; i <= 2; i++)
    {
      s = Play.findSwap(3);
      Play.swipe(phone, s[0], s[1], s[2], s[3]);
      assertTrue(Play.settle(phone, 30));
      assertEquals(moves - i, bar.movesLeft);
      assertEquals(Integer.toString(moves - i), bar.timerLabel.text);
    }
  }
}

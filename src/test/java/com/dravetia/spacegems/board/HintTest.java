package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J20: after some idle seconds an arrow hints a swap that makes a match; touching the board fades it.
@RunWith(RobolectricTestRunner.class)
public class HintTest
{
  @Test
  public void anIdleBoardHintsASwapUntilTouched()
  {
    Phone phone = Play.open("Puzzle", 3);
    assertTrue(Play.settle(phone, 10));
    GameBoard b = Play.board();
    assertNull(b.swapHint);
    assertTrue(phone.waitUntil(() -> b.swapHint != null, 8));
    // The hint names two neighbouring cells, and the arrow sits between them.
    assertEquals(1, Math.abs(b.hintCol - b.hintOtherCol) + Math.abs(b.hintRow - b.hintOtherRow));
    {
      float x = (b.cells[b.hintCol][b.hintRow].posX + b.cells[b.hintOtherCol][b.hintOtherRow].posX) / 2;
      assertTrue(Math.abs(b.swapHint.getX(1) - x) < 1);
    }
    // A tap on the board (a press with no swipe) takes the hint away; it comes back after idling.
    Vector2 p = Play.at(phone, 3, 4);
    phone.tap(p.x, p.y);
    assertNull(b.swapHint);
    assertTrue(phone.waitUntil(() -> b.swapHint != null, 8));
    // The hinted swap makes a match: it stays and costs a move.
    int moves = Play.level().sideBar.movesLeft;
    Play.swipe(phone, b.hintCol, b.hintRow, b.hintOtherCol, b.hintOtherRow);
    assertTrue(Play.settle(phone, 30));
    assertEquals(moves - 1, Play.level().sideBar.movesLeft);
  }
}

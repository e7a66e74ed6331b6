package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J21: when no move is left and the reshuffle finds none in its 20 tries, the board locks and
// shows NO SPACE. A player cannot force that, so every jewel of level 1 gets a chain (chained
// jewels neither swap nor move in a shuffle) on colours with no run.
@RunWith(RobolectricTestRunner.class)
public class NoSpaceTest
{
  @Test
  public void aFailedReshuffleShowsNoSpaceAndLocksTheBoard()
  {
    Phone phone = RulesTest.openLevelOne();
    GameBoard b = Play.board();
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      Tile t = b.cells[x][y].jewel;
      if (t != null) {
        t.addCoating(Obstacle.create("C1", t));
      }
    }
    RulesTest.layOut(new int[0][]);
    assertTrue(phone.waitUntil(() -> phone.find("NO SPACE") != null, 5));
    assertTrue(b.outOfSpace);
    assertFalse(phone.find("RESHUFFLE") != null);
    // Locked: a swipe that would match, its jewels' chains taken off, is refused and spends no move.
    Tile[] row = {b.cells[0][0].jewel, b.cells[1][0].jewel, b.cells[2][0].jewel, b.cells[3][0].jewel};
    for (int x = 0; x < 4; x++) {
      row[x].removeCoating(row[x].peekTopCoating());
      ((JewelTile) row[x]).setColor(x == 2 ? 1 : 6);
    }
    int moves = Play.level().sideBar.movesLeft;
    Play.swipe(phone, 3, 0, 2, 0);
    phone.play(1);
    assertSame(row[2], b.cells[2][0].jewel);
    assertSame(row[3], b.cells[3][0].jewel);
    assertEquals(moves, Play.level().sideBar.movesLeft);
  }
}

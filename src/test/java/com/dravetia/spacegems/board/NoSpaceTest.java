package com.dravetia.spacegems.board;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    // Locked: swipes are refused.
    assertTrue(b.bonusPending);
  }
}

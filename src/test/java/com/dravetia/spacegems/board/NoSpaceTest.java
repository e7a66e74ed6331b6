package com.dravetia.spacegems.board;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.effects.GameSettings;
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
    Phone phone = Phone.start(false);
    GameSettings settings = SpaceGemsGame.getInstance().ads.settings;
    settings.bonus_joker_prob_on_screen = settings.bonus_time_prob_on_screen = 0;
    settings.bonus_flash_horiz_prob_on_screen = settings.bonus_flash_vert_prob_on_screen = 0;
    Play.toLevel(phone, "Puzzle", 1);
    phone.waitUntil(() -> phone.find("OK") != null, 10);
    phone.tap(phone.find("OK"));
    assertTrue(Play.settle(phone, 10));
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

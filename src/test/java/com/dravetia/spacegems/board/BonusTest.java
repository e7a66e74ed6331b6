package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Multiplier;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J19: random bonuses, here set (as the settings server may) to come always: every random jewel
// of the level starts with a x2 multiplier, and every new falling jewel with a flash; fixed
// colours get none.
@RunWith(RobolectricTestRunner.class)
public class BonusTest
{
  // On the board or falling.
  static int count(Class<?> coating)
  {
    GameBoard b = Play.board();
    int n = 0;
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++) {
      Tile t = b.cells[x][y].jewel;
      n += t != null && t.findCoating(coating) != null ? 1 : 0;
    }
    for (Tile t : b.jewelsInMove) {
      n += t.findCoating(coating) != null ? 1 : 0;
    }
    return n;
  }

  @Test
  public void bonusesComeOnScreenAndFalling()
  {
    Phone phone = Phone.start(false);
    GameSettings settings = SpaceGemsGame.getInstance().ads.settings;
    settings.bonus_joker_prob_on_screen = settings.bonus_time_prob_on_screen = 0;
    settings.bonus_mul2_prob_on_screen = 1;
    settings.bonus_joker_prob_falling = 0;
    settings.bonus_flash_horiz_prob_falling = 1;
    Play.toLevel(phone, "Puzzle", 3);
    // Level 3's random jewels (J0) all carry x2; its coloured ones and empty cells do not.
    int random = 0;
    for (String[] column : SpaceGemsGame.getInstance().level.jTiles) for (String code : column) {
      random += code.equals("J0") ? 1 : 0;
    }
    assertTrue(random > 40);
    assertEquals(random, count(Multiplier.class));
    assertEquals(0, count(FlashIcon.class));
    assertTrue(Play.settle(phone, 10));
    // Matches bring new jewels in from the top, each with a flash.
    int flashes = count(FlashIcon.class);
    for (int i = 0; i < 3 && count(FlashIcon.class) <= flashes; i++) {
      int[] s = null;
      for (int[] each : Play.swaps(true)) {
        s = each[4] >= 3 ? each : s;
      }
      Play.swipe(phone, s[0], s[1], s[2], s[3]);
      phone.waitUntil(() -> count(FlashIcon.class) > flashes, 8);
      Play.settle(phone, 15);
    }
    assertTrue(count(FlashIcon.class) > flashes);
  }
}

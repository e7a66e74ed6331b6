/*
 * Drives the game on a Robolectric phone through the developer tool buttons, then checks the
 * result screen, level number, play count and saved best score that follow.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.level.LevelResultScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J44: the ad test buttons load an interstitial and show the won result of level 15.
@RunWith(RobolectricTestRunner.class)
public class AdTestButtonsTest
{
  @Test
  public void interstitialLoadsAndTheWonResultShows()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    // The editor tap code comes first, since without it the main menu shows no tool buttons to
    // find.
    DevTools.unlock(phone, DevTools.EDITOR_CODE);
    assertFalse(AdManager.instance.interstitialLoaded);
    phone.tap(phone.find("L. INT."));
    // Loading finishes later, so the flag is polled with waitUntil rather than checked right after
    // the tap.
    assertTrue(phone.waitUntil(() -> AdManager.instance.interstitialLoaded, 5));
    phone.tap(phone.find("SHOW INTERST."));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 5));
    // Half a second of play lets the result screen lay out its labels before they are found by
    // text.
    phone.play(0.5f);
    assertNotNull(phone.find("LEVEL 15 COMPLETE!"));
    assertNotNull(phone.find("45,370"));
    assertEquals(15, game.level.levelNumber);
    assertEquals(1, game.ads.settings.games_played);
    assertTrue(game.ads.getBestScore(15, Level.Mode.TIMED) > 0);
  }
}

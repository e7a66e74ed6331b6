/*
 * Writes settings that make a win of level 3 lead to the rating prompt, wins the level with the
 * shared autoplayer and walks from the result screen to RateUsScreen. The RATE button is found by
 * its text among the stage's children. The store intent is read from Robolectric's record of
 * started activities, so no store app is needed.
 */
package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J33: a new best score after enough games asks for a rating; RATE opens the store, switches the
// prompt off and goes on to the next level.
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest
{
  @Test
  public void newBestAsksForARatingThenGoesOn() throws IOException
  {
    // Only levels 1 and 2 have best scores, so any win of level 3 is a new best.
    FailLevelTest.settings("\"level_times_base\":[900,900,900,900,900],\"thresh_level_for_rating\":3,\"games_played_since_rating_request\":12,\"array_best_scores_timed\":[9,9]");
    Phone phone = Phone.start(false);
    GameSettings s = SpaceGemsGame.getInstance().ads.settings;
    FailLevelTest.openLevel(phone, "Challenge", "3");
    phone.play(3);
    WinLevelTest.playToTheEnd(phone, 900);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 10));
    LevelResultScreen result = (LevelResultScreen) phone.screen();
    // A mistake: Next is tapped before the bar has counted the total and the button has come up.
    phone.tap(result.nextButton);
    assertSame(result, phone.screen());
    assertTrue(phone.waitUntil(() -> result.nextButton.getScaleX() > 0.5f, 15));
    phone.play(0.5f);
    phone.tap(result.nextButton);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof RateUsScreen, 5));
    // The decision's letter is appended to show_rating_codes, and the count of games since the
    // request starts over.
    assertTrue(s.show_rating_codes.endsWith("R"));
    assertEquals(0, s.games_played_since_rating_request);
    assertNotNull(phone.find("Later"));
    assertNotNull(phone.find("Never"));
    for (Actor button : phone.stage().getRoot().getChildren()) {
      if (Phone.isButton(button) && Phone.textsOf(button).equals("RATE")) {
        phone.tap(button);
      }
    }
    assertFalse(s.rating_enabled);
    Intent store = shadowOf(phone.activity).getNextStartedActivity();
    assertTrue(store.getDataString().startsWith("market://details?id="));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelScreen, 5));
    // After the store, play goes on with the level after 3.
    assertEquals(4, SpaceGemsGame.getInstance().level.levelNumber);
  }
}

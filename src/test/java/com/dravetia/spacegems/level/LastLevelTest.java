/*
 * Fills the first 399 best scores with 9, bookmarks level 400 and wins it with the shared
 * autoplayer. Next must then lead to LastLevelScreen without moving levelNumber past 400, and BACK
 * from there goes to the main menu.
 */
package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J34: Next after winning level 400 shows that no levels are left and offers a mode not yet played.
@RunWith(RobolectricTestRunner.class)
public class LastLevelTest
{
  @Test
  public void nextAfterLevel400ShowsNoMoreLevels() throws IOException
  {
    int[] done = new int[399];
    Arrays.fill(done, 9);
    // Arrays.toString gives "[9, 9, ...]"; dropping the spaces leaves a JSON array of 399 nines.
    FailLevelTest.settings("\"level_times_base\":[900,900,900,900,900],\"bookmarked_level_timed\":400,\"array_best_scores_timed\":"
        + Arrays.toString(done).replace(" ", ""));
    Phone phone = Phone.start(false);
    FailLevelTest.openLevel(phone, "Challenge", "400");
    assertEquals(400, SpaceGemsGame.getInstance().level.levelNumber);
    phone.play(3);
    WinLevelTest.playToTheEnd(phone, 900);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 10));
    LevelResultScreen result = (LevelResultScreen) phone.screen();
    // The button grows in after the score is counted; waiting for half its scale and half a second
    // more keeps the tap from coming too early.
    assertTrue(phone.waitUntil(() -> result.nextButton.getScaleX() > 0.5f, 15));
    phone.play(0.5f);
    phone.tap(result.nextButton);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LastLevelScreen, 5));
    assertNotNull(phone.find("NO MORE"));
    assertNotNull(phone.find("Can you beat the"));
    assertEquals(400, SpaceGemsGame.getInstance().level.levelNumber);
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen, 5));
  }
}

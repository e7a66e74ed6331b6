/*
 * Lets a 33-second timed level run out, takes the rewarded video from the result screen and
 * follows the game back into the same LevelScreen object. The session's SaveData carries the time
 * across the video, so it is read before the tap and again after it. A second time-out then checks
 * that the video is no longer offered.
 */
package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.SaveData;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J30: a failed timed level offers the rewarded video once; the reward adds time to the saved
// state and returns to the level through READY? / GO!.
@RunWith(RobolectricTestRunner.class)
public class RewardedContinueTest
{
  @Test
  public void watchingTheVideoContinuesTheLevelOnce() throws IOException
  {
    FailLevelTest.settings("\"level_times_base\":[33,33,33,33,33],\"rewarded_ads_enabled\":1,\"rewarded_ads_time\":8,\"array_best_scores_timed\":[5000]");
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    LevelScreen level = FailLevelTest.openLevel(phone, "Challenge", "2");
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 45));
    phone.play(1);
    SaveData saved = game.session.saveData;
    // Time left in the saved state before the reward, to which rewarded_ads_time must add 8.
    float savedTimeLeft = saved.totalTime;
    assertFalse(saved.finished);
    phone.tap(phone.find("Watch ad"));
    assertTrue(phone.waitUntil(() -> phone.screen() == level, 5));
    assertTrue(saved.finished);
    assertEquals(savedTimeLeft + 8, saved.totalTime, 0.001f);
    assertNotNull(phone.find("READY?"));
    phone.tap(phone.find("GO!"));
    assertNull(phone.find("READY?"));
    // About 9 s remain after the 8 s reward, within a 1 s margin.
    assertEquals(8.99f, level.sideBar.timeLeft, 1f);
    String stats = Arrays.toString(game.ads.settings.array_ad_stats);
    // These are substring checks, so RL=1 and RA=1 match whatever network letter comes before
    // them.
    assertTrue(stats, stats.contains("GRR=1") && stats.contains("RL=1") && stats.contains("RA=1"));
    // The continue is used: the second failure offers no video, only Restart and Menu.
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 15));
    phone.play(1);
    // The second result leads back to the same level screen it came from.
    assertSame(level, ((LevelResultScreen) phone.screen()).backScreen);
    assertNull(phone.find("Watch ad"));
    assertNotNull(phone.find("Restart"));
  }
}

/*
 * Plays a timed level of 6 seconds until it runs out, with settings that let an interstitial load
 * during play. It then leaves the result screen through Menu and checks that the ad was used up.
 * games_played and games_started_without_ads are the stored counters the interstitial decision
 * reads.
 */
package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J31: once the key and chest are out the interstitial is loaded; with the moment -1 it shows when
// the result screen is left.
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest
{
  @Test
  public void loadedInPlayAndShownWhenTheResultIsLeft() throws IOException
  {
    FailLevelTest.settings("\"level_times_base\":[6,6,6,6,6],\"interstitial_display_moment\":-1,\"games_played\":20,\"games_started_without_ads\":1,"
        + "\"interstitial_id\":\"INTER-3\",\"array_best_scores_timed\":[9,9,9,9,9,9]");
    Phone phone = Phone.start(false);
    GameSettings s = SpaceGemsGame.getInstance().ads.settings;
    FailLevelTest.openLevel(phone, "Challenge", "7");
    assertTrue(phone.waitUntil(() -> AdManager.instance.interstitialLoaded, 5));
    assertEquals("INTER-3", AdManager.instance.interstitial.a.adUnitId);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 15));
    phone.play(1);
    phone.tap(phone.find("Menu"));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen, 5));
    // Once shown, the ad is no longer loaded and the count of games without ads starts again at 0.
    assertFalse(AdManager.instance.interstitialLoaded);
    assertEquals(0, s.games_started_without_ads);
    String stats = Arrays.toString(s.array_ad_stats);
    // By the key scheme in AdAndRatingRulesTest, GIR is one general interstitial request and AIL
    // one ADMOB interstitial load.
    assertTrue(stats, stats.contains("GIR=1") && stats.contains("AIL=1") && stats.contains("AID=1"));
  }
}

/*
 * Drives SettingsManager's rating, interstitial and ad-statistics decisions directly, without
 * screens, by editing fields of the shared GameSettings and of the game singleton between calls.
 * Each block keeps the state the previous one left, so every expectation depends on the lines
 * above it. For example, levelLoaded is still true when the interstitial block starts.
 */
package com.dravetia.spacegems.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules under J31-J33: the rating decision, the interstitial decision and the ad statistics.
@RunWith(RobolectricTestRunner.class)
public class AdAndRatingRulesTest
{
  @Test
  public void ratingInterstitialAndAdStatRules()
  {
    Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    SettingsManager ads = game.ads;
    GameSettings s = ads.settings;

    // Rating: the first rule that fails decides.
    game.level.levelNumber = 12;
    s.games_played_since_rating_request = 12;
    s.last_rating_request_date = 0;
    // With 12 games since the last request and no request date, only the argument turns R into S.
    assertEquals('R', ads.ratingStatus(true));
    assertEquals('S', ads.ratingStatus(false));
    // A request an hour ago gives O at 12 games but R at 30, so enough games override the date
    // rule. From here each step adds one more failing condition and keeps the earlier ones, so the
    // letter shows which check comes first.
    s.last_rating_request_date = new Date().getTime() - 3600000;
    assertEquals('O', ads.ratingStatus(true));
    s.games_played_since_rating_request = 30;
    assertEquals('R', ads.ratingStatus(true));
    s.games_played_since_rating_request = 9;
    assertEquals('F', ads.ratingStatus(true));
    game.level.levelNumber = 9;
    assertEquals('T', ads.ratingStatus(true));
    s.rating_enabled = false;
    assertEquals('D', ads.ratingStatus(true));
    game.levelLoaded = true;
    assertEquals('A', ads.ratingStatus(true));

    // Interstitials: not in autoplay, and only after both thresholds.
    s.games_played = 15;
    s.games_started_without_ads = 2;
    assertFalse(ads.shouldShowInterstitial());
    game.levelLoaded = false;
    // 15 games played and 2 games without ads pass; one less of either fails.
    assertTrue(ads.shouldShowInterstitial());
    s.games_started_without_ads = 1;
    assertFalse(ads.shouldShowInterstitial());
    s.games_started_without_ads = 2;
    s.games_played = 14;
    assertFalse(ads.shouldShowInterstitial());

    // Ad statistics: one entry per day since installation, a counter per key, rewards in the key.
    s.array_ad_stats = new String[] {};
    // Three days and a minute before now, in seconds, puts these events on day 3. The day before
    // gives day 4, and an installation date in the future lands in 9999.
    s.installation_date = new Date().getTime() / 1000 - 3 * 86400 - 60;
    ads.recordAdStat(SettingsManager.AdNetwork.ADMOB, SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.LOADED_OK, Integer.MIN_VALUE);
    ads.recordAdStat(SettingsManager.AdNetwork.GENERAL, SettingsManager.AdType.BANNER, SettingsManager.AdEvent.REQUEST_SENT, Integer.MIN_VALUE);
    ads.recordAdStat(SettingsManager.AdNetwork.ADMOB, SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.LOADED_OK, Integer.MIN_VALUE);
    ads.recordAdStat(SettingsManager.AdNetwork.FACEBOOK, SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.LOAD_FAILED, 3);
    s.installation_date -= 86400;
    ads.recordAdStat(SettingsManager.AdNetwork.ADMOB, SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.REWARD_AWARDED, Integer.MIN_VALUE);
    s.installation_date = new Date().getTime() / 1000 + 86400;
    ads.recordAdStat(SettingsManager.AdNetwork.ADMOB, SettingsManager.AdType.BANNER, SettingsManager.AdEvent.CLICKED, Integer.MIN_VALUE);
    assertArrayEquals(new String[] {"3:AIL=2;GBR=1;FRF3=1", "4:ARA=1", "9999:ABC=1"}, s.array_ad_stats);
  }
}

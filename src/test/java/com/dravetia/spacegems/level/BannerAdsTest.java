package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J32: the banner starts when the first settings sync ends, reloads every ads_refresh_seconds, and
// each request and load is counted in the ad statistics and saved.
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest
{
  static int count(String stats, String key)
  {
    Matcher m = Pattern.compile(key + "=([0-9]+)").matcher(stats);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
  }

  @Test
  public void bannerReloadsAndEveryEventIsCountedAndSaved() throws IOException
  {
    FailLevelTest.settings("\"ads_refresh_seconds\":2,\"ad_id\":\"BANNER-7\",\"appstore\":\"google\"");
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    assertEquals("BANNER-7", AdManager.instance.banner.getAdUnitId());
    String first = Arrays.toString(game.ads.settings.array_ad_stats);
    assertTrue(first, first.startsWith("[0:GBR=") && count(first, "ABL") >= 1);
    // Two reloads 2 s apart; the timer runs in real time and the game no faster, so a loaded machine may take longer.
    phone.waitUntil(() -> count(Arrays.toString(game.ads.settings.array_ad_stats), "ABL") >= count(first, "ABL") + 2, 30);
    String later = Arrays.toString(game.ads.settings.array_ad_stats);
    assertTrue(later, count(later, "GBR") >= count(first, "GBR") + 2 && count(later, "ABL") >= count(first, "ABL") + 2);
    assertEquals(1, game.ads.settings.array_ad_stats.length);
    File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "settings." + game.ads.settings.settings_seq_number + ".json");
    String json = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
    assertTrue(json, json.contains(game.ads.settings.array_ad_stats[0]));
  }
}

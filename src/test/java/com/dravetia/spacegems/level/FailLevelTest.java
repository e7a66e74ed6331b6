package com.dravetia.spacegems.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.NamedCount;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J28: a timed level runs out of time; TIME OUT shows and the failed result lists what is missing.
@RunWith(RobolectricTestRunner.class)
public class FailLevelTest
{
  // The settings file a returning player (or the server) left: short level times and more.
  static void settings(String json) throws IOException
  {
    File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    root.mkdirs();
    try (FileWriter out = new FileWriter(new File(root, "settings.1.json")))
    {
      out.write("{\"config_version\":1,\"level_times_sub\":[0,0,0,0,0]," + json + "}");
    }
  }

  // From the main menu to a level of world 1 in the given mode.
  static LevelScreen openLevel(Phone phone, String mode, String level)
  {
    phone.tap(phone.find(mode));
    phone.play(1);
    phone.tap(240, 400);
    phone.play(1);
    phone.tap(phone.find(level));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelScreen, 10));
    return (LevelScreen) phone.screen();
  }

  @Test
  public void timeOutListsTheMissingItems() throws IOException
  {
    settings("\"level_times_base\":[6,6,6,6,6],\"array_best_scores_timed\":[5000]");
    Phone phone = Phone.start(false);
    LevelScreen level = openLevel(phone, "Challenge", "2");
    phone.play(2);
    // A mistake: BACK pauses the level, and the clock stands while paused.
    phone.back();
    float left = level.sideBar.timeLeft;
    phone.play(1.5f);
    assertEquals(left, level.sideBar.timeLeft, 0.001f);
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.find("TIME OUT") != null, 10));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 10));
    LevelResultScreen result = (LevelResultScreen) phone.screen();
    phone.play(1);
    assertNotNull(phone.find("LEVEL 2 FAILED"));
    assertNotNull(phone.find("MISSING:"));
    String missing = "";
    for (NamedCount item : result.missingGems) {
      missing += item.name + "=" + item.count + " ";
    }
    assertEquals("cell3=1 cell2=2 cell1=2 ", missing);
    assertNotNull(phone.find("2x"));
    assertNotNull(phone.find("1x"));
  }
}

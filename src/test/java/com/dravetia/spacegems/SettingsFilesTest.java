/*
 * Checks how the settings files in the app's external files directory are chosen and rotated. Four
 * numbered files are written before launch. The highest, 5, holds an unknown key, so file 4 loads,
 * and its older config_version resets some fields to the code's values. Each music toggle saves
 * under the next sequence number and leaves only the three newest numbered files. Once every
 * numbered file is broken, a new SettingsManager falls back to settings-utf8.json; with that file
 * gone too, it loads 0 games played and reports the failure. numbers lists the numbers of
 * settings.N.json files in ascending order.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J35: the settings files, loaded at launch and saved by the options in the main menu.
@RunWith(RobolectricTestRunner.class)
public class SettingsFilesTest
{
  private final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

  private void write(String name, String text) throws IOException
  {
    Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private TreeSet<Integer> numbers()
  {
    TreeSet<Integer> numbers = new TreeSet<>();
    for (String name : dir.list()) {
      // Only names of the exact form settings.<digits>.json count, so settings-utf8.json is
      // ignored; the number is the second dot-separated part.
      if (name.matches("settings\\.\\d+\\.json")) {
        numbers.add(Integer.parseInt(name.split("\\.")[1]));
      }
    }
    return numbers;
  }

  @Test
  public void newestGoodFileLoadsAndEachSaveKeepsTheThreeNewest() throws Exception
  {
    write("settings.1.json", "{\"games_played\":1,\"settings_seq_number\":1}");
    write("settings.2.json", "{\"games_played\":2,\"settings_seq_number\":2}");
    write("settings.4.json", "{\"config_version\":0,\"games_played\":4,\"score_stars_1\":5,\"settings_seq_number\":4}");
    // Broken: a key that is no setting.
    write("settings.5.json", "{\"games_played\":5,\"no_such_setting\":1}");
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    GameSettings settings = game.ads.settings;
    // Games played is 4, so file 4 was used even though the broken file 5 carries a higher number.
    assertEquals(4, settings.games_played);
    // An older config_version: the tagged fields take the code's values, the others are kept.
    assertEquals(1, settings.config_version);
    // The file gave score_stars_1 as 5, yet it reads 100000, while games_played keeps its file
    // value of 4.
    assertEquals(100000, settings.score_stars_1);

    for (int tap = 1; tap <= 2; tap++) {
      int seq = settings.settings_seq_number;
      // The music button; the asserts show that the first tap turns music off and the second turns
      // it on.
      phone.tap(200, 625);
      assertEquals(tap == 2, settings.music_enabled);
      assertEquals(seq + 1, settings.settings_seq_number);
      // Each save leaves exactly the numbers seq-1, seq and seq+1, so any older numbered file is
      // gone.
      assertEquals("[" + (seq - 1) + ", " + seq + ", " + (seq + 1) + "]", numbers().toString());
      JsonValue saved = new JsonReader().parse(new File(dir, "settings." + (seq + 1) + ".json").toURI().toURL().openStream());
      assertEquals(4, saved.getInt("games_played"));
      // getBoolean falls back to true when music_enabled is absent, so a file without the key
      // passes only for the on state.
      assertEquals(tap == 2, saved.getBoolean("music_enabled", true));
    }

    // No numbered file loads: the legacy file is the fallback, and with none left the tries are reported.
    RecordingNet net = RecordingNet.install();
    for (int n : numbers()) {
      write("settings." + n + ".json", "{broken");
    }
    write("settings-utf8.json", "{\"games_played\":7}");
    assertEquals(7, new SettingsManager().settings.games_played);
    // Loading from the legacy file records no request to analytics.php.
    assertFalse(net.urls.toString().contains("analytics.php"));
    new File(dir, "settings-utf8.json").delete();
    assertEquals(0, new SettingsManager().settings.games_played);
    // The report is the second-to-last recorded request, so exactly one more request follows it.
    // Its message must name SerializationException and show three tries.
    int report = net.urls.size() - 2;
    assertTrue(net.urls.get(report).endsWith("/analytics.php"));
    assertTrue(net.field(report, "message"), net.field(report, "message").matches("loadDataLocal: .*SerializationException.* tries:3 "));
  }
}

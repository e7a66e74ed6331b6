/*
 * Calls the settings manager's private static file-picking method through reflection on files
 * written to a temporary folder. The files are numbered, unnumbered, empty and unrelated. A second
 * check writes a SaveData with the session's Json and reads it back.
 */
package com.dravetia.spacegems.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules under the settings files and the save format.
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static Object call(String name, Object... args) throws Exception
  {
    // Takes the first declared method of that name, whatever its parameters, and calls it with no
    // receiver, as a static method.
    for (Method method : SettingsManager.class.getDeclaredMethods()) {
      if (method.getName().equals(name)) {
        method.setAccessible(true);
        return method.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  private FileHandle file(String name, String text) throws Exception
  {
    // The file lives in the rule's temporary folder, so it is removed after each test.
    File file = folder.newFile(name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return new FileHandle(file);
  }

  @Test
  public void findLatestSettingsFileTakesTheNewestNumberEachCall() throws Exception
  {
    FileHandle[] list = {file("settings.5.json", "{}"), file("settings.12.json", ""), file("notes.txt", "{}"),
        file("settings.x.json", "{}"), file("settings.7.json", "{}"), file("settings.0.json", "{}"), file("settings.json", "{}")};
    // A copy of the array taken before any call, so the skip-empty run starts from all seven
    // entries.
    FileHandle[] again = list.clone();
    // Numbers compare as numbers, not as text; each call takes its file out of the list.
    assertEquals("settings.12.json", ((FileHandle) call("findLatestSettingsFile", list, false)).name());
    assertEquals("settings.7.json", ((FileHandle) call("findLatestSettingsFile", list, false)).name());
    assertEquals("settings.5.json", ((FileHandle) call("findLatestSettingsFile", list, false)).name());
    // After the three numbered files, the call returns null. By then the unnumbered names and
    // notes.txt are also cleared from the array.
    assertNull(call("findLatestSettingsFile", list, false));
    // Left in the list is only what the deletion of old files may take: settings.0.json.
    for (int i = 0; i < list.length; i++) {
      assertEquals(i == 5, list[i] != null);
    }
    // Skipping empty files: settings.12.json is passed over and stays in the list.
    assertEquals("settings.7.json", ((FileHandle) call("findLatestSettingsFile", again, true)).name());
    assertEquals("settings.12.json", again[1].name());
  }

  @Test
  public void saveFormatKeepsEveryFieldAndIgnoresUnknownOnes()
  {
    SaveManager session = new SaveManager();
    SaveData data = new SaveData();
    data.currentLevel = 7;
    data.movesLeft = 5000;
    data.totalTime = 80.5f;
    data.grid = new LevelInfo[][] {{new LevelInfo()}};
    data.grid[0][0].title = "J3";
    data.grid[0][0].tags = new String[] {"I1", "Z0"};
    String text = session.json.toJson(data);
    // Every field is written, defaults too, so an older save still reads complete.
    for (String key : new String[] {"currentLevel", "score", "movesLeft", "combo", "timeLeft", "totalTime", "fuel", "finished", "won", "paused"}) {
      assertEquals(key, true, new JsonReader().parse(text).has(key));
    }
    SaveData read = new SaveData();
    // An unknown key is put at the opening brace ahead of currentLevel; reading must ignore it and
    // keep the rest.
    session.json.readFields(read, new JsonReader().parse(text.replace("{\"currentLevel\"", "{\"unknown\":1,\"currentLevel\"")));
    assertEquals(7, read.currentLevel);
    assertEquals(5000, read.movesLeft);
    assertEquals(80.5f, read.totalTime, 0);
    // The nested grid and its string array come back intact.
    assertArrayEquals(new String[] {"I1", "Z0"}, read.grid[0][0].tags);
    assertEquals("J3", read.grid[0][0].title);
  }
}

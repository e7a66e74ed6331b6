package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.level.EditorScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// J45: the settings' levelmapping_file maps level numbers to lines of levels.txt; level shots
// refuse and the editor warns while it is active.
@RunWith(RobolectricTestRunner.class)
public class LevelMappingTest
{
  @Test
  public void mappingSendsLevelsToOtherLinesAndTheToolsWarn() throws Exception
  {
    File settings = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "settings-utf8.json");
    Files.writeString(settings.toPath(), "{\"levelmapping_file\":\"levelmapping.json\"}");
    Phone phone = Phone.start(false);
    Level level = SpaceGemsGame.getInstance().level;
    DevTools.unlock(phone, DevTools.EDITOR_CODE);
    phone.tap(phone.find("LEVEL-SHOTS"));
    assertEquals("Level mapping active. Turn it off first.", ShadowToast.getTextOfLatestToast());
    phone.play(1);
    assertTrue(phone.screen() instanceof MainMenuScreen);
    
    phone.tap(phone.find("LEVEL EDITOR"));
    assertEquals("LEVEL MAPPING ACTIVE. BE CAREFUL.", ShadowToast.getTextOfLatestToast());
    phone.answer(true, "1");
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof EditorScreen, 5));
    // Level 1 is line 2 of levels.txt, which has a hole where line 1 has a cell.
    assertEquals(2, level.getPhysicalLevel());
    assertEquals("  ", level.upperTiles[0][8]);
    // A level past the end of the map keeps its own line.
    phone.back();
    assertEquals("Quit editor? (level=1)", phone.answer(true, null));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen, 5));
    phone.tap(phone.find("LEVEL EDITOR"));
    phone.answer(true, "3");
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof EditorScreen, 5));
    assertEquals(3, level.getPhysicalLevel());
    assertEquals("W1 ", level.oTiles[0][4]);
  }
}

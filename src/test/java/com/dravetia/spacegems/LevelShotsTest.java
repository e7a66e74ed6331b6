/*
 * Drives the level-shot tool through the simulated phone and checks what it leaves on disk. A dev
 * web server writes into target/devweb-shots, the editor tools are unlocked, and LEVEL-SHOTS is
 * tapped. The test then waits for level-1.png and level-2.png in turn, checks that the game has
 * already moved on to the next level after each one, and checks that both files are PNGs and that
 * the latest toast names level 2.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.badlogic.gdx.utils.Timer;
import com.dravetia.spacegems.devweb.DevWebServer;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J42: level shots show each level in turn, capture it to a PNG once its board has drawn, upload it
// and go on to the next level.
@RunWith(RobolectricTestRunner.class)
public class LevelShotsTest
{
  @Test
  public void eachLevelIsCapturedAndUploadedInTurn() throws Exception
  {
    DevWebServer devWeb = DevTools.devWeb("target/devweb-shots");
    try
    {
      Phone phone = Phone.start(false);
      DevTools.unlock(phone, DevTools.EDITOR_CODE);
      phone.tap(phone.find("LEVEL-SHOTS"));
      File first = new File(devWeb.folder, "level-1.png");
      File second = new File(devWeb.folder, "level-2.png");
      assertTrue(phone.waitUntil(first::exists, 20));
      // By the time level-1.png exists, the game already holds level 2, so each capture is written
      // before the next level is shown.
      assertEquals(2, SpaceGemsGame.getInstance().level.levelNumber);
      assertTrue(phone.waitUntil(second::exists, 20));
      phone.play(0.5f);
      assertTrue(phone.screen() instanceof LevelScreen);
      assertEquals(3, SpaceGemsGame.getInstance().level.levelNumber);
      // Only the first four bytes are compared: Arrays.copyOf cuts each file's contents to that
      // length, giving 0x89 followed by the letters P, N, G.
      byte[] signature = {(byte) 0x89, 'P', 'N', 'G'};
      for (File shot : new File[] {first, second}) {
        assertArrayEquals(signature, Arrays.copyOf(Files.readAllBytes(shot.toPath()), 4));
      }
      assertEquals("Screenshot of level 2 saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    finally
    {
      // Timer.instance() is shared across the process, so clearing it drops any tasks the shot
      // sequence left scheduled before the server is stopped.
      Timer.instance().clear();
      devWeb.stop();
    }
  }
}

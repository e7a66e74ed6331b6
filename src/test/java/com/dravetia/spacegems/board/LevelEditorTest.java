/*
 * Runs the level editor on a Robolectric phone against a local dev web server that receives
 * uploads. edit picks a palette item by kind and tag, then taps a board cell through the same
 * coordinate path a finger takes. The test checks which answers open the editor and how edits land
 * in the level's layers. It then checks that a failed upload is kept locally and goes through on
 * retry, and that clearing, play-testing and returning from the pause dialog all work. Shared
 * state lives in SpaceGemsGame's single instance, its level and EditorScreen's current instance.
 */
package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.dravetia.spacegems.DevTools;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.devweb.DevWebServer;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.level.EditorScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.obstacle.Wall;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J41: the level editor, opened from the main menu and from the pause dialog.
@RunWith(RobolectricTestRunner.class)
public class LevelEditorTest
{
  /**
   * Set at the start of the test, before edit first uses it.
   */
  private Phone phone;
  
  // Picks the palette item of that kind and tag, then taps the board cell.
  private void edit(String kind, String tag, int col, int row)
  {
    // Every matching item is tapped; if none matches, nothing new is picked and the cell tap uses
    // the previous pick.
    for (OrderedActor item : EditorScreen.getInstance().header.items) {
      if (item instanceof GemTile && ((GemTile) item).kind.equals(kind) && ((GemTile) item).tag.equals(tag)) {
        phone.tap(item);
      }
    }
    GameBoard board = EditorScreen.getInstance().board;
    // The cell's position is local to the board, so it is taken to stage and then to screen
    // coordinates, which phone.tap expects.
    Vector2 point = board.localToStageCoordinates(new Vector2(board.cells[col][row].posX, board.cells[col][row].posY));
    point = board.getStage().stageToScreenCoordinates(point);
    phone.tap(point.x, point.y);
  }
  
  @Test
  public void editorEditsCellsSavesUploadsWithRetryClearsAndPlayTests() throws Exception
  {
    DevWebServer devWeb = DevTools.devWeb("target/devweb-editor");
    phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    Level level = game.level;
    DevTools.unlock(phone, DevTools.EDITOR_CODE);
    phone.tap(phone.find("LEVEL EDITOR"));
    // A non-numeric answer does not open the editor, and last_edited_level stays 1.
    assertEquals("Level: ", phone.answer(true, "two"));
    phone.play(0.5f);
    assertTrue(phone.screen() instanceof MainMenuScreen);
    assertEquals(1, game.ads.settings.last_edited_level);
    phone.tap(phone.find("LEVEL EDITOR"));
    phone.answer(true, "2");
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof EditorScreen, 5));
    assertEquals(2, game.ads.settings.last_edited_level);
    
    edit("J", "J3", 0, 0);
    edit("O", "W1", 2, 0);
    edit("C", "C1", 1, 0);
    edit("U", "P2", 5, 0);
    edit("BB", "B1", 4, 0);
    edit("E", "K", 3, 1);
    edit("E", "C", 0, 1);
    edit("CELL", "null", 6, 1);
    assertEquals("J3", level.jTiles[0][0]);
    assertEquals("J0", level.jTiles[1][0]);
    // Cover codes are three characters wide, and a wall leaves no jewel in its cell.
    assertEquals("W1 ", level.oTiles[2][0]);
    assertEquals("  ", level.jTiles[2][0]);
    assertEquals("C1", level.cLayers.get(0)[1][0]);
    assertEquals("P2", level.upperTiles[5][0]);
    assertEquals("B1", level.bbTiles[4][0]);
    assertEquals("3 1 0 1", level.keyCount + " " + level.keyRequired + " " + level.timeCount + " " + level.timeRequired);
    // The CELL item with a null tag removes both the floor and the jewel, leaving two blank
    // two-character entries.
    assertEquals("    ", level.upperTiles[6][1] + level.jTiles[6][1]);
    GameBoard board = EditorScreen.getInstance().board;
    assertEquals(3, ((JewelTile) board.cells[0][0].jewel).color);
    assertTrue(board.cells[2][0].cover instanceof Wall);
    // The edited level line is kept to compare with the local copy and the upload.
    String edited = level.textMap.get(2);
    
    // The upload fails while the stand-in is down and offers a retry, which then goes through.
    devWeb.stop();
    // Header item 45 saves and uploads; with the server stopped, the request fails.
    phone.tap(EditorScreen.getInstance().header.items.get(45));
    assertTrue(phone.waitUntil(() -> phone.dialog() != null, 10));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP request failed."));
    String local = Gdx.files.local("levels-local.txt").readString();
    // The local file is split on CRLF, so index 1 holds level 2's line.
    assertEquals(edited, local.split("\r\n")[1]);
    // The server is started again before the retry is answered, so the retried upload can reach
    // it.
    devWeb = DevTools.devWeb("target/devweb-editor");
    try
    {
      assertEquals("SAVING LEVEL 2 FAILED. Retry?", phone.answer(true, null));
      File upload = new File(devWeb.folder, "level-2.txt");
      assertTrue(phone.waitUntil(upload::exists, 10));
      phone.play(0.5f);
      assertEquals(edited, Files.readString(upload.toPath()));
      // The server also stores the whole local file as a backup next to the level.
      assertEquals(local, Files.readString(new File(devWeb.folder, "levels-backup.txt").toPath()));
      assertEquals("Level 2 saved", ShadowToast.getTextOfLatestToast());
    }
    finally
    {
      // Stopping in finally frees the server even when an assertion above fails.
      devWeb.stop();
    }
    
    EditorScreen editor = EditorScreen.getInstance();
    phone.tap(editor.header.items.get(47));
    // Confirming the clear rebuilds the editor as a new EditorScreen instance.
    assertEquals("Clear level 2?", phone.answer(true, null));
    assertTrue(phone.waitUntil(() -> phone.screen() != editor, 5));
    assertNotSame(editor, EditorScreen.getInstance());
    // After the clear, cell 0,0 holds J0, the cover layer is null, and the key counters are 3 and
    // 8.
    assertEquals("J0 null 3 8", EditorScreen.getInstance().board.cells[0][0].jewel.getTypeLabel() + " " + level.oTiles + " " + level.keyCount + " " + level.keyRequired);
    
    phone.tap(EditorScreen.getInstance().header.items.get(46));
    // The check wants exactly LevelScreen, not a subclass, for the play-test.
    assertTrue(phone.waitUntil(() -> phone.screen().getClass() == LevelScreen.class, 5));
    phone.play(1);
    phone.back();
    // The pause dialog of the play-test offers a way back into the editor.
    phone.tap(phone.find("Level Editor"));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof EditorScreen, 5));
    phone.back();
    assertEquals("Quit editor? (level=2)", phone.answer(true, null));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen, 5));
  }
}

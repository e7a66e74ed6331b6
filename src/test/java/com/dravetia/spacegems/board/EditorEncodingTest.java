package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.dravetia.spacegems.DevTools;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.level.EditorScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The editor writes back each layer of a level as levels.txt has it: three-character covers and
// barriers (level 3), teleports and a second coating layer (level 5), rails, trains, key and chest
// jewels and the other coatings (level 7, whose negative key and chest markers are left out).
@RunWith(RobolectricTestRunner.class)
public class EditorEncodingTest
{
  @Test
  public void anEditThatChangesNothingWritesTheLevelLineBack()
  {
    Phone phone = Phone.start(false);
    DevTools.unlock(phone, DevTools.EDITOR_CODE);
    String[] lines = Gdx.files.internal("levels/levels.txt").readString().split("\r?\n");
    for (int number : new int[] {3, 5, 7})
    {
      phone.tap(phone.find("LEVEL EDITOR"));
      phone.answer(true, Integer.toString(number));
      assertTrue(phone.waitUntil(() -> phone.screen() instanceof EditorScreen, 5));
      phone.play(0.3f);
      for (OrderedActor item : EditorScreen.getInstance().header.items) {
        if (item instanceof GemTile && ((GemTile) item).kind.equals("BB") && ((GemTile) item).tag.equals("null")) {
          phone.tap(item);
        }
      }
      GameBoard board = EditorScreen.getInstance().board;
      Vector2 cell = board.localToStageCoordinates(new Vector2(board.cells[3][4].posX, board.cells[3][4].posY));
      cell = board.getStage().stageToScreenCoordinates(cell);
      phone.tap(cell.x, cell.y);
      assertEquals((lines[number - 1] + ",").replace("KC:-1,KR:-1,TC:-1,TR:-1,", ""),
          SpaceGemsGame.getInstance().level.textMap.get(number));
      phone.back();
      phone.answer(true, null);
      assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen, 5));
    }
  }
}

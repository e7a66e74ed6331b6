package com.dravetia.spacegems;

import static com.dravetia.spacegems.MainMenuTest.image;
import static com.dravetia.spacegems.MainMenuTest.playLevelOneAndQuitToTheMenu;
import static com.dravetia.spacegems.MainMenuTest.tapAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LoadOrNewScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J6: the resume prompt: Load level restores the saved level, New game opens the world map, BACK the menu.
@RunWith(RobolectricTestRunner.class)
public class LoadOrNewTest
{
  static String jewels(GameBoard board)
  {
    StringBuilder labels = new StringBuilder();
    for (int i = 0; i < board.columns; i++) {
      for (int j = 0; j < board.rows; j++) {
        labels.append(board.cells[i][j].jewel == null ? "-" : board.cells[i][j].jewel.getLabel()).append(' ');
      }
    }
    return labels.toString();
  }
  
  @Test
  public void loadRestoresTheSavedLevelNewGameOpensTheWorldMap()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    tapAndWait(phone, phone.find("Unlimited"), WorldMapScreen.class);
    playLevelOneAndQuitToTheMenu(phone, "gamesave_infinite.json");
    String saved = jewels(game.screenRouter.board);
    tapAndWait(phone, phone.find("Unlimited"), LoadOrNewScreen.class);
    assertNotNull(phone.find("Do you want to load level 1?"));
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen, 5));
    tapAndWait(phone, phone.find("Unlimited"), LoadOrNewScreen.class);
    tapAndWait(phone, phone.find("New game"), WorldMapScreen.class);
    tapAndWait(phone, image(phone, "button_back"), MainMenuScreen.class);
    tapAndWait(phone, phone.find("Unlimited"), LoadOrNewScreen.class);
    tapAndWait(phone, phone.find("Load level"), LevelScreen.class);
    phone.play(1);
    assertEquals(1, game.levelProgress.levelNumber);
    assertEquals(saved, jewels(game.screenRouter.board));
  }
}

package com.dravetia.spacegems;

import static com.dravetia.spacegems.MainMenuTest.image;
import static com.dravetia.spacegems.MainMenuTest.tapAndWait;
import static com.dravetia.spacegems.WorldMapTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.spacegems.display.PageView;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LevelSelectScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J12: the level select of a world: four pages of 25 levels with locks and stars, opening on the bookmarked
// level's page; an open level starts, a locked one shows its panel.
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest
{
  // The images of level n's button (1-based within the world), joined by spaces.
  static String images(PageView view, int n)
  {
    Group page = (Group) ((Group) view.getChild(0)).getChild((n - 1) / 25);
    StringBuilder regions = new StringBuilder();
    for (Actor child : ((Group) page.getChild((n - 1) % 25)).getChildren()) {
      regions.append(Phone.regionOf(child)).append(' ');
    }
    return regions.toString().trim();
  }
  
  @Test
  public void pagesShowLocksAndStarsAndOpenLevelsStart()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    // An earlier player: best scores in levels 1 to 30 of the Challenge mode, level 31 played last.
    int[] best = game.ads.getBestScores(Level.Mode.TIMED, 400);
    best[0] = game.ads.settings.score_stars_3;
    for (int level = 2; level <= 30; level++) {
      best[level - 1] = game.ads.settings.score_stars_1;
    }
    game.ads.settings.bookmarked_level_timed = 31;
    // A best score of the Challenge mode opens no level of another mode.
    game.level.mode = Level.Mode.MOVES;
    assertTrue(game.ads.isLevelLocked(2));
    tapAndWait(phone, phone.find("Challenge"), WorldMapScreen.class);
    phone.tap(240, 400);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen && !BaseScreen.isTransitioning(), 10));
    PageView view = pages(phone);
    assertEquals(4, view.getPageCount());
    for (int page = 0; page < 4; page++) {
      assertEquals(25, ((Group) ((Group) view.getChild(0)).getChild(page)).getChildren().size);
    }
    assertEquals(2, view.getCurrentPage());
    assertEquals(233, phone.centre(image(phone, "page_indicator2")).x, 2);
    assertEquals(240, phone.centre(phone.find("28")).x, 2);
    assertEquals("level_icon1 - icon_stars3", images(view, 1));
    assertEquals("level_icon1 - icon_stars1", images(view, 30));
    assertEquals("level_icon1 -", images(view, 31));
    assertEquals("level_icon2", images(view, 32));
    assertNull(phone.find("32"));
    // A tap on a locked level shows its panel.
    phone.tap(phone.centre(phone.find("31")).x + 92, phone.centre(phone.find("31")).y);
    assertNotNull(phone.find("32 LOCKED"));
    assertNotNull(phone.find("OPEN 31"));
    phone.tap(phone.find("Back"));
    assertNull(phone.find("32 LOCKED"));
    tapAndWait(phone, phone.find("27"), LevelScreen.class);
    assertEquals(27, game.level.levelNumber);
  }
}

/*
 * Checks the world map on a Robolectric phone: each world button carries its world's icon, a drag
 * moves one page, a tap on a side world only scrolls to it, and a tap on the centred world opens
 * its level select. pages finds the scroller and texture reads an image's texture, so the checks
 * compare textures by identity. Coming back from the level select leaves the map on the world that
 * was open.
 */
package com.dravetia.spacegems;

import static com.dravetia.spacegems.MainMenuTest.image;
import static com.dravetia.spacegems.MainMenuTest.tapAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.PageView;
import com.dravetia.spacegems.level.LevelSelectScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J11: the world map shows the four worlds of levels/worlds.txt, scrolls, and opens the centred world's levels.
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest
{
  public static PageView pages(Phone phone)
  {
    // Only the stage root's direct children are searched; null means no PageView is there.
    for (Actor actor : phone.stage().getRoot().getChildren()) {
      if (actor instanceof PageView) {
        return (PageView) actor;
      }
    }
    return null;
  }
  
  static Texture texture(Actor image)
  {
    // The cast throws ClassCastException if the actor is not an AnimatedImage.
    return ((AnimatedImage) image).region.getTexture();
  }
  
  @Test
  public void fourWorldsScrollAndTheCentredOneOpens()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    tapAndWait(phone, phone.find("Challenge"), WorldMapScreen.class);
    Texture[] icons = {game.backgrounds.iconWorld1.getSprite().getTexture(), game.backgrounds.iconWorld2.getSprite().getTexture(),
        game.backgrounds.iconWorld3.getSprite().getTexture(), game.backgrounds.iconWorld4.getSprite().getTexture()};
    for (int world = 1; world <= 4; world++) {
      // The label's parent is the world button, and child 1 of that button is the image that is
      // compared with the icon.
      Group button = phone.find("World " + world).getParent();
      assertSame(icons[world - 1], texture(button.getChild(1)));
    }
    // Pages count from 1, and the map opens on world 1.
    assertEquals(1, pages(phone).getCurrentPage());
    // A 300 pixel drag from right to left moves one page on, to world 2.
    phone.drag(400, 400, 100, 400);
    phone.play(1);
    assertEquals(2, pages(phone).getCurrentPage());
    // After the scroll, World 2 is centred at x = 240 within 2 pixels.
    assertEquals(240, phone.centre(phone.find("World 2")).x, 2);
    // A tap on the world to the right only scrolls to it.
    phone.tap(470, 400);
    phone.play(1);
    assertTrue(phone.screen() instanceof WorldMapScreen);
    assertEquals(3, pages(phone).getCurrentPage());
    tapAndWait(phone, phone.find("World 3"), LevelSelectScreen.class);
    // On the level select the first child of the root is the background, and it must be world 3's.
    assertSame(game.backgrounds.getBackground(3).getSprite().getTexture(), texture(phone.stage().getRoot().getChild(0)));
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof WorldMapScreen, 5));
    phone.play(0.5f);
    // The map comes back on the world that was open, page 3, not on page 1.
    assertEquals(3, pages(phone).getCurrentPage());
    tapAndWait(phone, image(phone, "button_back"), MainMenuScreen.class);
  }
}

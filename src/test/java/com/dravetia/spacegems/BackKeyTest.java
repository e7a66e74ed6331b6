package com.dravetia.spacegems;

import static com.dravetia.spacegems.MainMenuTest.tapAndWait;
import static com.dravetia.spacegems.WorldMapTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.level.LevelSelectScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J40: the BACK key on the menus: nothing on the main menu; the level select closes its locked-level panel
// first, then opens the world map at its world; the world map returns to the main menu.
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest
{
  @Test
  public void backStepsOutOfTheMenus()
  {
    Phone phone = Phone.start(false);
    int shown = phone.seen.size();
    phone.back();
    phone.play(0.5f);
    assertEquals(shown, phone.seen.size());
    tapAndWait(phone, phone.find("Puzzle"), WorldMapScreen.class);
    phone.drag(400, 400, 100, 400);
    phone.play(1);
    phone.tap(240, 400);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen && !BaseScreen.isTransitioning(), 10));
    phone.tap(56, 183);
    assertNotNull(phone.find("101 LOCKED"));
    phone.back();
    assertNull(phone.find("101 LOCKED"));
    assertTrue(phone.screen() instanceof LevelSelectScreen);
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof WorldMapScreen && !BaseScreen.isTransitioning(), 10));
    assertEquals(2, pages(phone).getCurrentPage());
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen && !BaseScreen.isTransitioning(), 10));
  }
}

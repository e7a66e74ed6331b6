/*
 * Checks a cold launch up to the main menu. The first screen recorded is LoadingScreen and the
 * last is MainMenuScreen, and each enabled game mode shows its name on the menu. The banner view
 * must sit in the activity's root layout, have a positive height equal to the recorded
 * bannerHeight, and have its bottom at the layout's height.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J1, J3, J4: the launch, the boot and the loading screen, up to the main menu.
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @Test
  public void launchLoadsAndOpensTheMainMenuWithTheBanner()
  {
    Phone phone = Phone.start(false);
    assertEquals("LoadingScreen", phone.seen.get(0));
    assertEquals("MainMenuScreen", phone.seen.get(phone.seen.size() - 1));
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    for (Level.Mode mode : game.ads.settings.enabled_game_modes) {
      assertNotNull(mode.toString(), phone.find(Level.getModeName(mode, true)));
    }
    View banner = AdManager.instance.banner;
    assertSame(phone.activity.rootLayout, banner.getParent());
    assertTrue(banner.getHeight() > 0);
    assertEquals(banner.getHeight(), AdManager.instance.bannerHeight);
    assertEquals(phone.activity.rootLayout.getHeight(), banner.getBottom());
  }
}

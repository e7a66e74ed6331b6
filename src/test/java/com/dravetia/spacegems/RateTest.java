/*
 * Checks the Rate button on the main menu. Before the tap the rating status is anything but 'D';
 * afterwards the next started activity views the market URI for the app's own package, the status
 * is 'D', and the newest settings file holds rating_enabled false.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J7: Rate on the main menu opens the game's store page and stops the rating prompts, also in the settings file.
@RunWith(RobolectricTestRunner.class)
public class RateTest
{
  @Test
  public void rateOpensTheStorePageAndStopsThePrompts()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    assertTrue(game.ads.ratingStatus(true) != 'D');
    phone.tap(phone.find("Rate"));
    Intent intent = shadowOf(phone.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market://details?id=" + phone.activity.getPackageName(), intent.getDataString());
    assertEquals('D', game.ads.ratingStatus(true));
    // The file name carries the current settings_seq_number, so the file read is the one just
    // saved. The check is a plain substring match on compact JSON, with no space after the colon.
    String saved = Gdx.files.external("settings." + game.ads.settings.settings_seq_number + ".json").readString();
    assertTrue(saved, saved.contains("\"rating_enabled\":false"));
  }
}

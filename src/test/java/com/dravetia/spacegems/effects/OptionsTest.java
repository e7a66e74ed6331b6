/*
 * Switches music and sounds off and back on with the menu's options buttons. After each tap it
 * checks the live setting, the setting read back from the newest settings file on disk, and the
 * audible result: whether any track plays, and whether the tap played a click. The image to tap
 * changes with the state, which is why the off taps use the first images and the on taps the
 * second.
 */
package com.dravetia.spacegems.effects;

import static com.dravetia.spacegems.MainMenuTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.IntSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J9: the music and sound buttons of the options panel switch music and sounds off and on, and save the choice.
@RunWith(RobolectricTestRunner.class)
public class OptionsTest
{
  static boolean musicPlays(SoundManager sounds)
  {
    // Tracks with no music loaded are passed over.
    for (MusicHolder track : sounds.musicTracks) {
      Music music = track.getMusic();
      if (music != null && music.isPlaying()) {
        return true;
      }
    }
    return false;
  }
  
  static GameSettings saved(SettingsManager ads)
  {
    // Reads the file named by the current sequence number, so the check goes through what was
    // written to disk and not the settings in memory.
    return ads.json.fromJson(GameSettings.class, Gdx.files.external("settings." + ads.settings.settings_seq_number + ".json"));
  }
  
  @Test
  public void musicAndSoundButtonsSwitchThemAndSaveTheChoice()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    // The click sound's recent plays, used to tell whether a tap made a click.
    IntSupplier clicks = () -> game.sounds.clickSound.recentPlays.size;
    assertTrue(phone.waitUntil(() -> musicPlays(game.sounds), 5));
    phone.tap(image(phone, "button_music1"));
    assertFalse(game.ads.settings.music_enabled);
    assertFalse(saved(game.ads).music_enabled);
    assertFalse(musicPlays(game.sounds));
    phone.tap(image(phone, "button_sounds1"));
    assertFalse(game.ads.settings.sounds_enabled);
    assertFalse(saved(game.ads).sounds_enabled);
    int silent = clicks.getAsInt();
    phone.tap(image(phone, "button_music2"));
    // With sounds off, the tap on the music button adds no click.
    assertEquals(silent, clicks.getAsInt());
    assertTrue(game.ads.settings.music_enabled);
    assertTrue(saved(game.ads).music_enabled);
    assertTrue(musicPlays(game.sounds));
    phone.tap(image(phone, "button_sounds2"));
    assertTrue(game.ads.settings.sounds_enabled);
    assertTrue(saved(game.ads).sounds_enabled);
    // With sounds back on, the tap itself clicks.
    assertTrue(clicks.getAsInt() != silent);
    // Both buttons are back to their first images.
    assertNotNull(image(phone, "button_sounds1"));
    assertNotNull(image(phone, "button_music1"));
  }
}

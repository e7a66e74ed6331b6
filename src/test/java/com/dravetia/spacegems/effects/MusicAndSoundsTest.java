/*
 * Puts the music tracks and the level's sound effects under watch from a live game. The first half
 * plays the menu until three tracks have started, noting each new current track and whether the
 * outgoing one was heard mid-fade. The second half swaps every loaded effect for a recording
 * proxy, opens a Challenge level and pauses it twice through the back key. Each pause must pause
 * every effect played so far except clicks, and the resume that follows must resume the intro only
 * while sounds stay on.
 */
package com.dravetia.spacegems.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J38: the three music tracks in turn with the fade, and the effects a level plays, paused and
// resumed with the pause dialog.
@RunWith(RobolectricTestRunner.class)
public class MusicAndSoundsTest
{
  /**
   * Each entry is the effect's asset path without its first seven characters, the method called
   * and, for calls other than play that take arguments, the first argument.
   */
  private final List<String> played = new ArrayList<>();

  // Each effect becomes a Sound that writes down what is done to it.
  private void listenToEffects(SoundManager sounds) throws Exception
  {
    // Reflection reaches the holder's private path and the asset manager's private addAsset, so a
    // proxy can be registered under the same path.
    Field path = SoundHolder.class.getDeclaredField("path");
    path.setAccessible(true);
    Method addAsset = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
    addAsset.setAccessible(true);
    // Only SoundHolder fields that are set are replaced.
    for (Field field : SoundManager.class.getDeclaredFields()) {
      if (field.getType() == SoundHolder.class && field.get(sounds) != null) {
        final String name = (String) path.get(field.get(sounds));
        // The real sound is unloaded first so that the proxy takes its place under that path.
        SpaceGemsGame.getInstance().assets.unload(name);
        addAsset.invoke(SpaceGemsGame.getInstance().assets, name, Sound.class, Proxy.newProxyInstance(Sound.class.getClassLoader(),
            new Class<?>[] {Sound.class}, (proxy, method, args) -> {
              played.add(name.substring(7) + " " + method.getName() + (args == null || method.getName().equals("play") ? "" : " " + args[0]));
              // Methods returning long, such as play, get the list's new size. A play's id is
              // therefore its 1-based place in the list: a play written fourth returns 4 and is
              // later paused as "pause 4".
              return method.getReturnType() == long.class ? (long) played.size() : null;
            }));
      }
    }
  }

  @Test
  public void tracksFollowInTurnAndEffectsPauseWithTheDialog() throws Exception
  {
    Phone phone = Phone.start(false);
    SoundManager sounds = SpaceGemsGame.getInstance().sounds;
    List<Integer> order = new ArrayList<>();
    order.add(sounds.currentTrack);
    boolean faded = false;
    float end = phone.time() + 20;
    while (order.size() < 3 && phone.time() < end) {
      phone.play(0.05f);
      Music current = sounds.musicTracks[sounds.currentTrack].getMusic();
      // While an old track is still set, a volume strictly between 0 and 0.9 shows the fade caught
      // midway.
      if (sounds.previousTrack >= 0) {
        float volume = sounds.musicTracks[sounds.previousTrack].getMusic().getVolume();
        faded |= volume > 0 && volume < 0.9f;
      } else if (sounds.currentTrack != order.get(order.size() - 1) && current.isPlaying()) {
        assertEquals(1f, current.getVolume(), 0);
        for (MusicHolder other : sounds.musicTracks) {
          assertEquals(other == sounds.musicTracks[sounds.currentTrack], other.getMusic().isPlaying());
        }
        order.add(sounds.currentTrack);
      }
    }
    assertTrue(faded);
    assertEquals(3, order.size());
    for (int i = 1; i < order.size(); i++) {
      // The tracks follow in index order and wrap: 2 is followed by 0.
      assertEquals((order.get(i - 1) + 1) % 3, (int) order.get(i));
    }

    listenToEffects(sounds);
    phone.tap(phone.find("Challenge"));
    phone.play(1);
    phone.tap(240, 273);
    phone.play(1);
    phone.tap(phone.find("1"));
    phone.play(3);
    assertTrue(played.toString(), played.contains("level_intro.wav play"));
    for (int round = 1; round <= 2; round++) {
      int before = played.size();
      phone.back();
      // A copy, because the list keeps growing as later calls are recorded.
      List<String> pausing = new ArrayList<>(played.subList(before, played.size()));
      assertTrue(pausing.toString(), pausing.contains("click.wav play"));
      // The id runs with the list position, matching the ids handed out by the proxy's play.
      for (int id = 1; id <= before; id++) {
        String effect = played.get(id - 1);
        if (effect.endsWith(" play") && !effect.startsWith("click")) {
          assertTrue(pausing + " " + effect, pausing.contains(effect.replace(" play", " pause " + id)));
        }
      }
      // The second time, the sounds are switched off in the dialog: nothing resumes.
      if (round == 2) {
        phone.tap(281, 630);
        assertFalse(SpaceGemsGame.getInstance().ads.settings.sounds_enabled);
      }
      before = played.size();
      phone.tap(phone.find("RESUME"));
      String resumed = played.subList(before, played.size()).toString();
      // The intro resumes in the first round only, and a click is never resumed.
      assertEquals(resumed, round == 1, resumed.contains("level_intro.wav resume"));
      assertFalse(resumed, resumed.contains("click.wav resume"));
    }
  }
}

/*
 * Builds a pair of toggle buttons, music on the left and sounds on the right, whose icons show the
 * saved settings. Each click flips its setting in the shared settings object, saves it locally,
 * swaps the icon and plays the click sound, and the music toggle also restarts playback. Every
 * click also adds a digit to a rolling tap history: 1 for music and 2 for sounds. When that
 * history spells one of two fixed sequences, a game-wide flag is set.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.MusicHolder;
import com.dravetia.spacegems.effects.SoundManager;

public final class OptionsPanel extends OrderedActor {

	float scale = SpaceGemsGame.getInstance().scale;
	
	public OptionsPanel() {
		super();
		
		final AnimatedImage musicButton = new AnimatedImage(musicIconName(SpaceGemsGame.getInstance().ads.settings.music_enabled));
		// The width is read before scaling, so the offsets below multiply it by scale themselves;
		// with width 100 and scale 2 the buttons centre at x -180 and +180.
		final float iconWidth = musicButton.getWidth();
		musicButton.setScale(scale);
		addActor(musicButton);
		// last argument 1 = centre alignment
		musicButton.setPosition(-iconWidth*scale*.9f, 0f, Align.center);
		
		final AnimatedImage soundButton = new AnimatedImage(soundIconName(SpaceGemsGame.getInstance().ads.settings.sounds_enabled));
		soundButton.setScale(scale);
		addActor(soundButton);
		soundButton.setPosition(iconWidth*scale*.9f, 0f, Align.center);
		
		musicButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				boolean enabled = !SpaceGemsGame.getInstance().ads.settings.music_enabled;
				SpaceGemsGame.getInstance().ads.settings.music_enabled = enabled;
				SpaceGemsGame.getInstance().ads.saveDataLocal();
				musicButton.setRegionName(musicIconName(enabled));
				SoundManager soundManager = SpaceGemsGame.getInstance().sounds;
				
				// Every track is stopped and set back to volume 1, and both track indices go to
				// -1, so playback restarts from a cleared state; playNextTrack runs only when
				// music is now on.
				for (MusicHolder mh : soundManager.musicTracks) {
					mh.stop();
					mh.setVolume(1.f);
				}
				soundManager.currentTrack = -1;
				soundManager.previousTrack = -1;
				if (enabled)
					soundManager.playNextTrack();
				appendCode("1");
				SpaceGemsGame.getInstance().sounds.clickSound.play();
			}
		});
	soundButton.addListener(new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			boolean enabled = !SpaceGemsGame.getInstance().ads.settings.sounds_enabled;
			SpaceGemsGame.getInstance().ads.settings.sounds_enabled = enabled;
			SpaceGemsGame.getInstance().ads.saveDataLocal();
			soundButton.setRegionName(soundIconName(enabled));
			appendCode("2");
			SpaceGemsGame.getInstance().sounds.clickSound.play();
		}
	});
	}

	/**
	 * Suffix 1 names the enabled icon and suffix 2 the disabled one; soundIconName follows the
	 * same rule.
	 */
	private static String musicIconName(boolean enabled) {
		return (enabled ? "button_music1" : "button_music2");
	}

	private static String soundIconName(boolean enabled) {
		return (enabled ? "button_sounds1" : "button_sounds2");
	}
	
	String editorCode = "121211221122";
	String debugCode = "212122112211";
	String enteredCode = "";
	
	/* Collects the taps on the music and sound buttons and unlocks
	 * the level editor or the debug mode when a code is entered.
	 */
	public void appendCode(String code) {
		enteredCode += code;
		// Only the last taps, as many as a code has, count, so earlier toggles do not spoil a code.
		if (enteredCode.length() > editorCode.length())
			enteredCode = enteredCode.substring(1);
		// Both codes are twelve taps long, so trimming by editorCode's length serves both. A match
		// clears the history, so the debug check that follows cannot fire on the same tap; the
		// editor code sets soundOff, which PauseDialog reads to show its Level Editor button.
		if (enteredCode.equals(editorCode)) {
			SpaceGemsGame.getInstance().soundOff = true;
			enteredCode = "";
			SpaceGemsGame.getInstance().sounds.clickSound.play();
		}
		if (enteredCode.equals(debugCode)) {
			SpaceGemsGame.getInstance().levelLoaded = true;
			enteredCode = "";
			SpaceGemsGame.getInstance().sounds.clickSound.play();
		}
	}
}

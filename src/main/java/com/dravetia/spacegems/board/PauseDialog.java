/*
 * Builds the in-level pause overlay: a scaled gray backdrop, a title and a resume button. Unless
 * it is the ready screen, it also adds restart and quit buttons and the music and sound
 * OptionsPanel. Widgets are centred at fixed fractions of the screen size, and the ready layout
 * places its two items lower. The button listeners act on the level screen held by the game
 * singleton, either leaving the pause through togglePause(false) or replacing the screen through
 * switchTo. The editor shortcut appears only while the game's soundOff flag is set, which
 * OptionsPanel does when its editor tap code is entered.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.level.EditorScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LevelSelectScreen;

import java.util.Arrays;

public final class PauseDialog extends OrderedActor {

	public PauseDialog(float width, float height, boolean readyScreen) {
		setWidth(width);
		setHeight(height);
		
		// ADD DRAWN BACKGROUND
		AnimatedImage bg = new AnimatedImage("gray_bg");
		addActor(bg);
		// The background height becomes 1.2 times the Gdx.graphics.getHeight() value, so it overshoots that extent
		// by a fifth.
		float bgScale = Gdx.graphics.getHeight() * 1.2f / bg.region.getRegionHeight();
		bg.setScale(bgScale);
		// last argument 1 = centre alignment
		bg.setPosition(.5f * getWidth(), .5f * getHeight(), Align.center);
		
		// TITLE
		TextLabel title = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
		title.setScale(1.5f * scale);
		title.text = "GAME PAUSED";
		if (readyScreen) {
			title.text = "READY?";
		}
		
		// The ready screen centres the title at 60% of screen height and its button at 40%. The
		// pause layout uses 75% and 55%, leaving room for restart at 40%, quit at 25% and the
		// options at 10%.
		title.setPosition(.5f * Gdx.graphics.getWidth(), (readyScreen ? .6f : .75f) * Gdx.graphics.getHeight(), Align.center);
		addActor(title);
		
		// RESUME BUTTON
		LabelButton btn_resume = new LabelButton((readyScreen ? "GO!" : "RESUME"), "glyph_resume", true);
		btn_resume.setScale(scale);
		addActor(btn_resume);
		btn_resume.setPosition(.5f * Gdx.graphics.getWidth(), (readyScreen ? .4f : .55f) * Gdx.graphics.getHeight(), Align.center);
		
		btn_resume.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Both variants resume through the same call, so "GO!" simply unpauses.
				SpaceGemsGame.getInstance().levelScreen.togglePause(false);
			}
		});
		
		if (!readyScreen) {
			// RESTART BUTTON
			LabelButton btn_restart = new LabelButton("Restart", "glyph_restart", true);
			btn_restart.setScale(scale);
			addActor(btn_restart);
			btn_restart.setPosition(.5f * Gdx.graphics.getWidth(), .4f * Gdx.graphics.getHeight(), Align.center);
			
			btn_restart.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SettingsManager ads = SpaceGemsGame.getInstance().ads;
					int index = SpaceGemsGame.getInstance().level.levelNumber;
					// Grows the per-level counters so that slot index-1 exists, which needs
					// levelNumber to be at least 1. For example, length 3 at level 5 grows to
					// length 5 and bumps slot 4.
					if (ads.settings.array_restart_count.length < index)
						ads.settings.array_restart_count = Arrays.copyOf(ads.settings.array_restart_count, index);
					ads.settings.array_restart_count[index-1] += 1;
					// Pending bonuses are cancelled before the running level screen is replaced by
					// a freshly built LevelScreen.
					SpaceGemsGame.getInstance().levelScreen.board.cancelBonuses();
					SpaceGemsGame.getInstance().levelScreen.switchTo(new LevelScreen(false, true));		
				}
			});
			
			// QUIT BUTTON
			LabelButton btn_quit = new LabelButton("Quit level", "glyph_end", true);
			btn_quit.setScale(scale);
			addActor(btn_quit);
			btn_quit.setPosition(.5f * Gdx.graphics.getWidth(), .25f * Gdx.graphics.getHeight(), Align.center);
			
			btn_quit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Sounds are stopped and the pause lifted before bonuses are cancelled and the
					// level select screen replaces this level.
					SpaceGemsGame.getInstance().sounds.stopAllSounds();
					SpaceGemsGame.getInstance().levelScreen.togglePause(false);
					SpaceGemsGame.getInstance().levelScreen.board.cancelBonuses();
					SpaceGemsGame.getInstance().levelScreen.switchTo(new LevelSelectScreen());
				}
			});
			
			OptionsPanel optionsPanel = new OptionsPanel();
			addActor(optionsPanel);
			optionsPanel.setPosition(.5f * Gdx.graphics.getWidth(), .1f * Gdx.graphics.getHeight(), Align.center);
			
			if (SpaceGemsGame.getInstance().soundOff) {
				// EDITOR SELECT
				LabelButton btn_edit = new LabelButton("Level Editor", "glyph_play", true);
				btn_edit.setScale(scale);
				addActor(btn_edit);
				btn_edit.setPosition(.8f * Gdx.graphics.getWidth(), .1f * Gdx.graphics.getHeight(), Align.center);
				// This second call overrides the one above, so the editor button is drawn at a
				// fixed 0.3 whatever the global scale.
				btn_edit.setScale(0.3f);
				btn_edit.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The toast appears only when the level has a mapping and names the
						// physical level; the editor opens either way.
						if (SpaceGemsGame.getInstance().level.hasMapping()) {
							SpaceGemsGame.getInstance().platform.showToast("LEVEL MAPPING ACTIVE. BE AWARE that this is physical level "+SpaceGemsGame.getInstance().level.getPhysicalLevel());
						}
						SpaceGemsGame.getInstance().levelScreen.togglePause(false);
						SpaceGemsGame.getInstance().levelScreen.switchTo(new EditorScreen());
					}
				});
			}
		}
	}
	
	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so the button scaling above already sees the game's value.
	 */
	float scale = SpaceGemsGame.getInstance().scale;
	
}

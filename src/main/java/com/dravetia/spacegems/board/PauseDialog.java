package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.level.EditorScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LevelSelectScreen;

import java.util.Arrays;

public final class PauseDialog extends OrderedActor {

	/**
	 * Ready-screen mode shows only the title and a GO! button. Paused mode adds restart, quit and
	 * options, plus the editor entry once it is unlocked.
	 */
	public PauseDialog(float width, float height, boolean readyScreen) {
		c(width);
		d(height);
		
		// ADD DRAWN BACKGROUND
		AnimatedImage bg = new AnimatedImage("gray_bg");
		b(bg);
		// The background height becomes 1.2 times the g.b.b() value, so it overshoots that extent
		// by a fifth.
		float bgScale = com.badlogic.gdx.g.b.b() * 1.2f / bg.region.G;
		bg.e(bgScale);
		// last argument 1 = centre alignment
		bg.a(.5f * i_3, .5f * j_3, 1);
		
		// TITLE
		TextLabel suspensor = new TextLabel(SpacegemsGame.getInstance().navigator.titleFont);
		suspensor.e(1.5f * scale);
		suspensor.text = "GAME PAUSED";
		if (readyScreen) {
			suspensor.text = "READY?";
		}
		
		suspensor.a(.5f * com.badlogic.gdx.g.b.a(), (readyScreen ? .6f : .75f) * com.badlogic.gdx.g.b.b(), 1);
		b(suspensor);
		
		// RESUME BUTTON
		LabelButton btn_resume = new LabelButton((readyScreen ? "GO!" : "RESUME"), "glyph_resume", true);
		btn_resume.e(scale);
		b(btn_resume);
		btn_resume.a(.5f * com.badlogic.gdx.g.b.a(), (readyScreen ? .4f : .55f) * com.badlogic.gdx.g.b.b(), 1);
		
		// Resuming only clears the pause and leaves the current screen in place.
		btn_resume.a(new com.badlogic.gdx.f.a.c.c() {
			@Override
			public void a(com.badlogic.gdx.f.a.f btn) {
				SpacegemsGame.getInstance().screenRouter.togglePause(false);
			}
		});
		
		if (!readyScreen) {
			// RESTART BUTTON
			LabelButton btn_restart = new LabelButton("Restart", "glyph_restart", true);
			btn_restart.e(scale);
			b(btn_restart);
			btn_restart.a(.5f * com.badlogic.gdx.g.b.a(), .4f * com.badlogic.gdx.g.b.b(), 1);
			
			btn_restart.a(new com.badlogic.gdx.f.a.c.c() {
				@Override
				public void a(com.badlogic.gdx.f.a.f btn) {
					SettingsManager ads = SpacegemsGame.getInstance().ads;
					int index = SpacegemsGame.getInstance().levelProgress.currentLevel;
					// Grows the per-level counters so that slot index-1 exists, which needs
					// currentLevel to be at least 1. For example, length 3 at level 5 grows to
					// length 5 and bumps slot 4.
					if (ads.settings.array_restart_count.length < index)
						ads.settings.array_restart_count = Arrays.copyOf(ads.settings.array_restart_count, index);
					ads.settings.array_restart_count[index-1] += 1;
					// Bonuses are ticked on the screen being left, before it is replaced.
					SpacegemsGame.getInstance().screenRouter.currentScreen.tickBonuses();
					SpacegemsGame.getInstance().screenRouter.showScreen(new LevelScreen(false, true));		
				}
			});
			
			// QUIT BUTTON
			LabelButton btn_quit = new LabelButton("Quit level", "glyph_end", true);
			btn_quit.e(scale);
			b(btn_quit);
			btn_quit.a(.5f * com.badlogic.gdx.g.b.a(), .25f * com.badlogic.gdx.g.b.b(), 1);
			
			btn_quit.a(new com.badlogic.gdx.f.a.c.c() {
				@Override
				public void a(com.badlogic.gdx.f.a.f btn) {
					SpacegemsGame.getInstance().effects.onLevelQuit();
					// The pause is cleared before the screen is switched.
					SpacegemsGame.getInstance().screenRouter.togglePause(false);
					SpacegemsGame.getInstance().screenRouter.currentScreen.tickBonuses();
					SpacegemsGame.getInstance().screenRouter.showScreen(new LevelSelectScreen());
				}
			});
			
			OptionsPanel optionsPanel = new OptionsPanel();
			b(optionsPanel);
			optionsPanel.a(.5f * com.badlogic.gdx.g.b.a(), .1f * com.badlogic.gdx.g.b.b(), 1);
			
			// soundOff is set by the tap code in OptionsPanel.
			if (SpacegemsGame.getInstance().soundOff) {
				// EDITOR SELECT
				LabelButton btn_edit = new LabelButton("Level Editor", "glyph_play", true);
				btn_edit.e(scale);
				b(btn_edit);
				btn_edit.a(.8f * com.badlogic.gdx.g.b.a(), .1f * com.badlogic.gdx.g.b.b(), 1);
				btn_edit.e(0.3f);
				btn_edit.a(new com.badlogic.gdx.f.a.c.c() {
					@Override
					public void a(com.badlogic.gdx.f.a.f btn) {
						// The mapping warning only informs, and the editor opens either way.
						if (SpacegemsGame.getInstance().levelProgress.isMappingActive()) {
							SpacegemsGame.getInstance().platform.showMessage((CharSequence)("LEVEL MAPPING ACTIVE. BE AWARE that this is physical level "+SpacegemsGame.getInstance().levelProgress.getPhysicalLevel()));
						}
						SpacegemsGame.getInstance().screenRouter.togglePause(false);
						SpacegemsGame.getInstance().screenRouter.showScreen(new EditorScreen());
					}
				});
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so scale is already set when the
	 * constructor reads it.
	 */
	float scale = SpacegemsGame.getInstance().scale;
	
}

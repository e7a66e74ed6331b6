/*
 * Panel for a locked level with a gray backdrop, a "<level> LOCKED" title, an OPEN button and a
 * Back button. OPEN starts the nearest lower unlocked level, and Back asks the owning
 * LevelSelectScreen to dismiss the dialog. The backdrop is centred on the panel, while the title
 * and buttons are placed by screen size at 60, 45 and 30 percent of its height.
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
import com.dravetia.spacegems.level.LevelSelectScreen;

public final class LockedLevelPanel extends OrderedActor {
	
    public LockedLevelPanel(float width, float height, final int level, final LevelSelectScreen owner) {
        float baseScale = SpaceGemsGame.getInstance().scale;
        
        setWidth(width);
        setHeight(height);
        
        AnimatedImage bg = new AnimatedImage("gray_bg");
        addActor(bg);
        float bgHeight = bg.region.getRegionHeight();
        // Scales the backdrop to 1.2 times the screen height; a region 600 high on a screen 1000
        // high gets scale 2.
        bg.setScale(Gdx.graphics.getHeight() * 1.2F / bgHeight);
        bg.setPosition(getWidth() * 0.5F, getHeight() * 0.5F, Align.center);
        
        TextLabel title = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
        title.setScale(baseScale * 1.5F);
        title.text = level + " LOCKED";
        title.setPosition(Gdx.graphics.getWidth() * 0.5F, Gdx.graphics.getHeight() * 0.6F, Align.center);
        addActor(title);
        
        // Computed once, so the button label and the level the button starts always match.
        final int nextOpen = findUnlockedLevel(level);
        LabelButton play = new LabelButton("OPEN " + nextOpen, "glyph_play", true);
        play.setScale(baseScale);
        addActor(play);
        play.setPosition(Gdx.graphics.getWidth() * 0.5F, Gdx.graphics.getHeight() * 0.45F, Align.center);
        play.addListener(new ClickListener() {
        	@Override
			public void clicked(InputEvent event, float x, float y) {
				owner.startLevel(nextOpen);
			}
        });
        
        LabelButton back = new LabelButton("Back", "glyph_end", true);
        back.setScale(baseScale);
        addActor(back);
        back.setPosition(Gdx.graphics.getWidth() * 0.5F, Gdx.graphics.getHeight() * 0.3F, Align.center);
        back.addListener(new ClickListener() {
        	@Override
			public void clicked(InputEvent event, float x, float y) {
				owner.dismissDialog();
			}
        });
    }

    /**
     * Walks down from level - 1 and returns the first level for which isLevelLocked is false, or 1
     * when none is found or level is at most 1. Level 5 with 4 locked and 3 not gives 3.
     */
    private static int findUnlockedLevel(int level) {
        int candidate = level;
        while (candidate > 1) {
            candidate--;
            if (!SpaceGemsGame.getInstance().ads.isLevelLocked(candidate)) {
                return candidate;
            }
        }
        return 1;
    }
}

package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.level.LevelSelectScreen;

/**
 * Shown for a locked level: offers to start the level from findUnlockedLevel or to dismiss the
 * dialog.
 */
public final class LockedLevelPanel extends OrderedActor {
	
    public LockedLevelPanel(float width, float height, final int level, final LevelSelectScreen owner) {
        float baseScale = SpacegemsGame.getInstance().scale;
        
        c(width);
        d(height);
        
        AnimatedImage bg = new AnimatedImage("gray_bg");
        b(bg);
        float bgHeight = bg.region.G;
        bg.e(com.badlogic.gdx.g.b.b() * 1.2F / bgHeight);
        bg.a(i_3 * 0.5F, j_3 * 0.5F, 1);
        
        TextLabel title = new TextLabel(SpacegemsGame.getInstance().navigator.titleFont);
        title.e(baseScale * 1.5F);
        title.text = level + " LOCKED";
        title.a(com.badlogic.gdx.g.b.a() * 0.5F, com.badlogic.gdx.g.b.b() * 0.6F, 1);
        b(title);
        
        // Computed once, so the button text and the level it starts always agree, even if unlock
        // state changes while the panel is open.
        final int nextOpen = findUnlockedLevel(level);
        LabelButton play = new LabelButton("OPEN " + nextOpen, "glyph_play", true);
        play.e(baseScale);
        b(play);
        play.a(com.badlogic.gdx.g.b.a() * 0.5F, com.badlogic.gdx.g.b.b() * 0.45F, 1);
        play.a(new com.badlogic.gdx.f.a.c.c() {
        	@Override
			public void a(com.badlogic.gdx.f.a.f paramf) {
				owner.startLevel(nextOpen);
			}
        });
        
        LabelButton back = new LabelButton("Back", "glyph_end", true);
        back.e(baseScale);
        b(back);
        back.a(com.badlogic.gdx.g.b.a() * 0.5F, com.badlogic.gdx.g.b.b() * 0.3F, 1);
        back.a(new com.badlogic.gdx.f.a.c.c() {
        	@Override
			public void a(com.badlogic.gdx.f.a.f paramf) {
				owner.dismissDialog();
			}
        });
    }

    /**
     * Walks down from level - 1 and returns the first level for which isUnlocked is false, or 1
     * when none is found or level is at most 1. Level 5 with 4 unlocked and 3 not gives 3.
     */
    private static int findUnlockedLevel(int level) {
        int candidate = level;
        while (candidate > 1) {
            candidate--;
            if (!SpacegemsGame.getInstance().ads.isUnlocked(candidate)) {
                return candidate;
            }
        }
        return 1;
    }
}

package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.Level;

/**
 * The mode is read only when the panel is built, so later mode changes are not reflected in its
 * icon or title.
 */
public final class ModeInfoPanel extends OrderedActor {
    public ModeInfoPanel() {
        AnimatedImage panel = new AnimatedImage("new-items");
        b(panel);
        float panelWidth = panel.region.F;
        float panelHeight = panel.region.G;
        c(panelWidth);
        d(panelHeight);
        float half = 0.5F;
        panel.a(panelWidth * half, panelHeight * half, 1);
        b(panelWidth * 0.5F, panelHeight * 0.5F);
        
        String region;
        // Any mode other than TIMED or MOVES gets the infinite icon; a null mode throws
        // NullPointerException here.
        switch(SpacegemsGame.getInstance().levelProgress.mode) {
	        case TIMED:
	        	region = "mode_icon_timed";
	        	break;
	        case MOVES:
	        	region = "mode_icon_moves";
	        	break;
	        default:
	        	region = "mode_icon_infinite";
	        	break;
        }
        AnimatedImage modeIcon = new AnimatedImage(region);
        modeIcon.a(i_3 * 0.12F, j_3 * 0.45F, 1);
        b(modeIcon);
        
        TextLabel iconOverlay = new TextLabel(SpacegemsGame.getInstance().navigator.mainFont);
        String title = Level.getModeName(SpacegemsGame.getInstance().levelProgress.mode, 
        		false);
        iconOverlay.text = title;
        iconOverlay.a(i_3 * 0.5F, j_3 * 0.45F, 1);
        iconOverlay.e(0.8F);
        b(iconOverlay);
    }
}

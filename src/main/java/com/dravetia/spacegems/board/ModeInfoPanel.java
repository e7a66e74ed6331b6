/*
 * Panel that sizes itself to the new-items image and shows an icon and a name for the current
 * level's mode. TIMED and MOVES each get their own icon, and every other mode uses the infinite
 * icon.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.Level;

public final class ModeInfoPanel extends OrderedActor {
    public ModeInfoPanel() {
        AnimatedImage panel = new AnimatedImage("new-items");
        addActor(panel);
        float panelWidth = panel.region.getRegionWidth();
        float panelHeight = panel.region.getRegionHeight();
        setWidth(panelWidth);
        setHeight(panelHeight);
        panel.setPosition(panelWidth * 0.5F, panelHeight * 0.5F, Align.center);
        // The origin sits at the centre, so any scaling or rotation of the panel pivots around its
        // middle.
        setOrigin(panelWidth * 0.5F, panelHeight * 0.5F);
        
        String region;
        switch(SpaceGemsGame.getInstance().level.mode) {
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
        // The icon sits at 12% of the width and the label at the centre, both at 45% of the
        // height.
        modeIcon.setPosition(getWidth() * 0.12F, getHeight() * 0.45F, Align.center);
        addActor(modeIcon);
        
        TextLabel modeLabel = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
        modeLabel.text = Level.getModeName(SpaceGemsGame.getInstance().level.mode, 
        		false);
        modeLabel.setPosition(getWidth() * 0.5F, getHeight() * 0.45F, Align.center);
        modeLabel.setScale(0.8F);
        addActor(modeLabel);
    }
}

/*
 * Builds a group of two looping arrow animations, one upright and one turned 180 degrees, centred
 * just above and just below the group's origin. The board's cell side and unit size are read in
 * field initializers, which run before the constructor body, so the level screen and its board
 * must already exist when an instance is made. buildArrow creates, scales and adds each arrow as a
 * child, and the constructor then orients and places them.
 */
package com.dravetia.spacegems.game.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;

/**
 * A pair of animated hint arrows, one pointing up and one pointing down.
 */
public final class ArrowHint extends OrderedActor
{
	float tileHeight	= SpaceGemsGame.getInstance().levelScreen.board.cellSide;
	float unitScale		= SpaceGemsGame.getInstance().levelScreen.board.getUnitSize();
	
	AnimatedImage upArrow;
	AnimatedImage downArrow;
	
	public ArrowHint()
	{
		upArrow		= buildArrow();		
		downArrow	= buildArrow();
		
		// The down arrow gets flipped upside down.
		downArrow.setRotation(180.0F);
		
		// Offset the arrows above and below the centre.
		upArrow		.setPosition(0.0F, tileHeight * 0.2F, Align.center);
		// With a cell side of 100 the up arrow is centred at y = 20 and the down arrow at y = -20.
		downArrow	.setPosition(0.0F, -tileHeight * 0.2F, Align.center);
	}

	private AnimatedImage buildArrow()
	{
		AnimatedImage arrow = new AnimatedImage("arrow_hint1");
		
		final int ANIM_FRAMES = 8;
		
		TextureRegion[] arrowRegions = new TextureRegion[ANIM_FRAMES];
		
		for (int i = 0; i < arrowRegions.length; i++) {
			TextureAtlas atlas = SpaceGemsGame.getInstance().getAtlas();
			String regionName = "arrow_hint" + (i + 1);
			arrowRegions[i] = atlas.findRegion(regionName);
		}
		
		// Eight frames at 0.075 seconds each give a 0.6-second loop.
		arrow.setAnimation(new Animation(0.075F, (Object[]) arrowRegions));
		arrow.looping = true;
		arrow.setScale(unitScale);
		
		addActor(arrow);
		
		return arrow;
	}
}

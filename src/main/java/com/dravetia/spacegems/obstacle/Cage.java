/*
 * A cage obstacle that blocks its cell, stays fixed, cannot be swapped and shows its remaining
 * level in the top sprite. hit either lowers the level, spawning wire debris and playing a sound,
 * or on the last level deactivates the cage, spawns cage debris and shrinks it before removing it
 * from its parent. Both paths add actors to the parent, so the cage must be attached when hit is
 * called.
 */
package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.debris.DebrisCage;
import com.dravetia.spacegems.debris.WireCage;

public class Cage extends Tile
{
	AnimatedImage topSprite;
	public AnimatedImage bottomSprite;
	
	int level;

	/**
	 * Each hit lowers the cage level by one; the last hit breaks it.
	 */
	public Cage(int level, String labelString)
	{
		label	= labelString;
		
		// The region name follows the level, so level 3 shows cage3top.
		topSprite		= new AnimatedImage("cage" + level + "top");
		bottomSprite	= new AnimatedImage("cage_bottom");

		topSprite.setPosition(0.0F, 0.0F, Align.center);
		
		addActor(topSprite);
		
		this.level = level;
	}
	
	/** "C" followed by the current level. */
	@Override public final String getLabel()	{ return "C" + level; }
	@Override public final boolean isBlocking()	{ return true; }
	@Override public final boolean isMatchable(){ return true; }
	@Override public final boolean isClearable(){ return true; }
	@Override public final boolean isFixed()	{ return true; }
	@Override public final boolean isSwappable(){ return false; }
	@Override public final boolean isFalling()	{ return false; }
	
	@Override
	public final void hit()
	{
		// A level-3 cage takes two hits here, going to cage2top then cage1top; the third hit, or
		// any hit at level 1 or below, takes the removal branch.
		if (level > 1)
		{
			WireCage wireCage = new WireCage();
			
			getParent().addActor(wireCage);
			wireCage.setPosition(getX(), getY(), Align.center);
			
			SpaceGemsGame.getInstance().sounds.cageWireSound.play();
			
			level -= 1;
			topSprite.setRegionName("cage" + level + "top");
		}
		else
		{
			// active drops at once, while matched and cleared only change after the 0.3-second
			// shrink ends.
			active = false;
			
			// Shrink away, then remove the cage and start the bottom sprite.
			addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.3F, null),
					Actions.run(new Runnable() { @Override public void run() {
						matched = false;
						cleared = true;
						
						getParent().removeActor(Cage.this);

						bottomSprite.play();
				}})));
			
			DebrisCage debris = new DebrisCage();
			
			getParent().addActor(debris);
			debris.setPosition(getX(), getY(), Align.center);
			
			SpaceGemsGame.getInstance().sounds.cageSound.play();
		}
	}
}

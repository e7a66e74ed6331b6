/*
 * Defines a breakable wall tile whose hits count chooses its sprite and label; each hit lowers the
 * count and swaps the image, until the last hit shrinks the tile and removes it. Every hit also
 * spawns debris at the tile centre and plays the wall sound.
 */
package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.debris.DebrisBurst;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.level.EditorScreen;

public class Wall extends Tile {
	public int hits;
	
	AnimatedImage sprite = null;
	
	public Wall(int hits, String label) {
		this.label = label;
		sprite = new AnimatedImage("wall" + hits);
		sprite.setPosition(0, 0, Align.center);
		this.addActor(sprite);
		this.hits = hits;
		// In the editor the sprite is drawn at half height.
		if(SpaceGemsGame.getInstance().levelScreen instanceof EditorScreen) {
			sprite.setScale(1, 0.5f);
		}
	}
	
	@Override
	public final String getLabel() {
		// Built from the current hits rather than the stored label, so it follows the damage.
		return "W" + hits;
	}
	
	@Override
	public final boolean isBlocking() {
		return false;
	}
	
	@Override
	public final boolean isMatchable() {
		return false;
	}
	
	@Override
	public final boolean isClearable() {
		return true;
	}
	
	@Override
	public final boolean isFixed() {
		return true;
	}
	
	@Override
	public final void hit() {
		DebrisBurst debris;
		// The debris type is chosen before the decrement: a wall at 3 hits throws iron debris and
		// drops to 2.
		if(this.hits >= 3)
			debris = new DebrisBurst("wall_iron");
		else
			debris = new DebrisBurst("wall_debris");
		if(this.hits > 1) {
			this.hits--;
			sprite.setRegionName("wall" + this.hits);
		}
		else {
			// Once hits is 1 or less, active drops at once, and getParent().removeActor runs only after the 0.3 s
			// action.
			active = false;
			addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, null), Actions.run(new Runnable() {
	    	       public final void run() {
	    	    	matched = false;
	    	    	cleared = true;
	    	  		getParent().removeActor(Wall.this);
	    	       }
			})));
		}
		// The parent is still present here because removal waits for the scale action to finish.
		getParent().addActor(debris);
		debris.setPosition(getX(), getY(), Align.center);
		SpaceGemsGame.getInstance().sounds.wallSound.play();
	}
}

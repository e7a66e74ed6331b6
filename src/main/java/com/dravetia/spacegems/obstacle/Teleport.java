/*
 * Defines a teleport tile that does not block, match or clear but does fall, drawn from a sprite
 * chosen by its index and turned to face its direction. collapseToTunnel swaps that sprite for the
 * matching tunnel image with the same rotation and records the change in tunnelOpen. Direction
 * holds the four int codes used for orientation, which Train also uses for slides.
 */
package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.display.AnimatedImage;

public class Teleport extends Tile {
	/**
	 * Both pair coordinates start at -1 and are not assigned in this class.
	 */
	public int pairX = -1;
	public int pairY = -1;
	public boolean tunnelOpen = false;
	public int index;
	public int direction;
	
	AnimatedImage sprite = null;
	
	/**
	 * Sprite names follow the index (index 2 loads "teleport2"). UP, or any value outside
	 * Direction, matches no branch and leaves the sprite with no setRotation call.
	 */
	public Teleport(int direction, int index, String label) {
		this.label = label;
		this.index = index;
		this.direction = direction;
		sprite = new AnimatedImage("teleport" + index);
		if(direction == Direction.DOWN)
			sprite.setRotation(180f);
		if(direction == Direction.LEFT)
			sprite.setRotation(270f);
		if(direction == Direction.RIGHT)
			sprite.setRotation(90f);
		
		sprite.setPosition(0, 0, Align.center);
		this.addActor(sprite);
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
		return false;
	}
	
	@Override
	public final boolean isFalling() {
		return true;
	}
	
	public final void collapseToTunnel() {
		tunnelOpen = true;
		// The old sprite is removed first, so only the tunnel image stays attached.
		this.removeActor(sprite);
		sprite = new AnimatedImage("tunnel" + index);
		if(direction == Direction.DOWN)
			sprite.setRotation(180f);
		if(direction == Direction.LEFT)
			sprite.setRotation(270f);
		if(direction == Direction.RIGHT)
			sprite.setRotation(90f);
		sprite.setPosition(0, 0, Align.center);
		this.addActor(sprite);
	}
	
	public static final class Direction {
		public static final int UP = 1;
		public static final int DOWN = 2;
		public static final int LEFT = 3;
		public static final int RIGHT = 4;
		private static final int[] VALUES = {UP, DOWN, LEFT, RIGHT};
		
		public static int[] values() {
			// Returns a copy, so callers cannot alter the shared VALUES array.
			return VALUES.clone();
		}
		
		protected Direction() {}
	}
}

/*
 * Builds a meteor group from an integer kind: a tail sprite anchored by its bottom centre at the
 * origin and a body sprite centred on that same point, so the tail extends upward from the body's
 * middle. Kind lists the accepted constants, and the constructor maps each to a pair of atlas
 * region names. targetX, targetY and launched are public state that nothing here reads or writes.
 */
package com.dravetia.spacegems.game.effects;

import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;

/**
 * A meteor: a stone sprite with a tail sprite behind it.
 */
public final class MeteorStone extends OrderedActor
{
	public static final class Kind
	{
		protected Kind() {}
		
		public static final int KIND_1			= 1;
		public static final int KIND_2			= 2;
		public static final int KIND_3			= 3;
		public static final int KIND_4			= 4;
		public static final int KIND_5			= 5;
		public static final int KIND_6			= 6;
		public static final int KIND_7			= 7;
		
		private static final int[] ALL_KINDS	= {
			KIND_1, KIND_2, KIND_3, KIND_4,
			KIND_5, KIND_6, KIND_7
		};
		
		public static int[] values()
		{
			// Returns a copy so callers cannot alter the shared array.
			return ALL_KINDS.clone();
		}
	}
	
	public AnimatedImage body;
	public AnimatedImage tail;
	
	public int targetX;
	public int targetY;

	/**
	 * Set by GameBoard.launchGem: false when the launch is queued, true once its start delay ends.
	 */
	public boolean launched;

	public MeteorStone(int kind)
	{
		String bodyRegion;
		String tailRegion;
				
		switch (kind)
		{
			case Kind.KIND_1:
			// Any value outside 1 to 7, such as 0 or 9, falls into this branch and gets the first
			// pair of sprites; kinds 2 and 3 share the second pair, and kinds 4 to 7 share one
			// tail.
			default:
				bodyRegion = "meteor_stone1";
				tailRegion = "meteor_tail1"; break;
				
			case Kind.KIND_2:
			case Kind.KIND_3:
				bodyRegion = "meteor_stone2";
				tailRegion = "meteor_tail2"; break;
				
			case Kind.KIND_4:
				bodyRegion = "stone1";
				tailRegion = "meteor_tail3"; break;
				
			case Kind.KIND_5:
				bodyRegion = "stone2";
				tailRegion = "meteor_tail3"; break;
				
			case Kind.KIND_6:
				bodyRegion = "stone3";
				tailRegion = "meteor_tail3"; break;
				
			case Kind.KIND_7:
				bodyRegion = "stone_cloneable1";
				tailRegion = "meteor_tail3"; break;
		}
		
		tail = new AnimatedImage(tailRegion);
		tail.setPosition(0.0F, 0.0F, Align.bottom);
		addActor(tail);
		
		// Origin at the bottom centre of the tail.
		tail.setOrigin(tail.getWidth() * 0.5F, 0.0F);
		tail.setScale(1.0F, 1.0F);
		
		body = new AnimatedImage(bodyRegion);
		body.setPosition(0.0F, 0.0F, Align.center);
		addActor(body);
	}
}

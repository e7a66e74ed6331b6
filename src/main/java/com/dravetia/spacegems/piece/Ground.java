/*
 * Rail unit with one of twelve directions, chosen by an index from its code. Straight directions
 * use rail1 and turns use rail2, and the constructor rotates the sprite by 0, 90, 180 or 270
 * degrees to match. getStepX and getStepY give the unit step toward the rail's exit side, and
 * getAngle gives a tilt of 0 or ±45 degrees.
 */
package com.dravetia.spacegems.piece;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.spacegems.SpaceGemsGame;

public class Ground extends Tile {

	public Direction direction;

	public Ground(int index, String code) {
		// Direction.values()[index] follows declaration order rather than the index field, so
		// reordering the constants changes which direction each code makes; an index outside 0 to
		// 11 throws.
		super(loadRail(Direction.values()[index]));

		this.code = code;
		direction = Direction.values()[index];

		float angle = 90;
		switch (direction) {
		case BOTTOM_TO_TOP:
		case TOP_TO_BOTTOM:
		case LEFT_TO_TOP:
		case TOP_TO_LEFT:
			break;
		case LEFT_TO_BOTTOM:
		case BOTTOM_TO_LEFT:
			angle = 180;
			break;
		case RIGHT_TO_BOTTOM:
		case BOTTOM_TO_RIGHT:
			angle = 270;
			break;
		// LEFT_TO_RIGHT, RIGHT_TO_LEFT, RIGHT_TO_TOP and TOP_TO_RIGHT land here with no rotation.
		default:
			angle = 0;
			break;
		}

		setRotation(angle);
	}

	private static TextureRegion loadRail(Direction direction) {
		String filename = "rail2";
		switch (direction) {
		case LEFT_TO_RIGHT:
		case RIGHT_TO_LEFT:
		case BOTTOM_TO_TOP:
		case TOP_TO_BOTTOM:
			filename = "rail1";
			break;
		}

		return SpaceGemsGame.getInstance().getAtlas().findRegion(filename);
	}

	@Override
	public final boolean isFixed() {
		return true;
	}

	@Override
	public final boolean isSolid() {
		return false;
	}

	public enum Direction {
		LEFT_TO_RIGHT(0),
		RIGHT_TO_LEFT(1),
		BOTTOM_TO_TOP(2),
		TOP_TO_BOTTOM(3),
		LEFT_TO_BOTTOM(4),
		LEFT_TO_TOP(5),
		RIGHT_TO_BOTTOM(6),
		RIGHT_TO_TOP(7),
		BOTTOM_TO_LEFT(8),
		BOTTOM_TO_RIGHT(9),
		TOP_TO_LEFT(10),
		TOP_TO_RIGHT(11);

		@SuppressWarnings("unused")
		private final int index;
		private Direction(int index) {
			this.index = index;
		}
	}

	/**
	 * The step follows the part of the name after TO; e.g. BOTTOM_TO_RIGHT gives x step 1 and y
	 * step 0.
	 */
	public final int getStepX() {
		switch (direction) {
		case LEFT_TO_RIGHT:
		case BOTTOM_TO_RIGHT:
		case TOP_TO_RIGHT:
			return 1;
		case RIGHT_TO_LEFT:
		case BOTTOM_TO_LEFT:
		case TOP_TO_LEFT:
			return -1;
		default:
			return 0;
		}
	}

	public final int getStepY() {
		switch (direction) {
		case BOTTOM_TO_TOP:
		case LEFT_TO_TOP:
		case RIGHT_TO_TOP:
			return 1;
		case TOP_TO_BOTTOM:
		case LEFT_TO_BOTTOM:
		case RIGHT_TO_BOTTOM:
			return -1;
		default:
			return 0;
		}
	}

	public final float getAngle() {
		switch (direction) {
		case LEFT_TO_RIGHT:
		case RIGHT_TO_LEFT:
		case BOTTOM_TO_TOP:
		case TOP_TO_BOTTOM:
			return 0;
		case BOTTOM_TO_LEFT:
		case LEFT_TO_TOP:
		case TOP_TO_RIGHT:
		case RIGHT_TO_BOTTOM:
			return 45;
		case LEFT_TO_BOTTOM:
		case TOP_TO_LEFT:
		case RIGHT_TO_TOP:
		case BOTTOM_TO_RIGHT:
			return -45;
		}

		return 0;
	}

}

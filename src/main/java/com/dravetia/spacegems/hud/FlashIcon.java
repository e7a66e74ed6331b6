/*
 * A bonus obstacle whose icon pulses vertically without end. It is rotated 90 degrees only for
 * RIGHT. When triggered, it places two new flash images on the board at the tile's point. They
 * stretch to seven times the unit size while travelling in opposite directions, then fade and
 * remove themselves. The obstacle itself stays in its tile.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

/** A bonus obstacle that, when triggered, sends two flashes out in opposite
 * directions, vertically or horizontally.
 */
public class FlashIcon extends Obstacle {

	AnimatedImage icon;

	FlashIcon(int direction, String code) {
		this.direction = direction;
		this.code = code;

		icon = new AnimatedImage("flash_icon");
		icon.setPosition(0, 0, Align.center);
		addActor(icon);
		icon.addAction(Actions.repeat(RepeatAction.FOREVER,
					Actions.sequence(Actions.scaleTo(1.0f,
					1.3f, 0.7f, Interpolation.swingOut),
					Actions.scaleTo(1.0f, 1.0f, 0.7f, null))));

		// Any direction other than RIGHT keeps rotation 0, both here and for the flashes.
		if (direction == Direction.RIGHT) {
			icon.setRotation(90.0f);
		}
	}

	/**
	 * LEFT is 1 and RIGHT is 2, and create in Obstacle maps a code's second character onto one of
	 * them.
	 */
	public static final class Direction {
		public static final int LEFT = 1;
		public static final int RIGHT = LEFT << 1;
		private static final int[] VALUES = { LEFT, RIGHT };
	}

	public int direction;

	/**
	 * Unlike the other triggers here, this one neither clears alive nor passes the icon to removeActor.
	 */
	@Override
	public final void trigger() {
		// s is the width scale of each flash and the base of its 7·s height. A unit size of 1
		// stretches a flash from 1 to 7 tall.
		float s = SpaceGemsGame.getInstance().levelScreen.board.getUnitSize();

		// There are two passes. With i == 0 the flash travels in the positive direction, and with
		// i == 1 in the negative one.
		for (int i = 0; i <= 1; i++) {
			AnimatedImage flash = new AnimatedImage("flash_icon");
			Tile tile = (Tile) getParent();
			// Subtracting half the region's unscaled size, with bottom-left alignment, centres the
			// region on the tile point.
			flash.setPosition(tile.getX() - flash.region.getRegionWidth() * 0.5f,
							tile.getY() - flash.region.getRegionHeight() * 0.5f, Align.bottomLeft);
			// Order 45 is used both as the field and as the insertOrdered key. This is lower than
			// the 50 that ArrowTile and Fire take.
			flash.zIndex = 45;
            SpaceGemsGame.getInstance().levelScreen.board.insertOrdered(flash, 45);
            flash.setScale(SpaceGemsGame.getInstance().levelScreen.board.getUnitSize());

			if (direction == Direction.RIGHT) {
				flash.setRotation(90.0f);
			}

            // Travel is ten times board.cellSide: 40 gives 400, along the second coordinate for LEFT
            // and the first for RIGHT.
            float margin =
                SpaceGemsGame.getInstance().levelScreen.board.cellSide;
			// Each moveTo target is computed now from the position set above. The move and stretch
			// take 0.6 s, followed by a 0.1 s fade and then removal from the parent.
			if (direction == Direction.LEFT) {
				flash.addAction(
					Actions.sequence(
						Actions.parallel(Actions.scaleTo(s, 7.0f * s, 0.6f, null),
								Actions.moveTo(flash.getX(),
										flash.getY() + (i == 0 ? 1 : -1) * margin * 10.0f, 0.6f, null)),
						Actions.alpha(0.0f, 0.1f),
						Actions.run(new Runnable() {
								public void run() {
									flash.remove();
								}
								})));
			} else {
				flash.addAction(
					Actions.sequence(
						Actions.parallel(Actions.scaleTo(s, 7.0f * s, 0.6f, null),
								Actions.moveTo(flash.getX() + (i == 0 ? 1 : -1) * margin * 10.0f,
										flash.getY(), 0.6f, null)),
						Actions.alpha(0.0f, 0.1f),
						Actions.run(new Runnable() {
								public void run() {
									flash.remove();
								}
								})));
			}
		}
	}

	@Override
	public final boolean isBonus() {
		return true;
	}
}

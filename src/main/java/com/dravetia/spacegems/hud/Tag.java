/*
 * An immovable bonus obstacle showing "tag1" when mirrored and "tag2" otherwise. It sways without
 * end about a pivot near the upper right of its region. Its offsets are both -0.2 of the parent's
 * body width, and reset returns its scale to 1. swayAction is exposed, and startSway can be called
 * again through TagSwayRunnable.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

public class Tag extends Obstacle {

	Tag(Tile parent, boolean mirrored, int num, String code) {
		number = num;
		this.code = code;
		this.mirrored = mirrored;
		tileWidth = parent.getBodyWidth();

		body = new AnimatedImage(mirrored?"tag1":"tag2");
		body.setPosition(0, 0, Align.center);
		addActor(body);
		// Reads body.region, so it must come after body is built from its image name.
		body.setOrigin(body.region.getRegionWidth() * 0.835f, body.region.getRegionHeight() * 0.75f);

		startSway();
	}

	public boolean mirrored;
	int number;
	float tileWidth;
	/**
	 * Holds only the latest sway. The one it replaces keeps running unless it was removed from
	 * body first.
	 */
	public Action swayAction;

	/**
	 * Four steps with values 15, -15, 10 and -5, each with 3.0f. Every call builds a new action
	 * and overwrites swayAction.
	 */
	final void startSway() {
		// One full cycle takes 12 s. rotateTo uses absolute angles, so each step starts from
		// wherever the last one ended.
		swayAction = Actions.repeat(RepeatAction.FOREVER,
									Actions.sequence(
										Actions.rotateTo(15.0f, 3.0f,
										Interpolation.pow2),
										Actions.rotateTo(-15.0f, 3.0f,
										Interpolation.pow2),
										Actions.rotateTo(10.0f, 3.0f,
										Interpolation.pow2),
										Actions.rotateTo(-5.0f, 3.0f,
										Interpolation.pow2)));
		body.addAction(swayAction);
	}

	@Override
	public final boolean isMovable() {
		return false;
	}

	@Override
	public final boolean isBonus() {
		return true;
	}

	@Override
	public final float getOffsetX() {
		return -tileWidth * 0.2f;
	}

	@Override
	public final float getOffsetY() {
		return -tileWidth * 0.2f;
	}

	@Override
	public final void reset() {
		setScale(1f);
		super.reset();
	}
}

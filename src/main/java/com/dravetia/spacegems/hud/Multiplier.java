/*
 * A bonus obstacle built from a "multiplier1" body and a shadow image chosen by the multiplier
 * value, both at baseScale 0.66. The shadow pulses without end until reset removes that pulse.
 * Offsets come from the parent's body width, read once at construction.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

public class Multiplier extends Obstacle {

	Multiplier(Tile parent, int mul, String code) {
		multiplier = mul;
		this.code = code;
		// A body width of 100 gives offsets of (30, -20).
		tileWidth = parent.getBodyWidth();

		body = new AnimatedImage("multiplier1");
		body.setPosition(0, 0, Align.center);
		body.setScale(baseScale);
		addActor(body);

		// A value of 3 picks "multiplier4", and any other value picks "multiplier3".
		shadow = new AnimatedImage("multiplier" + ((multiplier==3)?"4":"3"));
		shadow.setPosition(0, 0, Align.center);
		shadow.setScale(baseScale);
		addActor(shadow);

		// Kept in a field so that reset passes this same object to shadow.removeAction.
		pulse =
			Actions.repeat(RepeatAction.FOREVER,
						Actions.sequence(Actions.scaleTo(0.99f, 0.99f, 1.0f,
						Interpolation.bounceOut),
						Actions.scaleTo(baseScale, baseScale, 1.0f, null)));
		shadow.addAction(pulse);
	}

	public int multiplier;
	final float baseScale = 0.66f;
	float tileWidth;
	private Action pulse;

	@Override
	public final boolean isBonus() {
		return true;
	}

	@Override
	public final float getOffsetX() {
		return tileWidth * 0.3f;
	}

	@Override
	public final float getOffsetY() {
		return -tileWidth * 0.2f;
	}

	@Override
	public final void reset() {
		// Stops the shadow pulse, returns the obstacle's own scale to 1, and then runs the base
		// reset, which does nothing.
		shadow.removeAction(pulse);
		setScale(1f);
		super.reset();
	}
}

package com.dravetia.spacegems.hud;

import com.badlogic.gdx.f.a.a_2;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

public class Multiplier extends Obstacle {

	Multiplier(Tile parent, int mul, String code) {
		multiplier = mul;
		this.code = code;
		spacing = parent.L();

		body = new AnimatedImage("multiplier1");
		body.a(0, 0, 1);
		body.e(baseScale);
		b(body);

        // "multiplier4" for mul 3, "multiplier3" for every other value.
        String shimmerQuad = "multiplier" + ((multiplier==3)?"4":"3");

		shadow = new AnimatedImage(shimmerQuad);
		shadow.a(0, 0, 1);
		shadow.e(baseScale);
		b(shadow);

		// Kept in a field so that reset passes this same object to shadow.b.
		pulse =
			com.badlogic.gdx.f.a.a.a.a(-1,
						com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(0.99f, 0.99f, 1.0f,
						com.badlogic.gdx.math.e.P),
						com.badlogic.gdx.f.a.a.a.b(baseScale, baseScale, 1.0f, null)));
		shadow.a(pulse);
	}

	public int multiplier;
	/**
	 * Applied to both images and used as the second pulse value.
	 */
	final float baseScale = 0.66f;
	float spacing;
	private a_2 pulse;

	@Override
	public final boolean isBonus() {
		return true;
	}

	@Override
	public final float getOffsetX() {
		return spacing * 0.3f;
	}

	@Override
	public final float getOffsetY() {
		return -spacing * 0.2f;
	}

	@Override
	public final void reset() {
		shadow.b(pulse);
		e(1f);
		super.reset();
	}
}

package com.dravetia.spacegems.hud;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

public class Ice extends Obstacle {

	/**
	 * num picks the image: 3 loads "ice3".
	 */
	public Ice(int num, String code) {
		level = num;
		this.code = code;
		iceImage = new AnimatedImage("ice"+num);
		iceImage.a(0, 0, 1);
		b(iceImage);
	}

	protected int level;
	AnimatedImage iceImage;

	@Override
	public final boolean isBreakable() {
		return true;
	}

	@Override
	public final boolean isSticky() {
		return true;
	}

	@Override
    public final void trigger() {
		// Above level 1, a trigger removes one layer. At level 1 it clears alive and flags the
		// board as changed.
		if (level > 1) {
			level--;
			iceImage.setRegionName("ice"+level);

			// A new "ice2" overlay is made on every step and the field is reassigned. The Runnable
			// reads the field when it runs, not the image created here.
			overlay = new AnimatedImage("ice2");
			overlay.a(0, 0, 1);
			b(overlay);

			overlay.a(com.badlogic.gdx.f.a.a.a.a(
									com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.g.b.a() * 2,
											com.badlogic.gdx.g.b.b() * 2, 2.0f, null),
        							com.badlogic.gdx.f.a.a.a.a(new Runnable() {
        									public void run() {
														overlay.a();
        											}})));
		} else {
                alive = false;
			a(com.badlogic.gdx.f.a.a.a.a(
                       com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.g.b.a() * 2,
                               com.badlogic.gdx.g.b.b() * 2, 2.0f, null),
        					com.badlogic.gdx.f.a.a.a.a(new Runnable() {
        							public void run() {
        								b_3.c(Ice.this);
        							}})));
            // Set only when the ice is fully cleared, never on a partial step.
            SpaceGemsGame.getInstance().screenRouter.board.boardChanged = true;
		}

		SpaceGemsGame.getInstance().effects.glower.b();

	}

	@Override
	public final boolean isTargetable() {
		return false;
	}

	@Override
	public final boolean isConnected() {
		return true;
	}

	@Override
	public final String getLabel() {
		return "I" + level;
	}

	public final int getLevel() {
		return level;
	}
}

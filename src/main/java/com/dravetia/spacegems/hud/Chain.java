/*
 * A layered chain whose link count comes from the code digit and selects the "chain"+count image.
 * Each trigger places a debris burst at its spot and plays the chain sound. It then either drops
 * one link and swaps the image, or on the last link clears alive and fades out over 0.25 s before
 * removing itself.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.debris.DebrisBurst;

public class Chain extends Obstacle {

	public Chain(int num, String code) {
		links = num;
		this.code = code;
		body = new AnimatedImage("chain" + num);
		body.setPosition(0, 0, Align.center);
		addActor(body);
	}

	protected int links;

	@Override
	public final void trigger() {
		DebrisBurst debris = new DebrisBurst("chain_debris");
        getParent().addActor(debris);
        debris.setPosition(getX(), getY(), Align.center);

		// Starting from 3, the triggers show chain2, then chain1, and the third trigger fades the
		// chain out.
		if (links > 1) {
			links--;
			body.setRegionName("chain"+links);
		} else {
			alive = false;
			addAction(Actions.sequence(
							Actions.alpha(0.0f, 0.25f),
							Actions.run(new Runnable() {
									public void run() {
										getParent().removeActor(Chain.this);
									}})));
		}

		SpaceGemsGame.getInstance().sounds.chainSound.play();
	}

	@Override
	public final boolean isSticky() {
		return true;
	}

	@Override
	public final boolean isConnected() {
		return true;
	}

	@Override
	public final String getLabel() {
		return "C" + links;
	}
}

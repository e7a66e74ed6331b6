/*
 * An obstacle with a spring image placed off the tile centre in proportion to the parent's body
 * width. It bounces without end, its vertical scale going from 0.7 up to 1.3 over 0.3 s and back
 * over 0.3 s. The flags keep the Obstacle defaults.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

public class Spring extends Obstacle {

	Spring(Tile parent, String code) {
		this.code = code;
		// Positions follow parent.getBodyWidth(): 100 gives (30, -20), the same offsets Multiplier
		// reports.
		float s = parent.getBodyWidth();

		body = new AnimatedImage("spring");
		body.setPosition(s*0.3f, -s*0.2f, Align.center);
		addActor(body);
		body.setScale(1, 0.7f);
		// An origin y of 0 makes the stretch grow from the image's bottom edge.
		body.setOrigin(s*0.3f, 0);
		body.addAction(Actions.repeat(RepeatAction.FOREVER,
						Actions.sequence(Actions.scaleTo(1.0f, 1.3f,
											0.3f, null),
											Actions.scaleTo(1.0f, 0.7f, 0.3f, null))));
	}

}

package com.dravetia.spacegems.hud;

import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

public class Spring extends Obstacle {

	Spring(Tile parent, String code) {
		this.code = code;
		// Positions follow parent.L(): L = 100 gives (30, -20), the same offsets Multiplier
		// reports.
		float s = parent.L();

		body = new AnimatedImage("spring");
		body.a(s*0.3f, -s*0.2f, 1);
		b(body);
		body.c(1, 0.7f);
		body.b(s*0.3f, 0);
		body.a(com.badlogic.gdx.f.a.a.a.a(-1,
						com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(1.0f, 1.3f,
											0.3f, null),
											com.badlogic.gdx.f.a.a.a.b(1.0f, 0.7f, 0.3f, null))));
	}

}

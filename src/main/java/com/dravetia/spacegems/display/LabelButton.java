package com.dravetia.spacegems.display;

import com.badlogic.gdx.f.a.a_2;
import com.dravetia.spacegems.SpacegemsGame;

/**
 * Button built from a stretched background, an icon and a centred label. Its size is taken from
 * the background region.
 */
public final class LabelButton extends com.badlogic.gdx.f.a.e {
	public LabelButton(String labelText, String imageName, boolean doublePadding) {
		AnimatedImage bg = new AnimatedImage("button1");
		c(bg.region.F);
		d((float) bg.region.G);
		b(bg);
		bg.a(0, 0, 12);
		// The background is widened to 110.5% with double padding, and narrowed to 89.5%
		// otherwise.
		bg.c(doublePadding ? 1.105f : 0.895f, 1.0f);
		AnimatedImage icon = new AnimatedImage(SpacegemsGame.getInstance().getAtlas().a(imageName));
		b(icon);
		
		// Icon centre as a fraction of the width: 0.1 with double padding, otherwise 0.2, or 0.18
		// for labels of six or more characters.
		float iconPlacement = 0.1f;
		if (!doublePadding)
			iconPlacement = 0.2f;
		if (!doublePadding && labelText.length() >= 6)
			iconPlacement = 0.18f;
		
		icon.a(i_3 * iconPlacement, j_3 * 0.5f, 1);
		TextLabel label = new TextLabel(SpacegemsGame.getInstance().navigator.font);
		label.text = labelText;
		label.a(i_3 * 0.5f, j_3 * 0.5f, 1);
		b(label);
		f(1);
		a(new com.badlogic.gdx.f.a.c.c() {
			@Override
			public void a(com.badlogic.gdx.f.a.f event) {
				SpacegemsGame.getInstance().effects.buttonClick.b();
			}
		});
	}
	
	/**
	 * Repeats without end: scale up to 1.25 × scale, then back, taking 1.3 for each half.
	 */
	public static a_2 createPulseAction(float scale) {
		// This action sequence will repeat forever.
		return com.badlogic.gdx.f.a.a.a.a(-1,
				// Scale up, then back to normal.
				com.badlogic.gdx.f.a.a.a.a(
						// Scale up beyond normal.
						com.badlogic.gdx.f.a.a.a.b(scale * 1.25f, scale * 1.25f, 1.3f,
								com.badlogic.gdx.math.e.f_3),
						// Scale back to normal.
						com.badlogic.gdx.f.a.a.a.b(scale * 1.0f, scale * 1.0f, 1.3f,
								com.badlogic.gdx.math.e.f_3)
						));
	}
}

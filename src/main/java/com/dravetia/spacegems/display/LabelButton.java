/*
 * Builds a button as a group of three actors: the "button1" atlas image as background, an icon and
 * a centred text label. The group takes the background's unscaled pixel size, so the horizontal
 * stretch on the background does not change the hit area. Each click plays the shared click sound,
 * and createPulseAction supplies an endless grow-and-shrink action to attach to a button.
 */
package com.dravetia.spacegems.display;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;

public final class LabelButton extends Group {
	public LabelButton(String labelText, String imageName, boolean doublePadding) {
		AnimatedImage bg = new AnimatedImage("button1");
		setWidth(bg.region.getRegionWidth());
		setHeight(bg.region.getRegionHeight());
		addActor(bg);
		bg.setPosition(0, 0, Align.bottomLeft);
		// The background's origin is centred by setRegion, so this stretch to 110.5% or squeeze to
		// 89.5% stays centred in the group.
		bg.setScale(doublePadding ? 1.105f : 0.895f, 1.0f);
		AnimatedImage icon = new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion(imageName));
		addActor(icon);
		
		// Icon centre as a fraction of the width: 0.1 with double padding, otherwise 0.2, or 0.18
		// for labels of six or more characters; a 200-wide button labelled "Settings" without
		// double padding puts the icon at x 36.
		float iconPlacement = 0.1f;
		if (!doublePadding)
			iconPlacement = 0.2f;
		if (!doublePadding && labelText.length() >= 6)
			iconPlacement = 0.18f;
		
		icon.setPosition(getWidth() * iconPlacement, getHeight() * 0.5f, Align.center);
		TextLabel label = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
		label.text = labelText;
		label.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
		addActor(label);
		// A centred origin makes scale actions, such as the pulse, grow about the middle.
		setOrigin(Align.center);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SpaceGemsGame.getInstance().sounds.clickSound.play();
			}
		});
	}
	
	/**
	 * Sets absolute scale: from scale it grows to 1.25 times scale over 1.3 seconds, then returns
	 * over 1.3 seconds, a 2.6-second cycle repeated with no end.
	 */
	public static Action createPulseAction(float scale) {
		// This action sequence will repeat forever.
		return Actions.repeat(RepeatAction.FOREVER,
				// Scale up, then back to normal.
				Actions.sequence(
						// Scale up beyond normal.
						Actions.scaleTo(scale * 1.25f, scale * 1.25f, 1.3f,
								Interpolation.pow2),
						// Scale back to normal.
						Actions.scaleTo(scale * 1.0f, scale * 1.0f, 1.3f,
								Interpolation.pow2)
						));
	}
}

/*
 * The base type for the board's obstacles. create maps a code's characters to a subclass. Each
 * obstacle holds up to three images (body, shadow, overlay), and their clip rectangles and shadow
 * flags are set together. Capability flags have defaults that subclasses override, and an order
 * value doubles as the Countable count. The default trigger flings the obstacle off screen and
 * removes it.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.Countable;
import com.dravetia.spacegems.actors.Tile;

public abstract class Obstacle extends OrderedActor implements Countable {

	/**
	 * The first character picks the class. The second is read either as a digit ('3' gives 3) or
	 * as a key, and 'L' with 'h' gives RIGHT while any other second character gives LEFT. F, S and
	 * A read only the first character. An unknown first character returns null, and a string too
	 * short for its branch throws StringIndexOutOfBoundsException.
	 */
	public static Obstacle create(String code, Tile parent) {
		Obstacle o = null;
		// The comparisons are case sensitive, so 'G' builds a mirrored Tag and 'g' a plain one.
		if (code.charAt(0) == 'C') {
			int n = code.charAt(1) - '0';
			o = new com.dravetia.spacegems.hud.Chain(n, code);
		} else if (code.charAt(0) == 'I') {
			int n = code.charAt(1) - '0';
			o = new com.dravetia.spacegems.hud.Ice(n, code);
		} else if (code.charAt(0) == 'F') {
			o = new com.dravetia.spacegems.hud.Fire(code);
		} else if (code.charAt(0) == 'L') {
			int dir = code.charAt(1) == 'h'? FlashIcon.Direction.RIGHT : FlashIcon.Direction.LEFT;
			o = new com.dravetia.spacegems.hud.FlashIcon(dir, code);
		} else if (code.charAt(0) == 'T') {
			char key = code.charAt(1);
			o = new com.dravetia.spacegems.hud.Thermometer(parent, key, code);
		} else if (code.charAt(0) == 'S') {
			o = new com.dravetia.spacegems.hud.Spring(parent, code);
		} else if (code.charAt(0) == 'A') {
			o = new com.dravetia.spacegems.hud.ArrowTile(code);
		} else if (code.charAt(0) == 'M') {
			int mul = code.charAt(1) - '0';
			o = new com.dravetia.spacegems.hud.Multiplier(parent, mul, code);
		} else if (code.charAt(0) == 'Z') {
			int secs = code.charAt(1) - '0';
			o = new com.dravetia.spacegems.hud.TimeBonus(parent, secs, code);
		} else if (code.charAt(0) == 'G') {
			int num = code.charAt(1) - '0';
			o = new com.dravetia.spacegems.hud.Tag(parent, true, num, code);
		} else if (code.charAt(0) == 'g') {
			int num = code.charAt(1) - '0';
			o = new com.dravetia.spacegems.hud.Tag(parent, false, num, code);
		}
		return o;
	}

	/**
	 * Every image is null-checked because subclasses fill only some of them. Chain and ArrowTile
	 * set only body, Multiplier sets body and shadow, and Ice sets overlay only once triggered.
	 */
	public final void setShadowClipTransform(Rectangle clipTransform) {
		if (body != null) {
			body.shadowClipTransform = clipTransform;
		}
		if (overlay != null) {
			overlay.shadowClipTransform = clipTransform;
		}
		if (shadow != null) {
			shadow.shadowClipTransform = clipTransform;
		}
	}

	public final void setContentClipTransform(Rectangle clipTransform) {
		if (body != null) {
			body.clipTransform = clipTransform;
		}
		if (overlay != null) {
			overlay.clipTransform = clipTransform;
		}
		if (shadow != null) {
			shadow.clipTransform = clipTransform;
		}
	}

	public final void enableShadow(boolean enable) {
		if (body != null) {
			body.shadowEnabled = enable;
		}
		if (overlay != null) {
			overlay.shadowEnabled = enable;
		}
		if (shadow != null) {
			shadow.shadowEnabled = enable;
		}
	}

	/**
	 * These are defaults: movable, targetable and nothing else. Subclasses override them with
	 * final methods.
	 */
	public boolean isMovable() { return true; }
	public boolean isBreakable() { return false; }
	public boolean isSticky() { return false; }
	public boolean isBonus() { return false; }
	public boolean isTargetable() { return true; }
	public boolean isConnected() { return false; }

	protected String code;
	public final String getCode() {
		return code;
	}

	public String getLabel() {
		return code;
	}

	/**
	 * Both default to 0. Multiplier and Tag override the getters and do not set these fields.
	 */
	float offsetX = 0f, offsetY = 0f;
	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * Multiplier and Tag call this after resetting their own scale.
	 */
	public void reset() {
		// do nothing
	}

	/**
	 * alive is cleared before this method returns. The removeActor call sits inside a Runnable, so it
	 * does not run during this method.
	 */
	public void trigger() {
		addAction(Actions.sequence(
					Actions.moveTo(Gdx.graphics.getWidth() * 2,
							Gdx.graphics.getHeight() * 2, 2.0f, null),
					Actions.run(new Runnable() {
								public void run() {
									getParent().removeActor(Obstacle.this);
								}
								})));
		alive = false;
	}

	public AnimatedImage body;
	public AnimatedImage shadow;
	public AnimatedImage overlay;

	/**
	 * Chain, Ice and the default trigger clear this on the final stage, while the removal itself
	 * comes later through an action.
	 */
	public boolean alive = true;

	/**
	 * Backs the Countable count, the draw order. ArrowTile and Fire set it to 50 when triggered.
	 */
	int order;

	@Override
	public final void setCount(int count) {
		order = count;
	}

	@Override
	public final int getCount() {
		return order;
	}
}

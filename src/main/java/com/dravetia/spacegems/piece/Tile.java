/*
 * Base for board units, holding the text code each was made from and its recorded scale. create
 * maps a code to a Gate for P1 to P3, a Ground for R, an Arrow for S, and null otherwise.
 */
package com.dravetia.spacegems.piece;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.spacegems.display.AnimatedImage;

public class Tile extends AnimatedImage {
	public float scale;
	protected String code;

	public boolean active = true;
	public boolean marked;

	public Tile(TextureRegion image) {
		super(image);
	}

	/**
	 * A P followed by anything but 1 to 3 falls through to null, while an empty code or a
	 * one-character P or R code throws.
	 */
	public static Tile create(String code) {
		if (code.charAt(0) == 'P') {
			switch (code.charAt(1)) {
			case '1':
				return new Gate(1, code);
			case '2':
				return new Gate(2, code);
			case '3':
				return new Gate(3, code);
			}
		}

		if (code.charAt(0) == 'R') {
			int index = code.charAt(1) - 97;
			return new Ground(index, code);
		}

		if (code.charAt(0) == 'S') {
			return new Arrow(code);
		}

		return null;
	}

	/**
	 * The scale is kept in a field so it can be read back, as Arrow.wobble and the editor's rail
	 * markers do.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		super.setScale(scale);
	}

	public boolean isFixed() {
		return false;
	}

	public void explode() {
	}

	public boolean isSolid() { return true; }

	public final String getCode() {
		return code;
	}
}

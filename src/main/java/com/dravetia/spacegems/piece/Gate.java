/*
 * Multi-stage unit with stage 1 to 3, drawn as cell1 to cell3. explode plays a stage-tinted
 * particle effect taken from the level screen board's pool. It then either drops one stage,
 * swapping the texture while squashed flat, or at stage 1 squashes away, removes itself from its
 * parent and clears active. setScale records the size these animations return to.
 */
package com.dravetia.spacegems.piece;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.level.LevelScreen;

import java.util.Arrays;

public class Gate extends Tile {
	public int stage;

	float size;

	public Gate(int stage, String code) {
		super(loadCellTexture(stage));

		this.code = code;
		this.stage = stage;
	}

	/**
	 * Stages other than 1, 2 or 3 fall back to cell1.
	 */
	private static TextureRegion loadCellTexture(int stage) {
		String filename = "cell1";

		switch (stage) {
		case 1:
			filename = "cell1";
			break;
		case 2:
			filename = "cell2";
			break;
		case 3:
			filename = "cell3";
			break;
		}

		return SpaceGemsGame.getInstance().getAtlas().findRegion(filename);
	}

	@Override
	public final boolean isFixed() {
		return true;
	}

	@Override
	public final void setScale(float scale) {
		this.size = scale;
		setScale(scale, scale);
	}

	@Override
	public final void explode() {
		// Last step reached, reported if a NullPointerException occurs
		int dbg = 10;
		try {
			float[] color;

			// The tint is chosen from the stage before it is lowered, so a stage-3 gate uses
			// (0.73, 0.17, 0.17) as it drops to stage 2.
			switch (stage) {
			case 1:
				color = new float[] { 1.0f, 1.0f, 1.0f };
				break;
			case 2:
				color = new float[] { 0.85f, 0.62f, 0.28f };
				break;
			case 3:
				color = new float[] { 0.73f, 0.17f, 0.17f };
				break;
			default:
				color = new float[] { 0.5f, 0.0f, 5.0f, 0.5f };
				break;
			}
			dbg = 20;
			LevelScreen screen = SpaceGemsGame.getInstance().levelScreen;

			dbg = 23;
			GameBoard board = screen.board;

			dbg = 26;
			float x = getX(), y = getY();
			ParticleEffectPool.PooledEffect effect = board.bottomEffect.obtain();
			effect.setPosition(board.getX() + x, board.getY() + y);
			effect.getEmitters().first().getTint().setColors(color);
			effect.start();
			board.bottomEffects.add(effect);

			dbg = 30;
			if (stage > 1) {
				dbg = 40;
				// stage is lowered at once, but the Runnable reads it only after the 0.4 s squash
				// to zero width, so the new stage's texture appears as the gate widens back to
				// size.
				stage -= 1;
				addAction(Actions.sequence(Actions.scaleTo(0, size, 0.4f, null),
						Actions.run(new Runnable() {
					@Override
					public void run() {
						setRegion(loadCellTexture(stage));
					}
				}), Actions.scaleTo(size, size, 0.4f, null)));
			} else {
				dbg = 60;
				addAction(Actions.sequence(Actions.scaleTo(0, size, 0.4f, null),
						Actions.run(new Runnable() {
					@Override
					public void run() {
						getParent().removeActor(Gate.this, true);
					}
				})));

				dbg = 70;
				// active is cleared immediately, before the squash ends and the actor is removed.
				active = false;
			}
		} catch (NullPointerException e) {
			SpaceGemsGame.getInstance().reportError("Pebble animateExplosion() NullPointerException. dbg: " + dbg,
					Arrays.toString(e.getStackTrace()));
		}
	}
}

package com.dravetia.spacegems.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.effects.RegionScaler;
import com.dravetia.spacegems.actors.Tile;

/** A bonus obstacle showing a fire particle effect.
 */
public class Fire extends Obstacle {

	Fire(String code) {
		this.code = code;

        particles = new RegionScaler();
		particles.load(Gdx.files.internal("particles/fire.p"),
						SpaceGemsGame.getInstance().getAtlas(), null);
        particles.rescale();
        // Half of board.cellSide, divided by the game scale and negated: 40 and scale 2 give oy =
        // -10.
        float oy = -(0.5f * SpaceGemsGame.getInstance().levelScreen.
                     board.cellSide) / SpaceGemsGame.getInstance().scale;

        particles.setPosition(0.0f, oy);

	}

	RegionScaler particles;

	/** Draws the obstacle, then updates and draws the particles, restarting them once complete. */
	@Override
	public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        particles.update(Gdx.graphics.getDeltaTime());
		particles.draw(batch);

        if (particles.isComplete()) {
            particles.reset(false);
        }
    }

	@Override
	public final void trigger() {
        // Same steps as ArrowTile.trigger, but the target size is three times scaleX (1.5 gives 4.5)
        // and no interpolation is passed.
        Tile tile = (Tile) getParent();
		tile.removeActor(this);
        // Fixed draw order of 50, readable through getCount.
        order = 50;
        GameBoard board = SpaceGemsGame.getInstance().levelScreen.board;
        board.insertOrdered(this, 50);

		setPosition(tile.getX(), tile.getY(), Align.center);
        float s = tile.getScaleX();
		setScale(s);
        float w = 3*s, h = 3*s;
        addAction(Actions.sequence(
						Actions.parallel(Actions.scaleTo(w, h, 0.3f, null),
						Actions.sequence(Actions.delay(0.2f),
						Actions.alpha(0.0f, 0.1f))),
						Actions.run(new Runnable() {
								public void run() {
									getParent().removeActor(Fire.this);
								}})));
	}

	@Override
	public final boolean isBonus() {
		return true;
	}
}

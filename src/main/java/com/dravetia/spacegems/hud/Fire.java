package com.dravetia.spacegems.hud;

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
		particles.a(com.badlogic.gdx.g.e.b("particles/fire.p"),
						SpaceGemsGame.getInstance().getAtlas(), null);
        particles.rescale();
        // Half of board.B, divided by the game scale and negated: B = 40 and scale 2 give oy =
        // -10.
        float oy = -(0.5f * SpaceGemsGame.getInstance().screenRouter.
                     board.B) / SpaceGemsGame.getInstance().scale;

        particles.a(0.0f, oy);

	}

	RegionScaler particles;

	/** Draws the obstacle, then updates and draws the particles, restarting them once complete. */
	@Override
	public final void a(com.badlogic.gdx.graphics.g2d.b batch, float parentAlpha) {
        super.a(batch, parentAlpha);

        particles.a(com.badlogic.gdx.g.b.e());
		particles.a(batch);

        if (particles.c()) {
            particles.b();
        }
    }

	@Override
	public final void trigger() {
        // Same steps as ArrowTile.trigger, but the target size is three times m_2 (1.5 gives 4.5)
        // and no interpolation is passed.
        Tile tile = (Tile) b_3;
		tile.c(this);
        SpaceGemsGame.getInstance();
        // Fixed reward of 50, readable through getCount.
        points = 50;
        GameBoard board = SpaceGemsGame.getInstance().screenRouter.board;
        SpaceGemsGame.getInstance();
        board.addToLayer(this, 50);

		a(tile.g_3, tile.h_3, 1);
        float s = tile.m_2;
		e(s);
        float w = 3*s, h = 3*s;
        a(com.badlogic.gdx.f.a.a.a.a(
						com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.b(w, h, 0.3f, null),
						com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.2f),
						com.badlogic.gdx.f.a.a.a.b(0.0f, 0.1f))),
						com.badlogic.gdx.f.a.a.a.a(new Runnable() {
								public void run() {
									b_3.c(Fire.this);
								}})));
	}

	@Override
	public final boolean isBonus() {
		return true;
	}
}

package com.dravetia.spacegems.hud;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

/** An immovable obstacle showing a pulsing arrow image. */
public class ArrowTile extends Obstacle {

    /**
     * Obstacle.create builds this for codes starting with 'A'; the code is kept for getCode and
     * getLabel.
     */
    ArrowTile(String code) {
        this.code = code;

        body = new AnimatedImage("arrows");
        body.a(0, 0, 1);
        b(body);
        a(com.badlogic.gdx.f.a.a.a.a(-1,
                com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(1.3f, 1.3f, 0.5f,
                                com.badlogic.gdx.math.e.B),
                        com.badlogic.gdx.f.a.a.a.b(1.0f, 1.0f, 0.5f, null))));

    }

    public boolean active;

    @Override
    public final boolean isMovable() {
        return false;
    }

    @Override
    public final void trigger() {
        // The cast throws ClassCastException unless b_3 holds a Tile.
        Tile tile = (Tile) b_3;
        tile.c(this);
        SpaceGemsGame.getInstance();
        // Fixed reward of 50, later readable through getCount.
        points = 50;
        GameBoard board = SpaceGemsGame.getInstance().screenRouter.board;
        SpaceGemsGame.getInstance();
        board.addToLayer(this, 50);

        a(tile.g_3, tile.h_3, 1);
        float s = tile.m_2;
        e(s);
        // Target size is twice the tile's m_2: m_2 = 1.5 gives w = h = 3.
        float w = 2*s, h = 2*s;
        a(com.badlogic.gdx.f.a.a.a.a(
                com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.b(w, h, 0.3f,
                                com.badlogic.gdx.math.e.M),
                        com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.2f),
                                com.badlogic.gdx.f.a.a.a.b(0.0f, 0.1f))),
                com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                    public void run() {
                        b_3.c(ArrowTile.this);
                    }})));
    }
}

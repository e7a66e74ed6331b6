package com.dravetia.spacegems.actors;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

public final class JokerTile extends Tile {

    public boolean seen = false;
    boolean activated = false;

    public JokerTile(String id) {
        this.name = id;
        body = new AnimatedImage("joker1");
        body.a(0, 0, 1);
        b(body);

        // start the idle animation
        com.badlogic.gdx.graphics.g2d.o[] keyFrames = new com.badlogic.gdx.graphics.g2d.o[]{
                SpaceGemsGame.getInstance().getAtlas().a("joker1"),
                SpaceGemsGame.getInstance().getAtlas().a("joker2"),
                SpaceGemsGame.getInstance().getAtlas().a("joker3"),
                SpaceGemsGame.getInstance().getAtlas().a("joker4")};

        // The animation is built with 0.05 per frame while frameDuration is set to 0.1. Both
        // values go to the body.
        com.badlogic.gdx.graphics.g2d.a anim = new com.badlogic.gdx.graphics.g2d.a(0.05f, keyFrames);

        body.setAnimation(anim);

        // loop!
        body.looping = true;
        body.frameDuration = 0.1f;
    }

    @Override
    public final boolean isWildcard() {
        return true;
    }

    /**
     * activated is never reset here, so each joker plays its sound at most once, however often it
     * is activated.
     */
    public final void activate() {
        // play the joker sound only once
        if (!activated) {
            SpaceGemsGame.getInstance().effects.jokerSound.b();
            activated = true;
        }
    }
}

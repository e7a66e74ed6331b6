/*
 * Wildcard tile that loops a four-frame joker animation from construction and plays the joker
 * sound only the first time it is activated.
 */
package com.dravetia.spacegems.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

public final class JokerTile extends Tile {

    public boolean seen = false;
    boolean activated = false;

    public JokerTile(String id) {
        this.name = id;
        body = new AnimatedImage("joker1");
        body.setPosition(0, 0, Align.center);
        addActor(body);

        // start the idle animation
        TextureRegion[] keyFrames = new TextureRegion[]{
                SpaceGemsGame.getInstance().getAtlas().findRegion("joker1"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("joker2"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("joker3"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("joker4")};

        // Frames joker1 to joker4 are stored at 0.05 seconds each, and the body is then set to
        // loop them with its own frameDuration of 0.1.
        Animation<TextureRegion> anim = new Animation<TextureRegion>(0.05f, keyFrames);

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
     * The activated flag is never reset here, so later calls are silent and each joker plays its
     * sound at most once.
     */
    public final void activate() {
        // play the joker sound only once
        if (!activated) {
            SpaceGemsGame.getInstance().sounds.jokerSound.play();
            activated = true;
        }
    }
}

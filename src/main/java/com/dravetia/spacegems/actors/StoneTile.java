/*
 * Stone tile with a number of layers held in multiplier. Each animateDestroy call removes one
 * layer and shows the image for the next lower multiplier, and only at the last layer does it hand
 * off to Tile's destroy. Every call plays the break sound and bursts debris at the tile.
 */
package com.dravetia.spacegems.actors;

import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.debris.DebrisBurst;
import com.dravetia.spacegems.display.AnimatedImage;

public class StoneTile extends Tile {

    public StoneTile(int multiplier, String id) {
        this.name = id;
        body = new AnimatedImage("stone" + multiplier);
        body.setPosition(0, 0, Align.center);
        addActor(body);

        this.multiplier = multiplier;
    }

    @Override
    public final boolean isStable() {
        return false;
    }

    @Override
    protected final void animateDestroy() {
        // invoke debris burst appropriate for tile
        String debrisName = "stone_debris";
        // Debris is chosen before the decrement: multiplier 3 gives rope debris and then image
        // stone2, while multiplier 1 gives plain debris and the full destroy; cloneable stones
        // always use plain debris.
        if (this instanceof CloneableStoneTile) {
            debrisName = "stone_debris";
        } else if (multiplier >= 2) {
            debrisName = "stone_rope_debris";
        }

        if (multiplier > 1) {
            // decrement and show the next stone image
            multiplier--;
            body.setRegionName("stone"+multiplier);
        } else {
            super.animateDestroy();
        }

        playBreakSound();

        DebrisBurst debris = new DebrisBurst(debrisName, (byte) 0);
        // Needs the tile to still have a parent; the debris is added there, centred on the tile's
        // position.
        getParent().addActor(debris);
        debris.setPosition(getX(), getY(), Align.center);
    }

    /**
     * Subclasses may override this; CloneableStoneTile makes it silent.
     */
    protected void playBreakSound() {
        SpaceGemsGame.getInstance().sounds.stoneSound.play();
    }

    @Override
    public String getLabel() {
        // The label follows the remaining layers, so it drops from S3 to S2 after one hit.
        return "S" + multiplier;
    }

    @Override
    public final boolean isTopCoatingActive() {
        return true;
    }
}

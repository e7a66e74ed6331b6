/*
 * Builds a bonus obstacle from two stacked images that rotate endlessly at different rates, each
 * around its own pivot; isBonus marks it as a bonus.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.display.AnimatedImage;

public class TimeBonus extends Obstacle {
    int slot;
    public float scale;

    TimeBonus(Tile tile, int index, String type) {
        code = type;
        slot = index;
        // Holds the tile body width.
        scale = tile.getBodyWidth();

        this.body = new AnimatedImage("time_bonus1");
        float regionHeight = body.region.getRegionHeight();
        float regionWidth = body.region.getRegionWidth();
        // Both images are centred on the same point, taken from the body region: a quarter of its
        // width across and 40% of its height up.
        body.setPosition(0.25F * regionWidth, 0.5F * regionHeight - 0.1F * regionHeight, Align.center);
        body.setOrigin(0.25F * body.region.getRegionWidth(), 0.1F * regionHeight);
        overlay = new AnimatedImage("time_bonus2");
        overlay.setPosition(0.25F * regionWidth, 0.5F * regionHeight - 0.1F * regionHeight, Align.center);
        overlay.setOrigin(0.25F * overlay.region.getRegionWidth(), 0.1F * regionHeight);
        // The overlay is added first so the body draws on top of it.
        this.addActor(this.overlay);
        this.addActor(this.body);
        this.spin(1.0F);
    }

    public final void spin(float speed) {
        // Durations grow with speed, so a larger value turns slower; at 1 the body turns once per
        // 4 s and the overlay once per 15 s, and each call adds another pair of endless actions.
        this.body.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360.0F, 4.0F * speed, null)));
        this.overlay.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360.0F, 15.0F * speed, null)));
    }

    @Override
    public final boolean isBonus() {
        return true;
    }
}

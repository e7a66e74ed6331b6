/*
 * Shows a board barrier built only through parse. It has one or two wall images centred in a group
 * sized to the first wall's texture region. A red barrier is turned 90 degrees, and at level 2 its
 * two walls are splayed 15 degrees either side. advance either sends the second wall away or, at
 * level 1, marks the barrier dead and removes it once it has flown off; each call plays the
 * barrier sound.
 */
package com.dravetia.spacegems.entities.barrier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;

public final class Barrier extends OrderedActor {
    AnimatedImage primaryWall;
    AnimatedImage secondaryWall;
    int color;
    int level;
    public boolean fading;
    public float speed;
    public boolean alive;
    protected String code;
    float angle;

    private Barrier(int color, int level, String code) {
        fading = false;
        alive = true;
        angle = 0.0F;
        this.code = code;
        if(color==BarrierType.RED) {
            angle = 90.0F;
        }

        primaryWall = new AnimatedImage("barrier1");
        setWidth(primaryWall.region.getRegionWidth());
        setHeight(primaryWall.region.getRegionHeight());
        addActor(primaryWall);
        primaryWall.setPosition(0.5F*getWidth(), 0.5F*getHeight(), Align.center);
        // Any level other than 2 shows only the first wall.
        if(level==2) {
            this.secondaryWall = new AnimatedImage("barrier2");
            addActor(secondaryWall);
            secondaryWall.setPosition(0.5F*getWidth(), 0.5F*getHeight(), Align.center);
            primaryWall.setRotation(angle+(-15.0F));
            secondaryWall.setRotation(angle+15.0F);
        } else {
            primaryWall.setRotation(angle);
        }

        this.color = color;
        this.level = level;
    }

    // A code is a colour letter, R or B, followed by the level digit.
    public static Barrier parse(String code) {
        if (code == null) {
            return null;
        }
        // Zero stands for a first letter other than R or B, which yields null. The level is the
        // second character minus '0', so "R2" gives a red level 2 barrier. An empty code, or a
        // lone R or B, makes charAt throw.
        int requestedType = 0;
        if(code.charAt(0)=='R') {
            requestedType = BarrierType.RED;
        }
        if(code.charAt(0)=='B') {
            requestedType = BarrierType.BLUE;
        }
        if(requestedType!=0) {
            int barrierLevel = code.charAt(1) - '0';
            return new Barrier(requestedType, barrierLevel, code);
        }
        return null;
    }

    public final String getCode() {
        return code;
    }

    public final String getKey() {
        // Built from the current colour and level, so after one advance a barrier parsed from "R2"
        // gives "R1" here, while getCode still returns "R2".
        return new StringBuilder().append(this.color==BarrierType.RED?"R":"B").append(level).toString();
    }

    public final void advance() {
        if(this.level>1) {
            // The second wall spins away and is removed; the first one turns back to the base angle.
            secondaryWall.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(-Gdx.graphics.getWidth()*1.2F,
                    -Gdx.graphics.getHeight(), 3.0F, null), Actions.rotateBy(-1080.0F, 1.5F, null)),
                    Actions.run(new Runnable() {
                @Override
                public final void run() {
                    Barrier.this.secondaryWall.remove();
                }
            })));
            primaryWall.addAction(Actions.rotateTo(angle, 2.5F, Interpolation.elasticOut));
            level--;
        } else {
            // Centres the origin so the spin below turns the barrier about its middle.
            setOrigin(Align.center);
            // alive is cleared at once, before the three-second fly-away ends.
            alive = false;
            // The whole barrier spins away and removes itself from its parent.
            addAction(Actions.sequence(Actions.parallel(Actions.moveTo(-Gdx.graphics.getWidth()*1.2F,
                    -Gdx.graphics.getHeight(), 3.0F, null), Actions.rotateBy(-1080.0F, 1.5F, null)),
                    Actions.run(new Runnable() {
                @Override
                public final void run() {
                    Barrier.this.getParent().removeActor(Barrier.this);
                }
            })));
        }

        SpaceGemsGame.getInstance().sounds.barrierSound.play();
    }
}

package com.dravetia.spacegems.entities.barrier;

import com.badlogic.gdx.g;
import com.badlogic.gdx.math.e;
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

    /**
     * Red barriers are turned 90 degrees. Level 2 adds a second wall and splays the pair 15
     * degrees either side of the base angle, e.g. 75 and 105 for red.
     */
    private Barrier(int color, int level, String code) {
        fading = false;
        alive = true;
        angle = 0.0F;
        this.code = code;
        if(color==BarrierType.RED) {
            angle = 90.0F;
        }

        primaryWall = new AnimatedImage("barrier1");
        c(primaryWall.region.F);
        d((float)(primaryWall.region.G));
        b(primaryWall);
        primaryWall.a(0.5F*i_3, 0.5F*j_3, 1);
        // Only level 2 builds secondaryWall; every other level has a single wall.
        if(level==2) {
            this.secondaryWall = new AnimatedImage("barrier2");
            b(secondaryWall);
            secondaryWall.a(0.5F*i_3, 0.5F*j_3, 1);
            primaryWall.f(angle+(-15.0F));
            secondaryWall.f(angle+15.0F);
        } else {
            primaryWall.f(angle);
        }

        this.color = color;
        this.level = level;
    }

    // A code is a colour letter, R or B, followed by the level digit.
    public static Barrier parse(String code) {
        if (code == null) {
            return null;
        }
        int requestedType = 0;
        // An empty code throws at charAt(0), and a lone R or B throws at charAt(1). Any other
        // first letter gives null.
        if(code.charAt(0)=='R') {
            requestedType = BarrierType.RED;
        }
        if(code.charAt(0)=='B') {
            requestedType = BarrierType.BLUE;
        }
        if(requestedType!=0) {
            // Any second character is taken as a digit, e.g. R2 gives level 2.
            int barrierLevel = code.charAt(1) - '0';
            return new Barrier(requestedType, barrierLevel, code);
        }
        return null;
    }

    public final String getCode() {
        return code;
    }

    /**
     * The key is built from the current level, so after advance an R2 barrier's key is R1 while
     * getCode still returns R2.
     */
    public final String getKey() {
        return new StringBuilder().append(this.color==BarrierType.RED?"R":"B").append(level).toString();
    }

    public final void advance() {
        if(this.level>1) {
            // The second wall spins away and is removed; the first one turns back to the base angle.
            secondaryWall.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.a(-g.b.a()*1.2F,
                    -g.b.b(), 3.0F, null), com.badlogic.gdx.f.a.a.a.b(-1080.0F, 1.5F, null)),
                    com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                @Override
                public final void run() {
                    Barrier.this.secondaryWall.a();
                }
            })));
            primaryWall.a(com.badlogic.gdx.f.a.a.a.a(angle, 2.5F, e.J));
            level--;
        } else {
            f(1);
            // The barrier is marked dead at once, before the spin-away finishes.
            alive = false;
            // The whole barrier spins away and removes itself from its parent.
            a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.a(-g.b.a()*1.2F,
                    -g.b.b(), 3.0F, null), com.badlogic.gdx.f.a.a.a.b(-1080.0F, 1.5F, null)),
                    com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                @Override
                public final void run() {
                    Barrier.this.b_3.c(Barrier.this);
                }
            })));
        }

        SpaceGemsGame.getInstance().effects.m.b();
    }
}

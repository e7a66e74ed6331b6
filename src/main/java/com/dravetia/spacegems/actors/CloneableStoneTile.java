package com.dravetia.spacegems.actors;

import com.badlogic.gdx.f.a.a.l;
import com.badlogic.gdx.f.a.a.n;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.InputHandler;
import com.dravetia.spacegems.effects.Interpolations;

public final class CloneableStoneTile extends StoneTile implements InputHandler {

    n animation;
    // for input handler
    boolean falling;

    public CloneableStoneTile(int multiplier, String id) {
        super(multiplier, id);
        this.name = id;

        // This replaces the stone image region set by the superclass constructor.
        body.setRegion(SpaceGemsGame.getInstance().getAtlas().a("stone_cloneable1"));
        this.animation = null;
        this.falling = false;
    }

    @Override
    protected final void playBreakSound() {
        // no break sound for cloneable
    }

    @Override
    public final void onTouch(float touchX, float touchY) {
        // falling stays true until the toss ends, and isDragging reports it during that time.
        falling = true;
        // toss from the current position to the touched point
        a(com.badlogic.gdx.f.a.a.a.a(Interpolations.tossTo(g_3, h_3, touchX, touchY, 1.0f), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public void run() {
                // The board is flagged changed only once the stone has landed.
                SpaceGemsGame.getInstance().screenRouter.board.boardChanged = true;
                CloneableStoneTile.this.falling = false;
            }
        })));

        // play the toss sound effect
        SpaceGemsGame.getInstance().effects.tossSound.b();
    }

    @Override
    public final void onCancel() {
        // animation is non-null only from playCloneAnimation until its final step runs. Cancelling
        // removes it and restores scale 1 and position 0, 0.
        if (animation != null) {
            body.b(animation);
            // reset scale and position of the body
            body.c(1, 1);
            body.a(0, 0, 1);
        }
    }

    @Override
    public final boolean isDragging() {
        return falling;
    }

    @Override
    public final String getLabel() {
        // The label is s1 whatever the multiplier is.
        return "s1";
    }

    /**
     * PURPOSE: animate the cloneable stone with repeated shift and squash steps, then hand it to the board
     */
    @Override
    public final void playCloneAnimation() {
        float startSpread = body.i_3 * 0.5f;
        float PADDING = body.i_3 * 0.2f;

        // Phases are appended in ls order with a shrinking step, so the shaking speeds up towards
        // the end.
        animation = com.badlogic.gdx.f.a.a.a.a();

        for (int ls = 1; ls < 4; ls++) {
            l showCloned;

            float step;
            com.badlogic.gdx.math.e colorOut;
            com.badlogic.gdx.math.e colorIn;

            com.badlogic.gdx.math.e widenCubed = com.badlogic.gdx.math.e.a;
            com.badlogic.gdx.math.e widenEase = com.badlogic.gdx.math.e.a;

            switch (ls) {
                case 1:
                    step = 0.3f;
                    colorOut = com.badlogic.gdx.math.e.D;
                    colorIn = com.badlogic.gdx.math.e.C;
                    break;
                case 2:
                    step = 0.15f;
                    colorOut = com.badlogic.gdx.math.e.D;
                    colorIn = com.badlogic.gdx.math.e.C;
                    break;
                default:
                    step = 0.05f;
                    colorOut = com.badlogic.gdx.math.e.a;
                    colorIn = com.badlogic.gdx.math.e.a;
                    break;
            }

            // loops = round(2 / (3 * step)), so 0.3 gives 2, 0.15 gives 4 and 0.05 gives 13. Each
            // loop lasts 3 steps, so the phases take about 1.8, 1.8 and 1.95 seconds, and the
            // clone runnable fires 19 times in all.
            int loops = Math.round((2f / (3 * step)));

            showCloned = com.badlogic.gdx.f.a.a.a.a(Interpolations.createCloneRunnable());
            // The shift goes from -0.5 to -0.3 of body.i_3 and back. With i_3 = 100 that is -50 to
            // -30.
            float startLeft = -startSpread;
            float right = startLeft + PADDING;

            // shift out and back, then wait one step
            n lcreateDuplicate = com.badlogic.gdx.f.a.a.a.a(showCloned,
                    com.badlogic.gdx.f.a.a.a.a(startLeft, right, step, colorOut),
                    com.badlogic.gdx.f.a.a.a.a(startLeft, startLeft, step, colorIn),
                    com.badlogic.gdx.f.a.a.a.a(step));

            // standard scaling animation
            n scaleClone = com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(0.9f, 1.15f, step, colorOut),
                    com.badlogic.gdx.f.a.a.a.b(1.0f, 0.9f, step, colorIn), com.badlogic.gdx.f.a.a.a.b(1.0f, 1.0f, step, colorIn));

            // run both in parallel and repeat them
            animation.a(com.badlogic.gdx.f.a.a.a.a(loops, com.badlogic.gdx.f.a.a.a.b(lcreateDuplicate, scaleClone)));
        }

        // notify the board at the end and clear the animation
        animation.a(com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public void run() {
                SpaceGemsGame.getInstance().screenRouter.board.onCloneAnimationFinished(CloneableStoneTile.this);
                // Clearing it means a later onCancel does nothing once the sequence has finished.
                animation = null;
            }
        }));

        // run the animation on the body
        body.a(animation);
    }
}

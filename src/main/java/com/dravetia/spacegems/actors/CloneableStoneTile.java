package com.dravetia.spacegems.actors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.InputHandler;
import com.dravetia.spacegems.effects.ActorFactory;

public final class CloneableStoneTile extends StoneTile implements InputHandler {

    SequenceAction animation;
    // for input handler
    boolean falling;

    public CloneableStoneTile(int multiplier, String id) {
        super(multiplier, id);
        this.name = id;

        // This replaces the stone image region set by the superclass constructor.
        body.setRegion(SpaceGemsGame.getInstance().getAtlas().findRegion("stone_cloneable1"));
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
        addAction(Actions.sequence(ActorFactory.createCurvePath(getX(), getY(), touchX, touchY, 1.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The board is flagged changed only once the stone has landed.
                SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
                CloneableStoneTile.this.falling = false;
            }
        })));

        // play the toss sound effect
        SpaceGemsGame.getInstance().sounds.stoneCloneableBoingSound.play();
    }

    @Override
    public final void onCancel() {
        // animation is non-null only from onRelease until its final step runs. Cancelling
        // removes it and restores scale 1 and position 0, 0.
        if (animation != null) {
            body.removeAction(animation);
            // reset scale and position of the body
            body.setScale(1, 1);
            body.setPosition(0, 0, Align.center);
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
    public final void onRelease() {
        float startSpread = body.getWidth() * 0.5f;
        float shift = body.getWidth() * 0.2f;

        // Phases are appended in order with a shrinking step, so the shaking speeds up towards
        // the end.
        animation = Actions.sequence();

        for (int phase = 1; phase < 4; phase++) {
            RunnableAction showCloned;

            float step;
            Interpolation easeOut;
            Interpolation easeIn;

            switch (phase) {
                case 1:
                    step = 0.3f;
                    easeOut = Interpolation.exp5Out;
                    easeIn = Interpolation.exp5In;
                    break;
                case 2:
                    step = 0.15f;
                    easeOut = Interpolation.exp5Out;
                    easeIn = Interpolation.exp5In;
                    break;
                default:
                    step = 0.05f;
                    easeOut = Interpolation.linear;
                    easeIn = Interpolation.linear;
                    break;
            }

            // loops = round(2 / (3 * step)), so 0.3 gives 2, 0.15 gives 4 and 0.05 gives 13. Each
            // loop lasts 3 steps, so the phases take about 1.8, 1.8 and 1.95 seconds, and the
            // stop-sounds runnable fires 19 times in all.
            int loops = Math.round((2f / (3 * step)));

            showCloned = Actions.run(ActorFactory.createStopSoundsRunnable());
            // The shift goes from -0.5 to -0.3 of the body width and back. With width 100 that is -50 to
            // -30.
            float startLeft = -startSpread;
            float right = startLeft + shift;

            // shift out and back, then wait one step
            SequenceAction cloneAndShift = Actions.sequence(showCloned,
                    Actions.moveTo(startLeft, right, step, easeOut),
                    Actions.moveTo(startLeft, startLeft, step, easeIn),
                    Actions.delay(step));

            // standard scaling animation
            SequenceAction scaleClone = Actions.sequence(Actions.scaleTo(0.9f, 1.15f, step, easeOut),
                    Actions.scaleTo(1.0f, 0.9f, step, easeIn), Actions.scaleTo(1.0f, 1.0f, step, easeIn));

            // run both in parallel and repeat them
            animation.addAction(Actions.repeat(loops, Actions.parallel(cloneAndShift, scaleClone)));
        }

        // notify the board at the end and clear the animation
        animation.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SpaceGemsGame.getInstance().levelScreen.board.onJewelCloningFinished(CloneableStoneTile.this);
                // Clearing it means a later onCancel does nothing once the sequence has finished.
                animation = null;
            }
        }));

        // run the animation on the body
        body.addAction(animation);
    }
}

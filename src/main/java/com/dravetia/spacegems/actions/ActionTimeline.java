package com.dravetia.spacegems.actions;

import com.badlogic.gdx.f.a.a_2;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.math.e;
import com.badlogic.gdx.utils.v;

import java.util.Iterator;

/**
 * Runs its children one after another on a shared clock. Each exact TimedAction owns a slice of
 * progress in proportion to its duration. Any other child gets an empty slice and runs once when
 * it is reached.
 */
public class ActionTimeline extends a_2 {
    com.badlogic.gdx.utils.a_2<a_2> actions;
    com.badlogic.gdx.utils.a_2<Float> startTimes;
    com.badlogic.gdx.utils.a_2<Float> endTimes;
    com.badlogic.gdx.utils.a_2<Boolean> doneFlags;
    public e interpolation;
    private float totalDuration;
    private float elapsed;
    private int currentIndex;
    private boolean computed;
    private boolean finished;

    public ActionTimeline() {
        actions = new com.badlogic.gdx.utils.a_2<>(4);
        startTimes = new com.badlogic.gdx.utils.a_2<>(4);
        endTimes = new com.badlogic.gdx.utils.a_2<>(4);
        doneFlags = new com.badlogic.gdx.utils.a_2<>(4);
        totalDuration = 0.0F;
    }

    @Override
    public final void a() {
        super.a();
        actions.d();
        startTimes.d();
        endTimes.d();
        interpolation = null;
    }

    /**
     * If the timeline already has an actor, the new child is bound to it at once.
     */
    public final void addAction(a_2 action) {
        actions.a(action);
        if(a != null) {
            action.a(a);
        }

    }

    @Override
    public final void a(b_2 actor) {
        com.badlogic.gdx.utils.a_2<a_2> children = this.actions;
        int i = 0;

        for(int n = children.b; i < n; ++i) {
            children.a(i).a(actor);
        }

        super.a(actor);
    }

    @Override
    public final boolean a(float delta) {
        // Every child has been consumed, so the timeline stays finished.
        if(currentIndex >= actions.b) {
            return true;
        } else {
            // The pool is detached while the children run and restored before returning.
            v pool = this.c;
            this.c = null;

            boolean result;
            try {
                a_2 action;
                if(!this.computed) {
                    // Slices are computed on the first step and again only after a restart.
                    totalDuration = 0.0F;

                    for(a_2 child : this.actions) {
                        if(child.getClass() == TimedAction.class) {
                            totalDuration += ((TimedAction)child).g;
                        }
                    }

                    startTimes.d();
                    this.endTimes.d();
                    doneFlags.d();
                    Iterator<a_2> iterator = this.actions.iterator();

                    // Each timed action gets a share of the timeline proportional to its duration.
                    float prevEnd;
                    // For example, durations 1 and 3 give slices 0 to 0.25 and 0.25 to 1. A
                    // non-timed child between them gets 0.25 to 0.25.
                    for(prevEnd = 0.0F; iterator.hasNext(); this.doneFlags.a(Boolean.FALSE)) {
                        action = iterator.next();
                        float weight = action.getClass() == TimedAction.class ? ((TimedAction)action).g + 0.0F : 0.0F;

                        this.startTimes.a(Float.valueOf(prevEnd));
                        prevEnd += weight / totalDuration;
                        this.endTimes.a(Float.valueOf(prevEnd));
                    }

                    this.computed = true;
                }

                this.elapsed += delta;
                // Once the whole duration has passed, the progress goes past 1 so the last action completes.
                float progress;
                if(this.elapsed >= totalDuration) {
                    progress = 1.1F;
                } else {
                    progress = this.elapsed / totalDuration;
                    if(this.interpolation != null) {
                        progress = this.interpolation.a(progress);
                    }
                }

                action = this.actions.a(this.currentIndex);
                float start = this.startTimes.a(this.currentIndex).floatValue();
                float end = this.endTimes.a(this.currentIndex).floatValue();
                // A child's d is called once, on the first step that reaches it.
                if(!this.doneFlags.a(this.currentIndex).booleanValue()) {
                    if(action.getClass() == TimedAction.class) {
                        ((TimedAction)action).d();
                    }

                    this.doneFlags.a(this.currentIndex, Boolean.TRUE);
                }

                // A finished child gets a final call at 1 if timed, or at 0 otherwise. The next
                // child is then handled at once with no added time, so several short slices can
                // end in one step.
                if(end <= progress) {
                    if(action.getClass() == TimedAction.class) {
                        ((TimedAction)action).b(1.0F);
                    } else {
                        action.a(0.0F);
                    }

                    ++this.currentIndex;
                    result = this.a(0.0F);
                } else {
                    // This is the position inside the slice, e.g. a slice from 0.25 to 1 at
                    // progress 0.5 gives a third.
                    float percent = (progress - start) / (end - start);
                    if(action.getClass() == TimedAction.class) {
                        ((TimedAction)action).b(percent);
                    }

                    // Without an actor, the step reports done.
                    if(this.a == null) {
                        result = true;
                    } else {
                        result = this.currentIndex >= this.actions.b;
                    }
                }
            } catch (Throwable error) {
                this.c = pool;
                throw error;
            }

            this.c = pool;
            return result;
        }
    }

    /**
     * Restart: the children are reset, the index and clock go back to zero, and the slices are
     * recomputed on the next step.
     */
    @Override
    public final void b() {
        this.finished = false;
        com.badlogic.gdx.utils.a_2<a_2> children = this.actions;
        int i = 0;

        for(int n = children.b; i < n; ++i) {
            children.a(i).b();
        }

        this.currentIndex = 0;
        this.elapsed = 0.0F;
        this.computed = false;
        this.totalDuration = 0.0F;
    }

    @Override
    public final void b(b_2 stage) {
        super.b(stage);
        Iterator<a_2> iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            a_2 action = iterator.next();
            action.b(stage);
        }

    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append(super.toString());
        buffer.append('(');
        com.badlogic.gdx.utils.a_2<a_2> children = this.actions;
        int i = 0;

        for(int n = children.b; i < n; ++i) {
            if(i > 0) {
                buffer.append(", ");
            }

            buffer.append(children.a(i));
        }

        buffer.append(')');
        return buffer.toString();
    }
}

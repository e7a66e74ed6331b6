/*
 * Runs child actions in list order against one shared clock. On the first step after creation or
 * restart, it adds up the durations of children whose class is exactly TimedAction and gives each
 * child a proportional slice of the 0 to 1 range. Each step then turns elapsed time into progress,
 * reshaped by the interpolation when set, and drives only the current child within its slice.
 * Children follow the timeline's actor and target.
 */
package com.dravetia.spacegems.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class ActionTimeline extends Action {
    /**
     * Parallel lists: once the slices are built, index i in startTimes, endTimes and startedFlags
     * belongs to actions.get(i), and the times are fractions of the whole timeline.
     */
    Array<Action> actions;
    Array<Float> startTimes;
    Array<Float> endTimes;
    Array<Boolean> startedFlags;
    public Interpolation interpolation;
    private float totalDuration;
    /**
     * Seconds since the last restart; the recursive steps pass a delta of zero, so it grows only
     * with real frame time.
     */
    private float elapsed;
    /**
     * Index of the first child whose slice has not yet been completed.
     */
    private int currentIndex;
    private boolean computed;
    private boolean finished;

    public ActionTimeline() {
        actions = new Array<>(4);
        startTimes = new Array<>(4);
        endTimes = new Array<>(4);
        startedFlags = new Array<>(4);
        totalDuration = 0.0F;
    }

    @Override
    public final void reset() {
        super.reset();
        actions.clear();
        startTimes.clear();
        endTimes.clear();
        interpolation = null;
    }

    /**
     * A child added after the timeline is attached gets its actor at once; earlier children get it
     * through setActor.
     */
    public final void addAction(Action action) {
        actions.add(action);
        if(actor != null) {
            action.setActor(actor);
        }

    }

    @Override
    public final void setActor(Actor actor) {
        Array<Action> children = this.actions;
        int i = 0;

        for(int n = children.size; i < n; ++i) {
            children.get(i).setActor(actor);
        }

        super.setActor(actor);
    }

    @Override
    public final boolean act(float delta) {
        // Past the last child, or with no children at all, the timeline reports done.
        if(currentIndex >= actions.size) {
            return true;
        } else {
            // The pool is detached while the children run and restored before returning.
            Pool pool = this.getPool();
            // In libGDX, clearing the actor of a pooled action frees it to its pool. With the pool
            // detached, a child that removes this action from the actor cannot recycle it while
            // this step still reads its fields.
            this.setPool(null);

            boolean result;
            try {
                Action action;
                if(!this.computed) {
                    totalDuration = 0.0F;

                    for(Action child : this.actions) {
                        // The test is on the exact class, so a subclass of TimedAction counts as
                        // an instant child with weight zero.
                        if(child.getClass() == TimedAction.class) {
                            totalDuration += ((TimedAction)child).getDuration();
                        }
                    }

                    startTimes.clear();
                    this.endTimes.clear();
                    startedFlags.clear();
                    Iterator<Action> iterator = this.actions.iterator();

                    // Each timed action gets a share of the timeline proportional to its duration.
                    float prevEnd;
                    // For example, durations 1 and 3 give slices 0 to 0.25 and 0.25 to 1. A
                    // non-timed child between them gets 0.25 to 0.25. With no duration at all, every
                    // slice is 0 to 0 and all children end on the first step.
                    for(prevEnd = 0.0F; iterator.hasNext(); this.startedFlags.add(Boolean.FALSE)) {
                        action = iterator.next();
                        float weight = action.getClass() == TimedAction.class ? ((TimedAction)action).getDuration() + 0.0F : 0.0F;

                        this.startTimes.add(Float.valueOf(prevEnd));
                        if(totalDuration > 0.0F) {
                            prevEnd += weight / totalDuration;
                        }
                        this.endTimes.add(Float.valueOf(prevEnd));
                    }

                    this.computed = true;
                }

                this.elapsed += delta;
                // Once the whole duration has passed, the progress goes past 1 so the last action completes.
                float progress;
                if(this.elapsed >= totalDuration) {
                    progress = 1.1F;
                } else {
                    // Only reached while elapsed is below totalDuration, so totalDuration is above
                    // zero here.
                    progress = this.elapsed / totalDuration;
                    if(this.interpolation != null) {
                        progress = this.interpolation.apply(progress);
                    }
                }

                action = this.actions.get(this.currentIndex);
                float start = this.startTimes.get(this.currentIndex).floatValue();
                float end = this.endTimes.get(this.currentIndex).floatValue();
                // A child's begin is called once, on the first step that reaches it.
                if(!this.startedFlags.get(this.currentIndex).booleanValue()) {
                    if(action.getClass() == TimedAction.class) {
                        ((TimedAction)action).begin();
                    }

                    this.startedFlags.set(this.currentIndex, Boolean.TRUE);
                }

                // A finished slice is closed with update(1) or a zero-delta act, and the step
                // recurses with delta zero, so every child whose slice ends at or below the
                // progress completes in the same frame. With durations 1 and 3 and elapsed 1,
                // progress is 0.25, so the first child finishes and the second begins at percent
                // 0.
                if(end <= progress) {
                    if(action.getClass() == TimedAction.class) {
                        ((TimedAction)action).update(1.0F);
                    } else {
                        action.act(0.0F);
                    }

                    ++this.currentIndex;
                    result = this.act(0.0F);
                } else {
                    // Maps progress into the child's own range; a slice of 0.25 to 1 with progress
                    // 0.625 gives 0.5.
                    float percent = (progress - start) / (end - start);
                    if(action.getClass() == TimedAction.class) {
                        ((TimedAction)action).update(percent);
                    }

                    if(this.actor == null) {
                        result = true;
                    } else {
                        // The index is still inside the list on this branch, so an attached
                        // timeline reports unfinished, while one without an actor reports done.
                        result = this.currentIndex >= this.actions.size;
                    }
                }
            } catch (Throwable error) {
                // Restores the pool even when a child throws, then passes the error on.
                this.setPool(pool);
                throw error;
            }

            this.setPool(pool);
            return result;
        }
    }

    @Override
    public final void restart() {
        this.finished = false;
        Array<Action> children = this.actions;
        int i = 0;

        for(int n = children.size; i < n; ++i) {
            children.get(i).restart();
        }

        // With computed cleared, the next step rebuilds the slices from the current children and
        // starts again at the first.
        this.currentIndex = 0;
        this.elapsed = 0.0F;
        this.computed = false;
        this.totalDuration = 0.0F;
    }

    @Override
    public final void setTarget(Actor target) {
        super.setTarget(target);
        Iterator<Action> iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            Action action = iterator.next();
            action.setTarget(target);
        }

    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append(super.toString());
        buffer.append('(');
        Array<Action> children = this.actions;
        int i = 0;

        for(int n = children.size; i < n; ++i) {
            if(i > 0) {
                buffer.append(", ");
            }

            buffer.append(children.get(i));
        }

        buffer.append(')');
        return buffer.toString();
    }
}

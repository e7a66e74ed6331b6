/*
 * Makes a wall tile that, when touched, moves along a curve toward the touch point, and, when
 * released, plays a wobble of about six seconds on its overlay sprite before telling the board
 * that cloning finished. onTouch raises the cloning flag that isDragging reports, and its
 * completion step lowers that flag and marks the board changed. onRelease builds idleAction, and
 * onCancel can stop that action only while the field is still set.
 */
package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.ActorFactory;
import com.dravetia.spacegems.effects.IdleAction;
import com.dravetia.spacegems.effects.InputHandler;

public final class CloneWall extends Wall implements InputHandler {

	AnimatedImage cloneSprite = null;
	SequenceAction idleAction = null;
	boolean cloning = false;
	
	public CloneWall(int hits, String label) {
		super(hits, label);
		this.label = label;
		cloneSprite = new AnimatedImage("wall_cloneable1");
		cloneSprite.setPosition(0, 0, Align.center);
		this.addActor(cloneSprite);
	}

	@Override
	public final void onTouch(final float tx, final float ty) {
		cloning = true;
		addAction(Actions.sequence(ActorFactory.createCurvePath(getX(), getY(), tx, ty, 1f), Actions.run(new Runnable() {
  	       public final void run() {
  	    	 SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
  	    	 cloning = false;
  	       }
  		})));
	}
	
	@Override
	public final boolean isDragging() {
		return cloning;
	}

	@Override
	public final void onRelease() {
		// Three phases follow, each repeating a rotate-and-squash pulse round(2/(3t)) times; a
		// pulse lasts 3t, so t = 0.3 gives 2 pulses (1.8 s), t = 0.15 gives 4 (1.8 s), and t =
		// 0.05 gives 13 (1.95 s).
		idleAction = Actions.sequence();
		for(int i = 1; i < 4; i++) {
			float t;
			Interpolation stretchEase, settleEase;
			switch(i) {
			case 1:
				stretchEase = Interpolation.exp5Out;
				settleEase = Interpolation.exp5In;
				t = 0.3f;
				break;
			case 2:
				stretchEase = Interpolation.exp5Out;
				settleEase = Interpolation.exp5In;
				t = 0.15f;
				break;
			default:
				stretchEase = Interpolation.linear;
				settleEase = Interpolation.linear;
				t = 0.05f;
				break;			
			}
			// Each pulse turns the sprite a further -30 degrees, so the three phases add -60, -120
			// and -390 degrees.
			idleAction.addAction(Actions.repeat(Math.round(2f / (3f * t)), Actions.parallel(Actions.sequence(Actions.run(new IdleAction()),	Actions.rotateBy(-30f, t * 2f, stretchEase), Actions.delay(t)), 
					Actions.sequence(Actions.scaleTo(0.9f, 1.15f, t, stretchEase), Actions.scaleTo(1f, 0.9f, t, settleEase), Actions.scaleTo(1f, 1f, t, settleEase)))));
		}
		idleAction.addAction(Actions.run(new Runnable() {
			public final void run() {
				SpaceGemsGame.getInstance().levelScreen.board.onOverlayCloningFinished(CloneWall.this);
				// Clearing the field here makes a later onCancel do nothing.
				idleAction = null;
			}
		}));
		cloneSprite.addAction(idleAction);
	}
	
	@Override
	public final void onCancel() {
		if(idleAction != null) {
			cloneSprite.removeAction(idleAction);
			cloneSprite.setScale(1f, 1f);
			cloneSprite.setPosition(0, 0, Align.center);
		}
		
	}
}

package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.f.a.a.n;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.ActorFactory;
import com.dravetia.spacegems.effects.IdleAction;
import com.dravetia.spacegems.effects.InputHandler;

public final class CloneWall extends Wall implements InputHandler {

	AnimatedImage cloneSprite = null;
	n idleAction = null;
	boolean cloning = false;
	
	public CloneWall(int hits, String label) {
		super(hits, label);
		this.label = label;
		cloneSprite = new AnimatedImage("wall_cloneable1");
		cloneSprite.a(0, 0, 1);
		this.b(cloneSprite);
	}

	@Override
	public final void onTouch(final float tx, final float ty) {
		// cloning stays true until the curve path ends. Meanwhile isDragging reports the tile as
		// dragged.
		cloning = true;
		a(com.badlogic.gdx.f.a.a.a.a(ActorFactory.createCurvePath(gridX, gridY, tx, ty, 1f), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
  	       public final void run() {
  	    	 SpacegemsGame.getInstance().screenRouter.board.pendingCheck = true;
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
		idleAction = com.badlogic.gdx.f.a.a.a.a();
		// There are three phases with t of 0.3, 0.15 and 0.05. The repeat count round(2/(3t))
		// gives 2, 4 and 13, so later phases pulse faster.
		for(int i = 1; i < 4; i++) {
			float t;
			com.badlogic.gdx.math.e ei1, ei2;
			switch(i) {
			case 1:
				ei1 = com.badlogic.gdx.math.e.D;
				ei2 = com.badlogic.gdx.math.e.C;
				t = 0.3f;
				break;
			case 2:
				ei1 = com.badlogic.gdx.math.e.D;
				ei2 = com.badlogic.gdx.math.e.C;
				t = 0.15f;
				break;
			default:
				ei1 = com.badlogic.gdx.math.e.a;
				ei2 = com.badlogic.gdx.math.e.a;
				t = 0.05f;
				break;			
			}
			idleAction.a(com.badlogic.gdx.f.a.a.a.a(Math.round(2f / (3f * t)), com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(new IdleAction()),	com.badlogic.gdx.f.a.a.a.b(-30f, t * 2f, ei1), com.badlogic.gdx.f.a.a.a.a(t)), 
					com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(0.9f, 1.15f, t, ei1), com.badlogic.gdx.f.a.a.a.b(1f, 0.9f, t, ei2), com.badlogic.gdx.f.a.a.a.b(1f, 1f, t, ei2)))));
		}
		// The final step retires this wall and clears idleAction, so a later onCancel does
		// nothing.
		idleAction.a(com.badlogic.gdx.f.a.a.a.a(new Runnable() {
			public final void run() {
				SpacegemsGame.getInstance().screenRouter.board.retire(CloneWall.this);
				idleAction = null;
			}
		}));
		cloneSprite.a(idleAction);
	}
	
	@Override
	public final void onCancel() {
		// Nothing is undone unless the idle sequence from onRelease is still pending.
		if(idleAction != null) {
			sprite.b(idleAction);
			sprite.c(1f, 1f);
			sprite.a(0, 0, 1);
		}
		
	}
}

package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.f.a.a.m;
import com.badlogic.gdx.f.a.a_2;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.math.l;
import com.badlogic.gdx.math.n;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.GameListener;

public class Train extends Tile implements GameListener {
	int type;
	AnimatedImage sprite = null;
	AnimatedImage smokes[]; 
	public boolean moving = false;
	
	 public static a_2 buildSlideAction(final float targetX, final float targetY, final int direction, final GameListener listener,
				final float startX, final float startY, final float anchorX, final float anchorY, final float endX, final float endY, final b_2 actor) {
			float trackWidth = SpacegemsGame.getInstance().screenRouter.board.cellSize; 
			// direction 0: plain move without clipping
			if(direction == 0)
				return com.badlogic.gdx.f.a.a.a.a(targetX, targetY, 0.5F, com.badlogic.gdx.math.e.g);
			return com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(new Runnable() {
				public final void run() {
					// The drag offset is end minus start, with both points passed through actor.b
					// first.
					n start = actor.b(new n(startX, startY));
					n end = actor.b(new n(endX, endY));
					listener.onDrag(end.d - start.d, end.e - start.e);
					float baseX = SpacegemsGame.getInstance().screenRouter.board.offsetX;
			    	float baseY = SpacegemsGame.getInstance().screenRouter.board.offsetY;
					// clip rectangles at the start and end cells, offset by the board position
					if(direction == Teleport.Direction.UP || direction == Teleport.Direction.DOWN) {
						// Vertical clip regions are one cell wide and two cells tall, and start
						// 0.3 cell past the cell centre. With cell 80, anchorY 400, offsetY 0 and
						// the start above the anchor, onDown covers y 424 to 584 and onUp ends 24
						// below endY.
						if(startY > anchorY) {
							listener.onDown(new l(anchorX - trackWidth * .5f + baseX, anchorY + trackWidth * .3f + baseY, trackWidth, trackWidth * 2f));
							listener.onUp(new l(endX - trackWidth * .5f + baseX, endY - trackWidth * .3f - trackWidth * 2f + baseY, trackWidth, trackWidth * 2f));
						}
						else {
							listener.onDown(new l(anchorX - trackWidth * .5f + baseX, anchorY - trackWidth * .3f - trackWidth * 2f + baseY, trackWidth, trackWidth * 2f));
							listener.onUp(new l(endX - trackWidth * .5f + baseX, endY + trackWidth * .3f + baseY, trackWidth, trackWidth * 2f));
						}
					}
					else {
						// This is the horizontal mirror of the vertical case, with width and
						// height swapped.
						if(startX > anchorX) {
							listener.onDown(new l(anchorX + trackWidth * .3f + baseX, anchorY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
							listener.onUp(new l(endX - trackWidth * .3f - trackWidth * 2f + baseX, endY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
						}
						else {
							listener.onDown(new l(anchorX - trackWidth * .3f - trackWidth * 2f + baseX, anchorY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
							listener.onUp(new l(endX + trackWidth * .3f + baseX, endY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
						}							
					}
				}
			}), com.badlogic.gdx.f.a.a.a.a(anchorX, anchorY, 0.5F, com.badlogic.gdx.math.e.g), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
				public final void run() {
					// In this class onHide turns the shadow off and onShow clears both clip
					// regions, so the sprite is unclipped before onFling places it at the target.
					listener.onHide();
					listener.onShow();
					listener.onFling(targetX, targetY);
				}
			}));
		}
	
	public static final class TrainType {
		public static final int ENGINE = 1;
		public static final int WAGON = 2;
		
		protected TrainType() {}
	}
	
	public Train(int type, String label) {
		this.label = label;
		this.type = type;
		// Only wagons get the looping animation: 12 frames at 0.08 s each give a 0.96 s cycle.
		// Engines keep the single "train_engine" image.
		if(type == TrainType.WAGON) {
			sprite = new AnimatedImage("train1");
		    com.badlogic.gdx.graphics.g2d.a animation = new com.badlogic.gdx.graphics.g2d.a(0.08F, SpacegemsGame.getInstance().getAtlas().a("train1"), SpacegemsGame.getInstance().getAtlas().a("train2"), SpacegemsGame.getInstance().getAtlas().a("train3"), SpacegemsGame.getInstance().getAtlas().a("train4"), SpacegemsGame.getInstance().getAtlas().a("train5"), SpacegemsGame.getInstance().getAtlas().a("train6"), 
		    		SpacegemsGame.getInstance().getAtlas().a("train7"), SpacegemsGame.getInstance().getAtlas().a("train8"), SpacegemsGame.getInstance().getAtlas().a("train9"), SpacegemsGame.getInstance().getAtlas().a("train10"), SpacegemsGame.getInstance().getAtlas().a("train11"), SpacegemsGame.getInstance().getAtlas().a("train12"));
		    sprite.setAnimation(animation);
		    sprite.looping = true;
		}
		else
			sprite = new AnimatedImage("train_engine");
		sprite.a(0, 0, 1);
		this.b(sprite);
		if(type == TrainType.ENGINE) {
			// Only engines create smokes, so smokes stays null for wagons. animateMove checks the
			// type before reading it.
			smokes = new AnimatedImage[3];
			for(int i = 0; i < 3; i++) {
				smokes[i] = new AnimatedImage("train_smoke");
				this.b(smokes[i]);
				smokes[i].a(0, 0, 1);
				smokes[i].g(0f);
			}
		}
	}
	
	@Override
	public final void onShow() {
		sprite.clipTransform = null;
		sprite.shadowClipTransform = null;
	}
	
	@Override
	public final void onHide() {
		sprite.shadowEnabled = false;
	}
	
	public final void animateMove(final float targetX, final float targetY, float dx, float dy, int local, final GameListener listener,
			float startX, float startY, float anchorX, float anchorY, float endX, float endY) {
		// activeMoves is decremented, and pendingCheck raised, only in the completion step below.
		// Each call must let that step run, or the counter stays raised.
		moving = true;
		SpacegemsGame.getInstance().screenRouter.board.activeMoves++;
		float trackWidth = SpacegemsGame.getInstance().screenRouter.board.cellSize; 
		a(com.badlogic.gdx.f.a.a.a.a(buildSlideAction(targetX, targetY, local, listener, startX, startY, anchorX, anchorY, endX, endY, this), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
  	       public final void run() {
  	    	   moving = false;
  	    	   SpacegemsGame.getInstance().screenRouter.board.activeMoves--;
  	    	   SpacegemsGame.getInstance().screenRouter.board.pendingCheck = true;
  	       }
		})));
		if(local == 0) {
			com.badlogic.gdx.f.a.a.n anim = com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(dx, 0.15f, null), com.badlogic.gdx.f.a.a.a.a(0.2f), com.badlogic.gdx.f.a.a.a.b(dy, 0.15f, null));
			a(anim);
		}
		else  {
			// dx and dy are summed, so values that cancel (1 and -1) add no action.
			if(dx + dy != 0) {
				com.badlogic.gdx.f.a.a.n anim = com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.5f), com.badlogic.gdx.f.a.a.a.b(dx + dy, 0f, null));
				a(anim);
			}
		}
		if(type == TrainType.ENGINE) {
			// One duration in [0.5, 1.5) seconds is shared by all three puffs, so they finish
			// together.
			float t = (float)Math.random() + .5f;
			for(int i = 0; i < 3; i++) {
				AnimatedImage smoke = smokes[i];
				com.badlogic.gdx.f.a.a.b fadeIn = com.badlogic.gdx.f.a.a.a.b(1f, 0f);
				// Horizontal drift is random within ±0.6 cell and vertical drift is 0.7 cell. With
				// cell 80 that is x in [-48, 48) and y 56.
				com.badlogic.gdx.f.a.a.f drift = com.badlogic.gdx.f.a.a.a.a((float)(Math.random() - 0.5) * trackWidth * 1.2f, trackWidth * 0.7f, t);
				m grow = com.badlogic.gdx.f.a.a.a.b(w * 6f, w * 4f, t, null);
				com.badlogic.gdx.f.a.a.n fadeOut = com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(t * 0.5f), com.badlogic.gdx.f.a.a.a.b(0f, t * 0.5f));
				com.badlogic.gdx.f.a.a.g together = com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.g.class);
				together.a(drift);
				together.a(grow);
				together.a(fadeOut);
				smoke.a(com.badlogic.gdx.f.a.a.a.a(fadeIn, together, com.badlogic.gdx.f.a.a.a.a(0f, 0f, 0f, null), com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0f, null)));
			}
		}
	}
	
	@Override
	public final void onDown(l region) {
		sprite.clipTransform = region;
	}
	
	@Override
	public final void onUp(l region) {
		sprite.shadowClipTransform = region;
	}
	
	@Override
	public final void onDrag(float dx, float dy) {
		sprite.shadowEnabled = true;
		sprite.offsetX = dx;
		sprite.offsetY = dy;
	}
	
	@Override
	public final void onFling(float x, float y) {
		this.a(x, y, 1);
	}
	
	@Override
	public final boolean isBlocking() {
		return true;
	}
	
	@Override
	public final boolean isMatchable() {
		// Engines never match; only wagons do.
		return type == TrainType.WAGON;
	}
	
	@Override
	public final boolean isClearable() {
		return false;
	}
	
	@Override
	public final boolean isFalling() {
		return true;
	}
}

/*
 * Animates a train tile, either an engine or a wagon, as it slides across the board, with clip
 * regions and a shadow offset fed back to it through the GameListener callbacks. animateMove
 * starts the slide built by buildSlideAction and counts it in the board's pendingMoves until a
 * completion step lowers the count. It also runs a turn timed to the half-second move, and for
 * engines it sends out three smoke puffs. buildSlideAction either moves straight to the target or,
 * for any non-zero direction, first gives the listener a drag offset and two clip rectangles,
 * moves to the anchor, then hides, shows and flings the tile to its target.
 */
package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.GameListener;

public class Train extends Tile implements GameListener {
	int type;
	AnimatedImage sprite = null;
	/**
	 * Allocated only for ENGINE trains and left null for wagons; animateMove reads it only for
	 * engines.
	 */
	AnimatedImage smokes[]; 
	public boolean moving = false;
	
	 public static Action buildSlideAction(final float targetX, final float targetY, final int direction, final GameListener listener,
				final float startX, final float startY, final float anchorX, final float anchorY, final float endX, final float endY, final Actor actor) {
			// One board cell side; the clip rectangles below are one cell across and two cells
			// long.
			float trackWidth = SpaceGemsGame.getInstance().levelScreen.board.cellSide; 
			// direction 0: plain move without clipping
			if(direction == 0)
				return Actions.moveTo(targetX, targetY, 0.5F, Interpolation.pow2In);
			return Actions.sequence(Actions.run(new Runnable() {
				public final void run() {
					// The drag offset is end minus start, with both points passed through actor.parentToLocalCoordinates
					// first.
					Vector2 start = actor.parentToLocalCoordinates(new Vector2(startX, startY));
					Vector2 end = actor.parentToLocalCoordinates(new Vector2(endX, endY));
					listener.onDrag(end.x - start.x, end.y - start.y);
					float baseX = SpaceGemsGame.getInstance().levelScreen.board.getX();
			    	float baseY = SpaceGemsGame.getInstance().levelScreen.board.getY();
					// clip rectangles at the start and end cells, offset by the board position
					if(direction == Teleport.Direction.UP || direction == Teleport.Direction.DOWN) {
						// Example with cellSide 100, the board at (0,0), anchor (300,200), end
						// (300,500) and startY above the anchor: onDown gets x 250, y 230, size
						// 100 by 200, a strip beginning 30 above the anchor, and onUp gets x 250,
						// y 270 (500 - 30 - 200), a strip ending 30 below the end.
						if(startY > anchorY) {
							listener.onDown(new Rectangle(anchorX - trackWidth * .5f + baseX, anchorY + trackWidth * .3f + baseY, trackWidth, trackWidth * 2f));
							listener.onUp(new Rectangle(endX - trackWidth * .5f + baseX, endY - trackWidth * .3f - trackWidth * 2f + baseY, trackWidth, trackWidth * 2f));
						}
						else {
							listener.onDown(new Rectangle(anchorX - trackWidth * .5f + baseX, anchorY - trackWidth * .3f - trackWidth * 2f + baseY, trackWidth, trackWidth * 2f));
							listener.onUp(new Rectangle(endX - trackWidth * .5f + baseX, endY + trackWidth * .3f + baseY, trackWidth, trackWidth * 2f));
						}
					}
					else {
						// Mirrors the vertical case on x: the strips are two cells wide and one
						// tall, placed 0.3 cell beyond the anchor and the end on the side chosen
						// by whether the start lies right of the anchor.
						if(startX > anchorX) {
							listener.onDown(new Rectangle(anchorX + trackWidth * .3f + baseX, anchorY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
							listener.onUp(new Rectangle(endX - trackWidth * .3f - trackWidth * 2f + baseX, endY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
						}
						else {
							listener.onDown(new Rectangle(anchorX - trackWidth * .3f - trackWidth * 2f + baseX, anchorY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
							listener.onUp(new Rectangle(endX + trackWidth * .3f + baseX, endY - trackWidth * .5f + baseY, trackWidth * 2f, trackWidth));
						}							
					}
				}
			}), Actions.moveTo(anchorX, anchorY, 0.5F, Interpolation.pow2In), Actions.run(new Runnable() {
				public final void run() {
					// Runs only after the 0.5 s move to the anchor: the shadow is turned off,
					// onShow drops both clip rectangles, and onFling puts the tile's centre on the
					// target.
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
		if(type == TrainType.WAGON) {
			sprite = new AnimatedImage("train1");
		    // Twelve atlas regions at 0.08 s each give a 0.96 s loop; the first frame also names
		    // the initial sprite.
		    Animation<TextureRegion> animation = new Animation<TextureRegion>(0.08F, SpaceGemsGame.getInstance().getAtlas().findRegion("train1"), SpaceGemsGame.getInstance().getAtlas().findRegion("train2"), SpaceGemsGame.getInstance().getAtlas().findRegion("train3"), SpaceGemsGame.getInstance().getAtlas().findRegion("train4"), SpaceGemsGame.getInstance().getAtlas().findRegion("train5"), SpaceGemsGame.getInstance().getAtlas().findRegion("train6"), 
		    		SpaceGemsGame.getInstance().getAtlas().findRegion("train7"), SpaceGemsGame.getInstance().getAtlas().findRegion("train8"), SpaceGemsGame.getInstance().getAtlas().findRegion("train9"), SpaceGemsGame.getInstance().getAtlas().findRegion("train10"), SpaceGemsGame.getInstance().getAtlas().findRegion("train11"), SpaceGemsGame.getInstance().getAtlas().findRegion("train12"));
		    sprite.setAnimation(animation);
		    sprite.looping = true;
		}
		else
			sprite = new AnimatedImage("train_engine");
		sprite.setPosition(0, 0, Align.center);
		this.addActor(sprite);
		if(type == TrainType.ENGINE) {
			smokes = new AnimatedImage[3];
			for(int i = 0; i < 3; i++) {
				smokes[i] = new AnimatedImage("train_smoke");
				this.addActor(smokes[i]);
				smokes[i].setPosition(0, 0, Align.center);
				// Each puff starts fully transparent at the tile centre, so it stays hidden until
				// animateMove fades it in.
				smokes[i].getColor().a = 0f;
			}
		}
	}
	
	@Override
	public final void onShow() {
		// Clearing both clip rectangles ends the clipping set up by onDown and onUp.
		sprite.clipTransform = null;
		sprite.shadowClipTransform = null;
	}
	
	@Override
	public final void onHide() {
		sprite.shadowEnabled = false;
	}
	
	public final void animateMove(final float targetX, final float targetY, float currentAngle, float nextAngle, int direction, final GameListener listener,
			float startX, float startY, float anchorX, float anchorY, float endX, float endY) {
		// pendingMoves is decremented, and boardChanged raised, only in the completion step below.
		// Each call must let that step run, or the counter stays raised.
		moving = true;
		SpaceGemsGame.getInstance().levelScreen.board.pendingMoves++;
		float trackWidth = SpaceGemsGame.getInstance().levelScreen.board.cellSide; 
		addAction(Actions.sequence(buildSlideAction(targetX, targetY, direction, listener, startX, startY, anchorX, anchorY, endX, endY, this), Actions.run(new Runnable() {
  	       public final void run() {
  	    	   moving = false;
  	    	   SpaceGemsGame.getInstance().levelScreen.board.pendingMoves--;
  	    	   SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
  	       }
		})));
		// Direction 0 pairs with the plain 0.5 s move: a 0.15 s turn, a 0.2 s pause and a 0.15 s
		// turn also add up to 0.5 s.
		if(direction == 0) {
			addAction(Actions.sequence(Actions.rotateBy(currentAngle, 0.15f, null), Actions.delay(0.2f), Actions.rotateBy(nextAngle, 0.15f, null)));
		}
		else  {
			// currentAngle and nextAngle are summed, so values that cancel (1 and -1) add no action.
			if(currentAngle + nextAngle != 0) {
				// The combined turn is instant and waits out the 0.5 s move to the anchor, so it
				// lands as that move ends.
				addAction(Actions.sequence(Actions.delay(0.5f), Actions.rotateBy(currentAngle + nextAngle, 0f, null)));
			}
		}
		if(type == TrainType.ENGINE) {
			// Math.random gives a value in [0, 1), so the puffs last between 0.5 and 1.5 s, with
			// one t shared by all three.
			float t = (float)Math.random() + .5f;
			for(int i = 0; i < 3; i++) {
				AnimatedImage smoke = smokes[i];
				AlphaAction fadeIn = Actions.alpha(1f, 0f);
				// Drifts to a random x within 0.6 cell either side and 0.7 cell up, while growing
				// to six times the tile's scale in x and four times in y.
				MoveToAction drift = Actions.moveTo((float)(Math.random() - 0.5) * trackWidth * 1.2f, trackWidth * 0.7f, t);
				ScaleToAction grow = Actions.scaleTo(scale * 6f, scale * 4f, t, null);
				// Fading starts halfway, so the puff is gone when drift and growth end.
				SequenceAction fadeOut = Actions.sequence(Actions.delay(t * 0.5f), Actions.alpha(0f, t * 0.5f));
				ParallelAction together = Actions.action(ParallelAction.class);
				together.addAction(drift);
				together.addAction(grow);
				together.addAction(fadeOut);
				// After the puff, the smoke snaps back to the origin at zero scale, ready for the
				// next move.
				smoke.addAction(Actions.sequence(fadeIn, together, Actions.moveTo(0f, 0f, 0f, null), Actions.scaleTo(0f, 0f, 0f, null)));
			}
		}
	}
	
	@Override
	public final void onDown(Rectangle region) {
		sprite.clipTransform = region;
	}
	
	@Override
	public final void onUp(Rectangle region) {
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
		// Aligns the tile's centre, not its corner, with the target point.
		this.setPosition(x, y, Align.center);
	}
	
	@Override
	public final boolean isBlocking() {
		return true;
	}
	
	@Override
	public final boolean isMatchable() {
		// Engines return false, so only wagons can join matches.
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

/*
 * A board piece drawn as a scene2d actor that carries a stack of coating obstacles and runs its
 * own animations for falling, swapping, removal, destruction and shaking. fromCode builds the
 * concrete subclass from a short text code, and the coating helpers push, search, trigger and pop
 * the stack, with the newest coating on top. A fall is queued with addFallStep and then played by
 * animateFall, which turns the steps into one timeline whose callbacks go through the successor
 * field, so a tile replaced mid-fall by transferTo hands them on. The idle, moving, removing and
 * dragging flags are shared with the board, and most finished animations set the board's
 * boardChanged flag.
 */
package com.dravetia.spacegems.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actions.ActionTimeline;
import com.dravetia.spacegems.actions.GameActions;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.ActionStep;
import com.dravetia.spacegems.effects.GameListener;
import com.dravetia.spacegems.hud.Thermometer;
import com.dravetia.spacegems.piece.Arrow;
import com.dravetia.spacegems.hud.ArrowTile;
import com.dravetia.spacegems.hud.Chain;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Ice;
import com.dravetia.spacegems.hud.Multiplier;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.hud.Tag;
import com.dravetia.spacegems.hud.TimeBonus;
import com.dravetia.spacegems.obstacle.Gem;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Acts both as an actor on the board and as a GameListener whose show, hide, drag, up and down
 * callbacks are driven from fall path steps.
 */
public class Tile extends OrderedActor implements GameListener {
	protected String name;
	protected AnimatedImage body;
	protected AnimatedImage shadow;
	public int col;
	public int row;
	public float fallSpeed;
	/**
	 * Created lazily by addFallStep; animateFall appends the final MOVE to the target to this same
	 * list.
	 */
	public ArrayList<ActionStep> fallPath;
	final float moveDuration = 0.15f;
	public boolean moving = false;
	public boolean removing = false;
	public boolean dragging = false;
	public Tile swapPartner = null;
	public boolean disappearing = false;
	public boolean destroyed = false;
	public float lastUpdate = 0f;
	public boolean pressed = false;
	public boolean locked = false;
	public boolean animatingFall = false;
	/**
	 * Both counters are zeroed by reset and are otherwise left to callers.
	 */
	public int pendingCount;
	public int stepCount;
	public boolean flagged = false;
	public boolean canInteract = true;
	public boolean highlighted;
	public int multiplier = 1;
	/**
	 * Stays null until the first addCoating; iteration runs bottom to top, so every find method
	 * below returns the oldest match.
	 */
	public Stack<Obstacle> coatings = null;
	/**
	 * Cleared by a path-driven animateFall and set again only by markReady, which the READY step
	 * calls.
	 */
	protected boolean idle = true;
	final float shrinkFactor = 0.2f;
	final float baseScale = 1f;
	/**
	 * Starts as this tile; transferTo points it at the replacement so queued fall callbacks reach
	 * the live actor.
	 */
	Tile successor = this;
	public String tag = null;
	/**
	 * The running fall timeline, kept so that the next animateFall can remove it first.
	 */
	Action fallAction;

	public static Tile fromCode(String code) {
		// "J0" yields a selected jewel of type 0; other codes take their type from the second
		// character, e.g. "J3" gives type 3. An unknown first letter returns null, and an empty
		// code throws at charAt(0).
		if (code.equals("J0")) {
			JewelTile tile = new JewelTile(0, code);
			tile.selected = true;
			return tile;
		} else if (code.charAt(0) == 'J') {
			// Second char indicates type
			int type = code.charAt(1)-'0';

			JewelTile tile = new JewelTile(type, code);
			tile.selected = false;
			return tile;
		} else if (code.charAt(0) == 'S') {
			int type = code.charAt(1)-'0';
			return new StoneTile(type, code);
		} else if (code.charAt(0) == 's') {
			int type = code.charAt(1)-'0';
			return new CloneableStoneTile(type, code);
		} else if (code.charAt(0) == 'K') {
			return new JokerTile(code);
		} else if (code.charAt(0) == 'Y') {
			return new KeyTile(code);
		} else if (code.charAt(0) == 'E') {
			return new ChestTile(code);
		} else {
			return null;
		}
	}

	// Duration grows with the distance measured in cells
	private static float calcDuration(float dist) {
		// Dividing by cellSide gives cells, each worth 0.8 s, plus a 0.2 s base, so one cell takes
		// 1.0 s and zero distance still takes 0.2 s.
		return (dist / SpaceGemsGame.getInstance().levelScreen.board.cellSide) * 0.8f + 0.2f;
	}

	public String getLabel() {
		return name;
	}

	public String getTypeLabel() {
		return name;
	}

	/**
	 * Only the top of the stack is checked; a breakable coating lower down does not count.
	 */
	public boolean isTopCoatingActive() {
		Obstacle coating = peekTopCoating();

		if (coating != null && coating.isBreakable()) {

			return true;
		}
		return false;
	}

	public final Obstacle addCoatingByCode(String code) {
		// An unknown code gives null, which is returned without touching the stack.
		Obstacle coating = Obstacle.create(code, this);

		// If valid type
		if (coating != null) {
			addCoating(coating);
		}
		return coating;
	}

	/**
	 * Clears the swap and removal state only; idle, coatings and fallPath are left as they are.
	 */
	public final void reset() {
		dragging = false;
		moving = false;
		removing = false;
		swapPartner = null;
		pendingCount = 0;
		stepCount = 0;
	}

	public final void addFallStep(ActionStep step) {
		if (fallPath==null) {
			fallPath = new ArrayList<>();
		}
		fallPath.add(step);
	}

	/**
	 * Takes the coating off the stack only; unlike removeCoating it does not detach the coating
	 * actor.
	 */
	private Obstacle popTopCoating() {
		if (coatings != null) {
			// Cannot pop what's empty
			if (coatings.empty()) return null;
			return coatings.pop();
		}
		return null;
	}

	public final boolean isReady() {
		return idle;
	}

	public final void markReady() {
		idle = true;
	}

	public boolean isStable() {
		// An Ice coating anywhere in the stack, not just on top, makes the tile unstable.
		Obstacle ice = findCoating(Ice.class);
		return !moving && !removing && !disappearing && !destroyed && ice==null;
	}

	public final boolean isIdle() {
		peekTopCoating();
		// The result depends only on the three flags.
		return !dragging && !moving && !removing;
	}

	public boolean hasMatchCoating() {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				// instanceof also accepts subclasses, unlike findCoating, which needs the exact
				// class.
				if (coating instanceof Chain || coating instanceof Fire || coating instanceof FlashIcon || coating instanceof TimeBonus || coating instanceof ArrowTile) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSwappable() {
		return true;
	}

	public boolean isWildcard() {
		return false;
	}


	public final boolean hasActiveCoating() {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				if (coating.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	public final void updateTimestamp() {
		lastUpdate = SpaceGemsGame.getInstance().levelScreen.getElapsedTime();
	}


	/**
	 * Returns true when there are no coatings at all.
	 */
	public final boolean allCoatingsDone() {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				if (!coating.isTargetable()) {
					return false;
				}
			}
		}

		return true;
	}

	public final void setSelected(boolean selected) {

		pressed = selected;
		if (selected) {
			// A Multiplier coating sets the score board's multiplier level to its own value.
			Multiplier coating = (Multiplier) findCoating(Multiplier.class);
			if (coating != null) {
				SpaceGemsGame.getInstance().levelScreen.scoreBoard.setMultiplierLevel(coating.multiplier);
			}
			Tag tagCoating = (Tag) findCoating(Tag.class);
			if (tagCoating != null) {
				int current = SpaceGemsGame.getInstance().levelScreen.board.pointMultiplier;

				// A Tag coating replaces the neutral value 1 with 10 and otherwise adds 10, so
				// pressing three tagged tiles goes 1, 10, 20, 30.
				if (current == 1) {
					SpaceGemsGame.getInstance().levelScreen.board.pointMultiplier = 10;
				} else {
					SpaceGemsGame.getInstance().levelScreen.board.pointMultiplier = current + 10;
				}
			}
		}
	}

	public final void addCoating(Obstacle coating) {
		if (coating == null) {
			SpaceGemsGame.getInstance().logError("Trying to set null coating.");
			return;
		}

		if (coatings == null) {
			coatings = new Stack<Obstacle>();
		}

		// The new coating becomes the top of the stack and is drawn as a child of the tile at its
		// own offset.
		coatings.add(coating);

		addActor(coating);

		coating.setPosition(coating.getOffsetX(), coating.getOffsetY(), Align.center);

		// Runs on every add, so a TimeBonus is moved whether it came before or after the
		// Multiplier; with scale 100 its body goes to (-10, 20).
		for (int i = 0; i < getCoatingCount(); i++) {
			if (getCoating(i) instanceof TimeBonus) {
				if (findCoating(Multiplier.class) != null) {
					TimeBonus timeBonus = (TimeBonus) getCoating(i);

					float newOffsetX = -0.1f * timeBonus.scale;
					float newOffsetY = 0.2f * timeBonus.scale;

					timeBonus.body.setPosition(newOffsetX, newOffsetY, Align.center);
				}
			}

		}
	}

	// Puts the replacement tile in this tile's place and hands over the running actions
	public final void transferTo(Tile replacement) {
		// The replacement takes this tile's center, scale and cell, and is inserted just before it
		// in the parent's draw order. The tile must still have a parent, and the action list is
		// fetched before this tile is removed.
		replacement.setPosition(getX(Align.center), getY(Align.center), Align.center);
		replacement.setScale(getScaleX());
		replacement.col = col;
		replacement.row = row;
		successor = replacement;
		getParent().addActorBefore(this, replacement);
		Array<Action> actions = getActions();
		getParent().removeActor(this);
		for (Action action : actions) {
			replacement.addAction(action);
			action.setTarget(replacement);
		}
	}

	/**
	 * Index 0 is the oldest coating; an index past the end returns null, while a negative one
	 * throws from Stack.get.
	 */
	public final Obstacle getCoating(int i) {
		if (coatings != null && i<coatings.size()) {
			return coatings.get(i);
		} else {
			return null;
		}
	}

	public final void consumeTop() {
		if (coatings != null) {
			// Triggers the top coating and pops it whether or not it is still alive.
			Obstacle coating = peekTopCoating();
			if (coating != null) {
				coating.trigger();
				popTopCoating();
			}
		}
	}

	public final void consumeCoatings() {
		if (coatings != null) {
			// A connected top coating is triggered once and popped only when it reports itself
			// dead; the tile survives either way.
			Obstacle coating = peekTopCoating();
			if (coating != null && coating.isConnected()) {
				coating.trigger();
				if (!coating.alive) {
					popTopCoating();
				}
				return;
			}

			// Otherwise coatings are triggered and popped from the top down until a connected one
			// stops the loop and keeps the tile. E.g. a stack of Ice under Chain with neither
			// connected fires Chain, then Ice, and then destroys the tile.
			while (!coatings.empty()) {
				coating = coatings.peek();
				// Connected coatings are not consumed here
				if (coating.isConnected()) {
					return;
				}
				coating.trigger();
				popTopCoating();
			}
		}


		// Reached also when the tile never had coatings.
		animateDestroy();
	}

	protected void animateDestroy() {
		// Input is blocked at once, while the 0.3 s shrink runs; the board drops the tile only in
		// the closing callback.
		canInteract = false;

		addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.3f, null), Actions.run(new Runnable() {
			public void run() {
				disappearing = false;
				destroyed = true;
				SpaceGemsGame.getInstance().levelScreen.board.removeActor(Tile.this);
			}
		})));


		// The pooled effect is placed at the board origin plus the tile's corner position and kept
		// in the board's list of running effects.
		ParticleEffectPool.PooledEffect effect = SpaceGemsGame.getInstance().levelScreen.board.explosionEffect.obtain();
		effect.setPosition(SpaceGemsGame.getInstance().levelScreen.board.getX() + getX(), SpaceGemsGame.getInstance().levelScreen.board.getY() + getY());
		effect.start();
		SpaceGemsGame.getInstance().levelScreen.board.explosionEffects.add(effect);

	}

	public final void removeCoating(Obstacle coating) {
		if (coatings !=null) {
			// Stack.search gives a 1-based distance from the top, so size minus it is the 0-based
			// index. E.g. the top of a three-coating stack returns 1 and removes index 2; a
			// missing coating returns -1 and nothing changes.
			int index = coatings.search(coating);

			if (index>=0) {
				coatings.remove(coatings.size()-index);
				removeActor(coating);
			}
		}
	}

	public final Obstacle peekTopCoating() {
		if (coatings != null) {
			// Cannot peek what's empty
			if (coatings.empty()) return null;
			return coatings.peek();
		}
		return null;
	}

	public final int getCoatingCount() {
		if (coatings != null) {
			return coatings.size();
		} else {
			return 0;
		}
	}

	// Return null if no coating is found
	public final Obstacle findCoatingByName(String name) {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				// Matches the whole code exactly, while findCoatingByCode looks only at its first
				// character.
				if (coating.getCode().equals(name)) {
					return coating;
				}
			}
		}
		return null;
	}

	// Returns the first coating whose code starts with the given char
	public final Obstacle findCoatingByCode(char type) {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				if (coating.getCode().charAt(0) == type) {
					return coating;
				}
			}
		}
		return null;
	}

	public final Obstacle findCoating(Class cls) {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				// Exact class equality, so a subclass of cls is not found.
				if (coating.getClass() == cls) {
					return coating;
				}
			}
		}
		return null;
	}

	public final Thermometer findSpecialCoating() {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				if (coating instanceof Thermometer) {
					return (Thermometer) coating;
				}
			}
		}
		return null;
	}

	public final Obstacle firstUnlockedCoating() {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				// Returns the oldest coating that reports itself not movable.
				if (!coating.isMovable()) {
					return coating;
				}
			}
		}
		return null;
	}

	public boolean isCollectable() {
		return true;
	}

	public final boolean hasBlockingCoating() {
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				// True as soon as any coating in the stack is sticky.
				if (coating.isSticky()) {
					return true;
				}
			}
		}
		return false;
	}

	public final void setFallSpeed(float speed) {
		fallSpeed = speed;
		// The same value is also applied as the actor's scale.
		setScale(speed);
	}

	public final void animateFall(final float targetX, final float targetY) {
		// Only logs; the old timeline is still replaced below.
		if (!idle) {
			SpaceGemsGame.getInstance().logError("Cannot call new animateFalldown if old sequence is not finished yet.");
		}

		// Properly discard possible old sequence
		removeAction(fallAction);
		fallAction = null;

		animatingFall = true;

		ActionTimeline timeline = GameActions.action(ActionTimeline.class);

		float prevX = getX(Align.center);
		float prevY = getY(Align.center);

		if (fallPath != null) {
			// The target becomes the last MOVE, so the path always ends there.
			fallPath.add(new ActionStep(ActionStep.StepType.MOVE, targetX, targetY));

			// Cannot mark ready here, because this might be mid-fall
			idle = false;

			float totalDist = 0;


			for (final ActionStep step : fallPath) {


				if (step.type == ActionStep.StepType.MOVE) {
					// The first pass sums Manhattan distances of MOVE steps only; a JUMP moves the
					// tracked position without adding distance.
					float dist = Math.abs(step.y - prevY) + Math.abs(prevX - step.x);
					totalDist += dist;
				}

				if (step.type == ActionStep.StepType.MOVE || step.type == ActionStep.StepType.JUMP) {
					prevX = step.x;
					prevY = step.y;
				}
			}


			// The total time comes from the summed distance. Each MOVE then gets its share, e.g.
			// with cellSide 100 and 200 units in all the total is 1.8 s, and a 100-unit step gets
			// 0.9 s.
			float totalMovementDuration = calcDuration(totalDist);

			// The second pass starts again from the current center so each MOVE's distance matches
			// the one summed above.
			prevX = getX(Align.center);
			prevY = getY(Align.center);
			for (final ActionStep step : fallPath) {


				float duration = 0f;

				if (step.type == ActionStep.StepType.MOVE) {


					float dist = Math.abs(prevY - step.y) + Math.abs(prevX - step.x);
					duration = dist / totalDist * totalMovementDuration;
				}

				// A JUMP keeps duration 0 and so becomes an instant move in the timeline.
				if (step.type == ActionStep.StepType.MOVE || step.type == ActionStep.StepType.JUMP) {
					timeline.addAction(GameActions.createMoveTo(step.x, step.y, duration));
					prevX = step.x;
					prevY = step.y;
				}

				if (step.type == ActionStep.StepType.DRAG) {
					// The step's x and y are passed on as drawing offsets for the body, shadow and
					// coatings.
					final float newCol = step.x;
					final float newRow = step.y;

					timeline.addAction(Actions.run(new Runnable() {
						public void run() {

							successor.onDrag(newCol, newRow);
						}
					}));
				}
				if (step.type == ActionStep.StepType.HIDE) {
					timeline.addAction(Actions.run(new Runnable() {
						public void run() {
							successor.onHide();
						}
					}));
				}
				if (step.type == ActionStep.StepType.DOWN) {
					// DOWN clips the drawn content and UP clips the shadow, each to the step's
					// rectangle.
					final Rectangle rect = new Rectangle(step.x, step.y, step.width, step.height);
					timeline.addAction(Actions.run(new Runnable() {
						public void run() {
							successor.onDown(rect);
						}
					}));
				}
				if (step.type == ActionStep.StepType.UP) {
					final Rectangle rect = new Rectangle(step.x, step.y, step.width, step.height);
					timeline.addAction(Actions.run(new Runnable() {
						public void run() {
							successor.onUp(rect);
						}
					}));
				}
				if (step.type == ActionStep.StepType.SHOW) {
					timeline.addAction(Actions.run(new Runnable() {
						public void run() {
							successor.onShow();
						}
					}));
				}
				if (step.type == ActionStep.StepType.READY) {
					timeline.addAction(Actions.run(new Runnable() {

						public void run() {

							// Goes through successor, so a replacement tile is the one marked
							// ready.
							successor.markReady();
							SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
						}
					}));
				}
				if (step.type == ActionStep.StepType.RESOLVE) {
					// Let the gem of the cell resolve this tile
					timeline.addAction(Actions.run(new Runnable() {
						public void run() {
							// The cell's cover is cast to Gem and decides the outcome; a different
							// tile it returns is swapped in through the board.
							Gem gem = (Gem) SpaceGemsGame.getInstance().levelScreen.board.getCell((int) step.x, (int) step.y).cover;
							Tile newTile = gem.resolve(Tile.this);

							// Switch listener
							if (newTile != Tile.this) {
								SpaceGemsGame.getInstance().levelScreen.board.replaceJewel(Tile.this, newTile);
							}
						}
					}));
				}
				if (step.type == ActionStep.StepType.PULSE) {
					timeline.addAction(Actions.run(new Runnable() {

						public void run() {
							// Only a plain JewelTile pulses the gem; subclasses do not.
							if (Tile.this.getClass() == JewelTile.class) {
								Gem gem = (Gem) SpaceGemsGame.getInstance().levelScreen.board.getCell((int) step.x, (int) step.y).cover;
								gem.pulse();
							}
						}
					}));
				}
				if (step.type == ActionStep.StepType.ARROW_ACTIVATE) {
					// Checked while the timeline is built, on this tile's own class, so other
					// tiles never queue the callback.
					if (this instanceof StoneTile) {
						timeline.addAction(Actions.run(new Runnable() {

							public void run() {
								Arrow arrow = (Arrow) SpaceGemsGame.getInstance().levelScreen.board.getCell((int) step.x, (int) step.y).obstacle;
								arrow.wobble();

							}
						}));
					}
				}
				if (step.type == ActionStep.StepType.ARROW_ENTER) {
					if (this instanceof StoneTile) {
						timeline.addAction(Actions.run(new Runnable() {

							public void run() {
								// The tile leaves its parent and the board's jewel records before
								// the arrow receives it.
								Tile.this.remove();
								SpaceGemsGame.getInstance().levelScreen.board.removeJewel(Tile.this);

								Arrow arrow = (Arrow) SpaceGemsGame.getInstance().levelScreen.board.getCell((int) step.x, (int) step.y).obstacle;
								arrow.receive(Tile.this);
							}
						}));

					}
				}
			}


		} else {
			// Duration depends on the vertical distance
			float dy = Math.abs(prevY - targetY);
			// Without a path only the vertical distance sets the time, e.g. 300 units with
			// cellSide 100 gives 3 * 0.8 + 0.2 = 2.6 s.
			float duration = calcDuration(dy);

			timeline.addAction(GameActions.createMoveTo(targetX, targetY, duration));
		}

		// Runs after every path step, then adds a short settle of two 0.1 s moves offset by
		// cellSide * 0.05.
		timeline.addAction(Actions.run(new Runnable() {
			public void run() {
				animatingFall = false;
				updateTimestamp();
				SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;


				Tile actor = Tile.this;

				float newX = actor.getX();
				float newY = actor.getY() + SpaceGemsGame.getInstance().levelScreen.board.cellSide * 0.05f;

				actor.addAction(Actions.sequence(Actions.moveTo(newX, newY, 0.1f, Interpolation.pow2),
						Actions.moveTo(actor.getX(), actor.getY(), 0.1f,
								Interpolation.pow2In)));
			}
		}));
		timeline.interpolation = Interpolation.pow2In;
		fallAction = timeline;
		addAction(fallAction);
	}

	public final float getBodyWidth() {
		return body.getWidth();
	}

	public final void animateTo(float targetX, float targetY) {
		// Actions.moveTo places the bottom-left corner at the target, with a 0.5 s swingOut
		// overshoot.
		addAction(Actions.moveTo(targetX, targetY, 0.5f, Interpolation.swingOut));
	}

	public final void pulse() {
		// Shrinks the body and shadow at once; nothing here animates them back.
		body.setScale(0.3f);
		if (shadow != null) {
			shadow.setScale(0.3f);
		}
	}

	public final void animateMove(float origx, float origy, float targetX, float targetY, float speedScale) {
		// Does nothing while any action is running, so it never stacks on another animation.
		if (getActions().size != 0) {
			return;
		}

		// Jiggly movement
		// Compute the center direction
		float dx = targetX - origx;
		float dy = targetY - origy;
		float adx = Math.abs(dx);
		float ady = Math.abs(dy);
		float avgDistance = (adx + ady) / 2f;

		// Ratio for handy scaling
		float scale = Gdx.graphics.getWidth() / avgDistance * SpaceGemsGame.getInstance().levelScreen.board.cellSide * speedScale;
		// Dividing by the larger component sets the main axis to ±1. E.g. dx 50, dy 0 with width
		// 800, cellSide 100 and speedScale 0.01 gives an overshoot of 32 units along x, then a 0.2
		// s return.
		dx /= Math.max(adx, ady);
		dy /= Math.max(adx, ady);

		addAction(Actions.sequence(Actions.moveTo(targetX + dx * scale, targetY + dy * scale, 0.05f, null), Actions.moveTo(targetX, targetY, 0.2f, null)));
	}

	public final void animateSwap(float destX, float destY, Tile partner) {
		// The tile stays moving for the 0.15 s move and then switches to dragging, which is left
		// set; swapPartner is kept until reset or removal.
		moving = true;
		swapPartner = partner;

		addAction(Actions.sequence(Actions.moveTo(destX, destY, moveDuration, null), Actions.run(new Runnable() {
			public void run() {
				moving = false;
				dragging = true;
				updateTimestamp();
				SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
			}
		})));
	}

	public final void animateRemove() {
		// A second call while a removal is running is ignored.
		if (removing) return;
		moving = false;
		dragging = false;
		removing = true;

		// The tile's bottom-left corner is moved to the center of its cell's actor, and the end
		// callback clears every flag, so the tile can be removed again later.
		Actor actor = SpaceGemsGame.getInstance().levelScreen.board.cells[col][row].cell;

		if (actor == null) {
			SpaceGemsGame.getInstance().logError("Debug: cell is null for col " + col + " and row " + row);
		}

		float cx = actor.getX() + actor.getWidth() * 0.5f;
		float cy = actor.getY() + actor.getHeight() * 0.5f;
		addAction(Actions.sequence(Actions.moveTo(cx, cy, moveDuration, null), Actions.run(new Runnable() {
			public void run() {
				moving = false;
				dragging = false;
				removing = false;
				swapPartner = null;
				updateTimestamp();
				SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
			}
		})));
	}

	@Override
	public final void onShow() {
		// Clearing both clip rectangles undoes earlier onDown and onUp steps for the body, shadow
		// and every coating.
		body.clipTransform = null;
		body.shadowClipTransform = null;

		if (shadow != null) {
			shadow.clipTransform = null;
			shadow.shadowClipTransform = null;
		}

		// Coatings are updated too
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				coating.setContentClipTransform(null);
				coating.setShadowClipTransform(null);
			}
		}
	}

	@Override
	public final void onHide() {
		// Only shadows are turned off here; the body stays drawn while the coatings are hidden.
		body.shadowEnabled = false;
		if (shadow != null) {
			shadow.shadowEnabled = false;
		}

		// Coatings are updated too
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				coating.setVisible(false);
			}
		}
	}

	@Override
	public final void onDrag(float offsetX, float offsetY) {
		// Also shows the coatings again after onHide, and gives each coating's body, overlay and
		// shadow the same offsets as the tile.
		body.shadowEnabled = true;
		body.offsetX = offsetX;
		body.offsetY = offsetY;
		if (shadow != null) {
			shadow.shadowEnabled = true;
			shadow.offsetX = offsetX;
			shadow.offsetY = offsetY;
		}

		// Coatings are updated too
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				coating.setVisible(true);
				if (coating.body!=null) {
					coating.body.offsetX = offsetX;
				}
				if (coating.overlay !=null) {
					coating.overlay.offsetX = offsetX;
				}
				if (coating.shadow!=null) {
					coating.shadow.offsetX = offsetX;
				}
				if (coating.body!=null) {
					coating.body.offsetY = offsetY;
				}
				if (coating.overlay !=null) {
					coating.overlay.offsetY = offsetY;
				}
				if (coating.shadow!=null) {
					coating.shadow.offsetY = offsetY;
				}
			}
		}
	}

	@Override
	public final void onUp(Rectangle rect) {

		// Clips only the shadow drawing, whereas onDown clips the content.
		body.shadowClipTransform = rect;
		if (shadow != null) {
			shadow.shadowClipTransform = rect;
		}

		// Coatings are updated too
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				coating.setShadowClipTransform(rect);
			}
		}
	}

	@Override
	public final void onDown(Rectangle rect) {

		body.clipTransform = rect;
		if (shadow != null) {
			shadow.clipTransform = rect;
		}

		// Coatings are updated too
		if (coatings != null) {
			for (Obstacle coating : coatings) {
				coating.setContentClipTransform(rect);
			}
		}
	}

	@Override
	public final void onFling(float x, float y) {
		// The tile jumps to be centered on the point with no animation.
		setPosition(x, y, Align.center);
	}

	public final void shake() {

		// Six 0.08 s swings of shrinking size take about 0.48 s and always end back at 0 degrees.
		addAction(Actions.sequence(
				Actions.rotateTo(-25f, 0.08f, Interpolation.pow2Out),
				Actions.rotateTo(20f, 0.08f, Interpolation.pow2),
				Actions.rotateTo(-15f, 0.08f, Interpolation.pow2),
				Actions.rotateTo(10f, 0.08f, Interpolation.pow2),
				Actions.rotateTo(-5f, 0.08f, Interpolation.pow2),
				Actions.rotateTo(0f, 0.08f, Interpolation.pow2)));
	}
}

/*
 * A layered ice obstacle whose level comes from the code digit and picks the "ice"+level image. It
 * is breakable, sticky and connected, but not targetable. Each trigger above level 1 drops a level
 * and flings a fresh "ice2" overlay off toward twice the screen size over 2 s, then removes it. At
 * level 1 the whole obstacle is flung off and removed instead, alive is cleared and the board is
 * flagged as changed. The ice sound plays on every trigger.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

public class Ice extends Obstacle {

	public Ice(int num, String code) {
		level = num;
		this.code = code;
		iceImage = new AnimatedImage("ice"+num);
		iceImage.setPosition(0, 0, Align.center);
		addActor(iceImage);
	}

	protected int level;
	AnimatedImage iceImage;

	@Override
	public final boolean isBreakable() {
		return true;
	}

	@Override
	public final boolean isSticky() {
		return true;
	}

	@Override
    public final void trigger() {
		// Starting from 3, the triggers show ice2, then ice1, and the third trigger removes the
		// ice.
		if (level > 1) {
			level--;
			iceImage.setRegionName("ice"+level);

			// A new "ice2" overlay is made on every step and the field is reassigned. The Runnable
			// removes the image created here, not whichever one the field holds when it runs.
			final AnimatedImage shard = overlay = new AnimatedImage("ice2");
			overlay.setPosition(0, 0, Align.center);
			addActor(overlay);

			// The target is twice the Gdx.graphics width and height, reached over 2 s with no
			// interpolation.
			overlay.addAction(Actions.sequence(
									Actions.moveTo(Gdx.graphics.getWidth() * 2,
											Gdx.graphics.getHeight() * 2, 2.0f, null),
        							Actions.run(new Runnable() {
        									public void run() {
														shard.remove();
        											}})));
		} else {
                alive = false;
			addAction(Actions.sequence(
                       Actions.moveTo(Gdx.graphics.getWidth() * 2,
                               Gdx.graphics.getHeight() * 2, 2.0f, null),
        					Actions.run(new Runnable() {
        							public void run() {
        								getParent().removeActor(Ice.this);
        							}})));
            // The flag is set at once, while the removal runs only after the 2 s move.
            SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
		}

		SpaceGemsGame.getInstance().sounds.iceSound.play();

	}

	@Override
	public final boolean isTargetable() {
		return false;
	}

	@Override
	public final boolean isConnected() {
		return true;
	}

	@Override
	public final String getLabel() {
		return "I" + level;
	}

	public final int getLevel() {
		return level;
	}
}

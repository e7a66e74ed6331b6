/*
 * A timer task that waits until the current level's board has drawn more than ten frames, then
 * screenshots it, loads the next level and opens a fresh level screen; before that it only logs
 * and does nothing else.
 */
package com.dravetia.spacegems;

import com.badlogic.gdx.utils.Timer;
import com.dravetia.spacegems.level.LevelScreen;

public final class LevelShotTask extends Timer.Task {

	final SpaceGemsGame game;

	public LevelShotTask(SpaceGemsGame game) {
		super();
		this.game = game;
	}

	@Override
	public final void run() {
		System.out.println("Make level shot");
		// Waiting past ten frames gives the board time to draw before its pixels are read.
		if(SpaceGemsGame.getInstance().levelScreen.board.frameCount > 10) {
			int currentLevel = SpaceGemsGame.getInstance().level.levelNumber;
			System.out.println("Capturing screen. Level " + currentLevel);
			SpaceGemsGame.captureScreenshot(currentLevel);
			SpaceGemsGame.getInstance().level.loadLevel(currentLevel + 1);
			SpaceGemsGame.getInstance().levelScreen.switchTo(new LevelScreen(false, true));
		} else {
			System.out.println("Level not ready yet.");
		}
	}
}

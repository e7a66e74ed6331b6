/*
 * Runs as the final step of the multiplier dial animation. It detaches the dial from its parent,
 * drops the bar's references to it and resets multiplierLevel to 1.
 */
package com.dravetia.spacegems.board;

final class ScoreBarResetTask implements Runnable {
	
	final ScoreBar scoreBar;
	ScoreBarResetTask(ScoreBar scoreBar) {
		super();
		this.scoreBar = scoreBar;
	}
	
	public void run() {
		// Remove and reset (destroy) the multiplier
		scoreBar.multiplierGroup.getParent().removeActor(scoreBar.multiplierGroup);
		scoreBar.multiplierGroup = null;
		scoreBar.multiplierImage = null;
		scoreBar.multiplierLevel = 1;
	}
}

package com.dravetia.spacegems.level;

import com.dravetia.spacegems.SpaceGemsGame;

public final class LevelScreen$4 implements Runnable {
    final LevelScreen screen;

    public LevelScreen$4(LevelScreen levelscreen) {
        screen = levelscreen;
    }

    /**
     * Win result. Time left is rounded to the nearest whole number (12.5 gives 13), and the moves
     * left become the moves bonus.
     */
    public final void run() {
        int timeBonus = Math.round(SpaceGemsGame.getInstance().screenRouter.sideBar.timeLeft);
        int movesBonus = SpaceGemsGame.getInstance().screenRouter.sideBar.movesLeft;
        screen.switchTo(new LevelResultScreen(true, SpaceGemsGame.getInstance().screenRouter.scoreBoard.targetScore, timeBonus, movesBonus, screen.sideBar.elapsed, null, null));
    }
}

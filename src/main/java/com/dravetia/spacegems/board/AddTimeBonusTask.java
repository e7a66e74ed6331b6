package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.hud.TimeBonus;

final class AddTimeBonusTask implements Runnable {
    final GameBoard board;
    final LevelProgress levelProgress;
    final TimeBonus timeBonus;
    AddTimeBonusTask(GameBoard gameboard, LevelProgress levelprogress, TimeBonus timebonus) {
        board = gameboard;
        levelProgress = levelprogress;
        timeBonus = timebonus;
    }
    @Override
    public final void run() {
        // Time is changed on the screen router's progress, while finished is reset on the progress
        // passed in; the two need not be the same object.
        LevelProgress sideBar = SpaceGemsGame.getInstance().levelScreen.sideBar;
        // In timed mode the bonus adds 30 seconds; the total grows when it is exceeded.
        if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
            sideBar.timeLeft += 30F;
            if(sideBar.timeLeft > sideBar.totalTime) {
                // The ratio is taken before totalTime changes so the display keeps its fraction:
                // displayTime 20 of 40 with timeLeft 50 gives 0.5, then displayTime 25 of 50.
                sideBar.progress = sideBar.displayTime / sideBar.totalTime;
                sideBar.totalTime = sideBar.timeLeft;
                sideBar.displayTime = sideBar.progress * sideBar.totalTime;
            }
        }
        levelProgress.finished = false;
        // The bonus leaves the stage last; nothing may use it after this run.
        timeBonus.remove();
    }
}

package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpaceGemsGame;

final class ResumeGameTask implements Runnable {
    final GameBoard board;
    ResumeGameTask(GameBoard gameboard) {
        board = gameboard;
    }
    @Override
    public final void run() {
        // The key has reached the chest: the board enters bonus mode, through the global screen
        // router, not through the board this task holds.
        SpaceGemsGame.getInstance().levelScreen.board.bonusMode = true;
    }
}

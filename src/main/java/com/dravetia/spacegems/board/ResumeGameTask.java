package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;

final class ResumeGameTask implements Runnable {
    final GameBoard board;
    ResumeGameTask(GameBoard gameboard) {
        board = gameboard;
    }
    @Override
    public final void run() {
        // Resuming goes through the global screen router, not through the board this task holds.
        SpacegemsGame.getInstance().screenRouter.resume();
    }
}

package com.dravetia.spacegems.board;

import com.dravetia.spacegems.hud.Multiplier;

final class SpinAndCommitTask implements Runnable {
    final GameBoard board;
    final ScoreBar scoreBar;
    final Multiplier multiplier;
    SpinAndCommitTask(GameBoard gameboard, ScoreBar scorebar, Multiplier multiplier1) {
        board = gameboard;
        scoreBar = scorebar;
        multiplier = multiplier1;
    }
    @Override
    public final void run() {
        // The multiplier is shown before it leaves the stage; after that this task must not
        // reference it.
        scoreBar.showMultiplier(360F);
        multiplier.remove();
    }
}

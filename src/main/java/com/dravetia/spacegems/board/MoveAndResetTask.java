package com.dravetia.spacegems.board;

import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.effects.Countable;

final class MoveAndResetTask implements Runnable {
    final GameBoard board;
    final ChestTile chest;
    final int x;
    final int y;
    MoveAndResetTask(GameBoard gameboard, ChestTile chesttile, int i1, int i2) {
        board = gameboard;
        chest = chesttile;
        x = i1;
        y = i2;
    }
    @Override
    public final void run() {
        // The pending move is cleared before the chest is reordered.
        board.clearPendingMove();
        ChestTile chesttile = chest;
        chesttile.setCount(60);
        board.removeActor(chesttile);
        // insertOrdered writes 60 again and places the chest after every child whose order is at
        // most 60.
        board.insertOrdered((Countable) chesttile, 60);
        board.chestCol = x;
        board.chestRow = y;
    }
}

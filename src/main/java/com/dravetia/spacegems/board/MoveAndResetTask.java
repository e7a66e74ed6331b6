/*
 * Clears the board's pending move, gives the chest order 60, reinserts it among the board's
 * children by that order, and records its new column and row.
 */
package com.dravetia.spacegems.board;

import com.dravetia.spacegems.actors.ChestTile;

final class MoveAndResetTask implements Runnable {
    final GameBoard board;
    final ChestTile chest;
    final int x;
    final int y;
    MoveAndResetTask(GameBoard gameboard, ChestTile chesttile, int cellX, int cellY) {
        board = gameboard;
        chest = chesttile;
        x = cellX;
        y = cellY;
    }
    @Override
    public final void run() {
        board.clearPendingMove();
        chest.setCount(60);
        // The chest is removed first so that insertOrdered places a single copy and counts only
        // the other children.
        board.removeActor(chest);
        board.insertOrdered(chest, 60);
        board.chestCol = x;
        board.chestRow = y;
    }
}

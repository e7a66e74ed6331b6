package com.dravetia.spacegems.board;

import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.piece.Arrow;

final class RemoveItemTask implements Runnable {
    final GameBoard board;
    final Tile tile;
    final Arrow arrow;
    RemoveItemTask(GameBoard gameboard, Tile tile2, Arrow arrow1) {
        board = gameboard;
        tile = tile2;
        arrow = arrow1;
    }
    @Override
    public final void run() {
        // Each run passes the tile to board.removeActor, hands it to the arrow and lowers chainCount by
        // exactly one.
        board.removeActor(tile);
        arrow.receive(tile);
        board.chainCount--;
    }
}

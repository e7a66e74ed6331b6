/*
 * Empties the label's text and pushes the label onto board.labelStacks at index, which the
 * constructor always sets to 0.
 */
package com.dravetia.spacegems.board;

import com.dravetia.spacegems.display.TextLabel;

final class ResetAndPushTask implements Runnable {
    final GameBoard board;
    final TextLabel label;
    final int index;
    ResetAndPushTask(GameBoard gameboard, TextLabel textlabel) {
        board = gameboard;
        label = textlabel;
        index = 0;
    }
    @Override
    public final void run() {
        label.text = "";
        board.labelStacks.get(index).push(label);
    }
}

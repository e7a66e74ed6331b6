package com.dravetia.spacegems.board;

import com.badlogic.gdx.Input;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.level.EditorScreen;

final class ClearLevelListener implements Input.TextInputListener {
    final BoardGroup board;

    ClearLevelListener(BoardGroup boardgroup) {
        board = boardgroup;
    }

    // Dialog cancelled.
    @Override
    public final void canceled() {
        System.out.println("Aborted");
    }

    // Dialog confirmed: reload the level and reopen the editor.
    @Override
    public final void input(String text) {
        // The level is replaced by the default one that encodeDefaultLevel writes, which keeps only
        // the level number, before a fresh EditorScreen replaces the current one.
        Level level = SpaceGemsGame.getInstance().level;
        level.parseLevel(level.encodeDefaultLevel());
        EditorScreen.getInstance().switchTo(new EditorScreen());
    }
}

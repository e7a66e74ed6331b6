package com.dravetia.spacegems.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.KeyTile;

final class ChestCompleteTask implements Runnable {
    final GameBoard board;
    final ChestTile chest;
    final KeyTile keyTile;
    ChestCompleteTask(GameBoard gameboard, ChestTile chesttile, KeyTile keytile) {
        board = gameboard;
        chest = chesttile;
        keyTile = keytile;
    }
    @Override
    public final void run() {
        // The three completion regions are looked up by name on each run and handed over in frame
        // order; the chest's animation gets them before board.removeActor receives the key tile.
        TextureRegion[] regions = {SpaceGemsGame.getInstance().getAtlas().findRegion("chest_complete1"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("chest_complete2"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("chest_complete3")};
        chest.animation.setFrames(regions);
        board.removeActor(keyTile);
    }
}

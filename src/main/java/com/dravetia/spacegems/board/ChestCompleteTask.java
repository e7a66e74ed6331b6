package com.dravetia.spacegems.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.spacegems.SpacegemsGame;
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
        // order; the chest's animation gets them before board.c receives the key tile.
        ChestTile chesttile = chest;
        TextureRegion[] regions = {SpacegemsGame.getInstance().getAtlas().findRegion("chest_complete1"),
                SpacegemsGame.getInstance().getAtlas().findRegion("chest_complete2"),
                SpacegemsGame.getInstance().getAtlas().findRegion("chest_complete3")};
        chesttile.animation.b(regions);
        board.removeActor(keyTile);
    }
}

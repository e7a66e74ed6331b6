package com.dravetia.spacegems.piece;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.CloneableStoneTile;
import com.dravetia.spacegems.game.effects.MeteorStone;

public class Arrow extends Tile {

	public Arrow(String code) {
		super(SpaceGemsGame.getInstance().getAtlas().findRegion("slingshot"));

		this.code = code;
	}

	/**
	 * Plays the hint at the tile's centre. Multiplier 2 or 3 picks KIND_5 or KIND_6, and any other
	 * value stays KIND_4. A CloneableStoneTile is always KIND_7, whatever its multiplier.
	 */
	public final void receive(com.dravetia.spacegems.actors.Tile initiator) {
		float x = getX() + (region.getRegionWidth() * 0.5f), y = getY() + (region.getRegionHeight() * 0.5f);
		int kind = MeteorStone.Kind.KIND_4;

		switch (initiator.multiplier) {
		case 2:
			kind = MeteorStone.Kind.KIND_5;
			break;
		case 3:
			kind = MeteorStone.Kind.KIND_6;
			break;
		}

		if (initiator instanceof CloneableStoneTile) {
			kind = MeteorStone.Kind.KIND_7;
		}

		SpaceGemsGame.getInstance().levelScreen.board.launchRandomGems(1, x, y, kind);
	}

	/**
	 * 0.25s in total: 0.05s at rest, 0.1s up to 1.2x/1.1x, then 0.1s back. It relies on scale
	 * having been set through setScale.
	 */
	public final void wobble() {
		addAction(Actions.sequence(
				Actions.scaleTo(scale, scale, 0.05f, null),
				Actions.scaleTo(scale * 1.2f, scale * 1.1f, 0.1f, null),
				Actions.scaleTo(scale, scale, 0.1f, null)
				)
			);
	}

	@Override
	public final boolean isSolid() {
		return false;
	}
}

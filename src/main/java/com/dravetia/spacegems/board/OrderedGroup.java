package com.dravetia.spacegems.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.Countable;

public abstract class OrderedGroup extends OrderedActor {

	public float originX, originY;
	float screenWidth = Gdx.graphics.getWidth();
	public float screenHeight = Gdx.graphics.getHeight();
	
	// Swaps the item with the last child carrying the same order.
	public final void swapMatching(Countable item) {
		int itemCount = item.getCount();
		int itemIndex = -1;
		int matchIndex = -1;
		int i = 0;
		
		while(i < getChildren().size) {
			Actor child = getChildren().get(i);
			if((child instanceof Countable)) {
		    	if(child == item) {
		    		itemIndex = i;
		    	}
		    	if(((Countable)child).getCount() == itemCount) {
		    		matchIndex = i;
		    	}
			}
			i += 1;
		}
		// An item not among the children leaves itemIndex at -1, so nothing moves; if the item itself
		// is the last match it is paired with itself.
		if(itemIndex >= 0 && matchIndex >= 0) {
			getChildren().swap(itemIndex, matchIndex);
		}
	}
	
	/**
	 * Starts as the game scale; BoardGroup.layout overwrites it.
	 */
	protected float unitSize = SpaceGemsGame.getInstance().scale;
	
	public void setOriginY(float y) {
		originY = y;
	}
}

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
		int index0 = -1;
		int index1 = -1;
		int i = 0;
		
		while(i < getChildren().size) {
			Actor child = getChildren().get(i);
			if((child instanceof Countable)) {
		    	if(child == item) {
		    		index0 = i;
		    	}
		    	if(((Countable)child).getCount() == itemCount) {
		    		index1 = i;
		    	}
			}
			i += 1;
		}
		// An item not among the children leaves index0 at -1, so nothing moves; if the item itself
		// is the last match it is paired with itself.
		if(index0 >= 0 && index1 >= 0) {
			getChildren().swap(index0, index1);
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

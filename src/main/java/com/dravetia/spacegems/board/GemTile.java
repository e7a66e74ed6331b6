package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

/**
 * Palette tile with an optional overlay; kind and tag are what BoardGroup records when it is
 * clicked.
 */
public final class GemTile extends OrderedActor {
	
	static float cellWidth;
	AnimatedImage icon;
	String kind;
	String tag;
	float size;
	
    /**
     * deg is stored in size before loadImage, which passes size to the icon; scale goes to the alpha only
     * after both images are added.
     */
    public static GemTile create(String name1, String name2, String kind, String name, float scale, float deg, float offset) {
    	final GemTile gem = new GemTile();
    	gem.kind = kind;
    	gem.tag = name;
    	gem.size = deg;
    	gem.loadImage(name1);
        if(name2 != null) {
        	AnimatedImage overlay = new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion(name2));
        	gem.addActor(overlay);
        	overlay.setPosition(0, 0, Align.center);
            overlay.setRotation(offset);
            overlay.setScale(0.75F);
        }
        gem.getColor().a = scale;
        gem.addListener(new ClickListener() {
        	@Override
			public void clicked(InputEvent paramf, float x, float y) {
				BoardGroup.getInstance().select(gem);
			}
		});
        return gem;
    }
    
    final void loadImage(String name1) {
    	icon = new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion(name1));
    	// cellWidth is static and overwritten by every load, so it holds the width of the last
    	// loaded icon; BoardGroup.layout divides by it.
    	cellWidth = icon.region.getRegionWidth();
    	icon.zIndex = 0;
    	addActorAt(0, icon);
    	icon.setPosition(0, 0, Align.center);
    	icon.setRotation(size);
    }
	
	public final GemTile offset(float xFrac, float yFrac) {
		icon.setScale(xFrac, yFrac);
		return this;
	}
	
  // The value is kept for the icon instead of being applied to the tile itself.
  @Override
  public final float getRotation() {
    return size;
  }

  @Override
  public final void setRotation(float size) {
    this.size = size;
  }
}

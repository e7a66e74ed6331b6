package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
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
     * deg is stored in size before loadImage, which passes size to the icon; scale goes to g only
     * after both images are added.
     */
    public static GemTile create(String name1, String name2, String kind, String name, float scale, float deg, float offset) {
    	final GemTile gem = new GemTile();
    	gem.kind = kind;
    	gem.tag = name;
    	gem.size = deg;
    	gem.loadImage(name1);
        if(name2 != null) {
        	AnimatedImage overlay = new AnimatedImage(SpacegemsGame.getInstance().getAtlas().a(name2));
        	gem.b(overlay);
        	overlay.a(0, 0, 1);
            overlay.f(offset);
            overlay.e(0.75F);
        }
        gem.g(scale);
        gem.a(new com.badlogic.gdx.f.a.c.c() {
        	@Override
			public void a(com.badlogic.gdx.f.a.f paramf) {
				BoardGroup.getInstance().select(gem);
			}
		});
        return gem;
    }
    
    final void loadImage(String name1) {
    	icon = new AnimatedImage(SpacegemsGame.getInstance().getAtlas().a(name1));
    	// cellWidth is static and overwritten by every load, so it holds the width of the last
    	// loaded icon; BoardGroup.layout divides by it.
    	cellWidth = icon.region.F;
    	icon.zIndex = 0;
    	a(0, icon);
    	icon.a(0, 0, 1);
    	icon.f(size);
    }
	
	public final GemTile offset(float xFrac, float yFrac) {
		icon.c(xFrac, yFrac);
		return this;
	}
	
  // The value is kept for the icon instead of being applied to the tile itself.
  @Override
  public final float e() {
    return size;
  }

  @Override
  public final void f(float size) {
    this.size = size;
  }
}

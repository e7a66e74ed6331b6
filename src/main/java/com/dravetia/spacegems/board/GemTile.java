/*
 * A palette tile: a group with a centred atlas icon at child index 0 and an optional overlay,
 * tagged with the kind and tag strings that BoardGroup.select records when the tile is clicked.
 * Rotation goes to the icon through iconRotation, not to the group.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

public final class GemTile extends OrderedActor {
	
	/**
	 * Shared by all tiles and overwritten by every loadImage, so it holds the width of the most
	 * recently loaded region; BoardGroup.layout sizes its cells from it.
	 */
	static float cellWidth;
	AnimatedImage icon;
	String kind;
	String tag;
	float iconRotation;
	
    /**
     * rotation is stored in iconRotation before loadImage, which passes it to the icon; alpha is set only
     * after both images are added.
     */
    public static GemTile create(String iconName, String overlayName, String kind, String tag, float alpha, float rotation, float overlayRotation) {
    	final GemTile gem = new GemTile();
    	gem.kind = kind;
    	gem.tag = tag;
    	gem.iconRotation = rotation;
    	gem.loadImage(iconName);
        if(overlayName != null) {
        	AnimatedImage overlay = new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion(overlayName));
        	gem.addActor(overlay);
        	overlay.setPosition(0, 0, Align.center);
            overlay.setRotation(overlayRotation);
            overlay.setScale(0.75F);
        }
        gem.getColor().a = alpha;
        gem.addListener(new ClickListener() {
        	@Override
			public void clicked(InputEvent event, float x, float y) {
				BoardGroup.getInstance().select(gem);
			}
		});
        return gem;
    }
    
    /**
     * Does not remove an existing icon; setPaintMode removes it before calling. Index 0 keeps the
     * icon beneath any overlay.
     */
    final void loadImage(String regionName) {
    	icon = new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion(regionName));
    	cellWidth = icon.region.getRegionWidth();
    	icon.zIndex = 0;
    	addActorAt(0, icon);
    	icon.setPosition(0, 0, Align.center);
    	icon.setRotation(iconRotation);
    }
	
	public final GemTile scaleIcon(float scaleX, float scaleY) {
		icon.setScale(scaleX, scaleY);
		return this;
	}
	
  // The value is kept for the icon instead of being applied to the tile itself.
  @Override
  public final float getRotation() {
    return iconRotation;
  }

  /**
   * Only stores the angle; the current icon keeps its rotation until the next loadImage applies
   * the stored value.
   */
  @Override
  public final void setRotation(float rotation) {
    this.iconRotation = rotation;
  }
}

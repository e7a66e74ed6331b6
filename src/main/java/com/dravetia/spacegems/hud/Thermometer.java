/*
 * Builds a board obstacle that shows a thermometer body, a fill bar and a small icon for one of
 * nine kinds, with the kind chosen by a level character. Release and cancel events drive it. On
 * release outside the editor screen, the bar fills over ten seconds while the whole group starts
 * shaking after eight. Four shots of its kind then hit its tile, and the tile is locked. Cancel
 * stops both animations and empties the bar.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.InputHandler;
import com.dravetia.spacegems.level.EditorScreen;

/**
 * Obstacle whose tile behaviour comes from its kind: a bar fills on release, then shots of that
 * kind are fired at its tile.
 */
public class Thermometer extends Obstacle implements InputHandler {
    /**
     * Set true by the fill action once the bar is full; isDragging reads it back.
     */
    boolean finished = false;
    /**
     * Kept so onCancel can remove the running fill action from the bar.
     */
    private Action fillAction = null;
    int kind;
    /**
     * Kept so onCancel can remove the shake action from this group.
     */
    private Action shakeAction = null;
    Tile tile;
    /**
     * Integer kind constants 1 to 9; values() returns a copy so callers cannot change the shared
     * array.
     */
    public static final class IconKind {
    	public static final int STONE1 = 1;
    	public static final int STONE2 = 2;
    	public static final int JOKER = 3;
    	public static final int WALL1 = 4;
    	public static final int WALL2 = 5;
    	public static final int ICE1  = 6;
    	public static final int ICE2  = 7;
    	public static final int FIRE  = 8;
    	public static final int FLASH = 9;
    	
    	private static final int[] VALUES = new int[] {
			STONE1, STONE2, JOKER, WALL1, WALL2, ICE1, ICE2, FIRE, FLASH
    	};
    	
    	public static int[] values() { return VALUES.clone(); }
    	
    	/**
    	 * Returns the short code for the given icon kind.
    	 * @return the code, or null if the kind has none
    	 */
    	public static String coatingCode(int kind) {
    		// Only the ice, fire and flash kinds have a code; stone, wall and joker fall through
    		// to null.
    		if (kind == ICE1) return "I1";
    		if (kind == ICE2) return "I2";
    		if (kind == FIRE) return "F1";
    		// Flash picks one of its two codes at random with equal chance, so repeated calls may
    		// differ.
    		if (kind == FLASH)
    			return (Math.random() < 0.5) ? "Lh" : "Lv";
    		
    		return null;
    	}
    }

    Thermometer(Tile tile, char iconVal, String type) {
        code = type;
        this.tile = tile;
        
		int kind;
		// Maps the level character to a kind, where upper and lower case choose the first and
		// second variant; any unlisted character becomes STONE1.
		switch (iconVal) {
			case 'S': kind = IconKind.STONE1; break;
			
			case 's': kind = IconKind.STONE2; break;
			case 'W': kind = IconKind.WALL1;  break;
			case 'w': kind = IconKind.WALL2;  break;
			case 'I': kind = IconKind.ICE1;   break;
			case 'i': kind = IconKind.ICE2;   break;
			case 'F': kind = IconKind.FIRE;   break;
			case 'L': kind = IconKind.FLASH;  break;
			case 'K': kind = IconKind.JOKER;  break;
			
			default:  
				kind = IconKind.STONE1;
		}
		this.kind = kind;
        // All parts line up on a column at 30% of the tile body width; a width of 100 gives x =
        // 30.
        float unit = tile.getBodyWidth();
        float posX = 0.3F * unit;
        
        this.body = new AnimatedImage("thermometer1");
        this.body.setPosition(posX, 0.0F, Align.center);
        this.addActor(this.body);
        this.overlay = new AnimatedImage("thermometer_bar");
        // The bar's base sits 9% of the body height below the body centre, and its bottom origin
        // makes vertical scaling grow it upward from there.
        this.overlay.setPosition(posX, (-body.getHeight()) * 0.09F, Align.bottom);
        this.overlay.setOrigin(Align.bottom);
        this.addActor(overlay);
        String icon;
        
        // WALL1 has no test of its own; it takes the final else branch.
        if (kind == IconKind.ICE1) icon = "ice1";
        else if (kind == IconKind.ICE2) icon = "ice2";
        else if (kind == IconKind.FIRE) icon = "fire_circle";
        else if (kind == IconKind.FLASH) icon = "flash_icon";
        else if (kind == IconKind.STONE1) icon = "stone1";
        else if (kind == IconKind.STONE2) icon = "stone2";
        else if (kind == IconKind.JOKER) icon = "joker1";
        else if (kind == IconKind.WALL2) icon = "wall2";
        else icon = "wall1";
        
        this.shadow = new AnimatedImage(icon);
        // The kind icon is drawn at 55% size, 28% of the tile width below the centre.
        this.shadow.setPosition(posX, -unit * 0.28F, Align.center);
        this.shadow.setScale(0.55F);
        this.addActor(this.shadow);
        // The bar starts empty (y scale zero) until onRelease fills it.
        this.overlay.setScale(1.0F, 0.0F);
    }

    @Override
    public final void onTouch(float x, float y) {
         SpaceGemsGame.getInstance().logError("Not implemented for Thermometer");
    }

    @Override
    public final boolean isMovable() {
        return false;
    }

    @Override
    public final boolean isDragging() {
        // Reports whether the fill has completed.
        return this.finished;
    }

    public final boolean hasEffect() {
        // True only for the fire and flash kinds.
        return this.kind == IconKind.FIRE || this.kind == IconKind.FLASH;
    }

    @Override
    public final void onRelease() {
        float unit = tile.getBodyWidth();
        float posX = unit * 0.3F;
        float barHeight = this.body.getHeight() * 0.58F;
        // The full bar height is 58% of the body height, and the target scale is that over the
        // bar's own height; a body of 100 and a bar of 50 give 1.16.
        float barScale = barHeight / this.overlay.getHeight();

        // In the editor a release does nothing, so placed thermometers stay still.
        if(!(SpaceGemsGame.getInstance().levelScreen instanceof EditorScreen)) {
            // Fill the bar, then fire four shots and lock the tile
            this.fillAction = Actions.parallel(Actions.sequence(
                    Actions.scaleTo(1.0F, barScale, 10.0F, null),
                    Actions.run(new Runnable() {
                @Override
                public void run() {
                    Thermometer.this.finished = true;
                }
            }), Actions.repeat(4, Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Each shot carries this tile and kind; with a 0.5 s delay after each, shots
                    // land at 10, 10.5, 11 and 11.5 s after release.
                    SpaceGemsGame.getInstance().levelScreen.board.fireShot(Thermometer.this.tile, Thermometer.this.kind);
                }
            }), 
        	Actions.delay(0.5F))), Actions.run(new Runnable() {
                @Override
                public void run() {
                	final GameBoard board = SpaceGemsGame.getInstance().levelScreen.board;
                    // Runs after the last shot's delay, about 12 s after release, and flags the
                    // board as changed.
                    Thermometer.this.tile.locked = true;
                    board.boardChanged = true;
                }
            })));
            this.overlay.addAction(this.fillAction);
            // Rotation and scaling of the group pivot on the bar column at the body's vertical
            // centre.
            setOrigin(posX, 0.0F);
            // After a delay, shake faster and faster while growing
            this.shakeAction = Actions.sequence(Actions.delay(8.0F),
                    Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                }
            }), Actions.parallel(Actions.sequence(Actions.repeat(3,
                    Actions.sequence(Actions.rotateTo(-10.0F, 0.1F, null),
                    Actions.rotateTo(10.0F, 0.1F, null))),
                    Actions.repeat(3,
                    Actions.sequence(Actions.rotateTo(-10.0F, 0.07F, null),
                    Actions.rotateTo(10.0F, 0.07F, null))),
                    Actions.repeat(RepeatAction.FOREVER,
                    Actions.sequence(Actions.rotateTo(-10.0F, 0.04F, null),
                    Actions.rotateTo(10.0F, 0.04F, null)))),
                    Actions.scaleTo(1.2F, 1.2F, 2.0F, null))));
            this.addAction(this.shakeAction);
        }

    }

    @Override
    public final void onCancel() {
        // Removing the fill before it ends stops it from setting finished, firing shots or locking
        // the tile; the bar and tilt are then reset.
        this.overlay.removeAction(this.fillAction);
        this.removeAction(this.shakeAction);
        this.overlay.setScale(1.0F, 0.0F);
        this.setRotation(0.0F);
    }
}

/*
 * A board tile that acts on the piece in its cell each time resolve is called: depending on its
 * kind it recolours a plain jewel, swaps the piece for one built from a code, or adds a coating to
 * it. After each successful action restartTimer clears ready and runs a clock-hand tween whose
 * length comes from THRESHOLDS indexed by the row digit, and resolve leaves the piece alone until
 * that tween sets ready again. Side two skips the checks in matchesSpecial and allowsPlacement
 * that side one applies. The constructor builds the base, clock and icon sprites, plus a debug
 * label when the editor screen is open.
 */
package com.dravetia.spacegems.obstacle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actions.GameActions;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.hud.ArrowTile;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Multiplier;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.hud.Spring;
import com.dravetia.spacegems.hud.Tag;
import com.dravetia.spacegems.hud.TimeBonus;
import com.dravetia.spacegems.level.EditorScreen;

public class Gem extends Tile
{
	/**
	 * Twenty-four kinds, set by the constructor from the code's type character; values returns a
	 * copy so the shared array cannot be changed through it.
	 */
	public final static class GemType
	{
		protected GemType() {}
		
		public static final int TYPE_1		= 1;
		public static final int TYPE_2		= 2;
		public static final int TYPE_3		= 3;
		public static final int TYPE_4		= 4;
		public static final int TYPE_5		= 5;
		public static final int TYPE_6		= 6;
		public static final int TYPE_7		= 7;
		public static final int TYPE_8		= 8;
		public static final int TYPE_9		= 9;
		public static final int TYPE_10		= 10;
		public static final int TYPE_11		= 11;
		public static final int TYPE_12		= 12;
		public static final int TYPE_13		= 13;
		public static final int TYPE_14		= 14;
		public static final int TYPE_15		= 15;
		public static final int TYPE_16		= 16;
		public static final int TYPE_17		= 17;
		public static final int TYPE_18		= 18;
		public static final int TYPE_19		= 19;
		public static final int TYPE_20		= 20;
		public static final int TYPE_21		= 21;
		public static final int TYPE_22		= 22;
		public static final int TYPE_23		= 23;
		public static final int TYPE_24		= 24;

		private static final int[] ALL_TYPES = { TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7, TYPE_8, TYPE_9, TYPE_10, TYPE_11, TYPE_12, TYPE_13, TYPE_14, TYPE_15, TYPE_16, TYPE_17, TYPE_18, TYPE_19, TYPE_20, TYPE_21, TYPE_22, TYPE_23, TYPE_24 };
		
		public static int[] values()
		{
			return ALL_TYPES.clone();
		}
	}
	
	/**
	 * Tile.fromCode picks SIDE_ONE for codes starting with P and SIDE_TWO for codes starting with
	 * G.
	 */
	public final static class Side
	{
		protected Side() {}
		
		public static final int SIDE_ONE	= 1;
		public static final int SIDE_TWO	= 2;
		
		private static final int[] ALL_SIDES = { SIDE_ONE, SIDE_TWO };
	}
	
	/**
	 * Indexed by the row digit to give the timer length; row 0 gives 0, which turns the cooldown
	 * off, and a row above 9 throws an ArrayIndexOutOfBoundsException.
	 */
	static final int[] THRESHOLDS = { 0, 1, 2, 3, 5, 8, 12, 17, 25, 35 };
	
	/**
	 * Starts true so the first resolve always acts; cleared by restartTimer and set back only when
	 * the hand's tween finishes.
	 */
	boolean ready = true;
	/**
	 * True only while pulse runs its scale animation.
	 */
	public boolean highlighted = false;
	
	boolean showDebug = false;
	
	public int side;
	public int kind;
	int row;
	
	int timeLeft;
	
	OrderedActor clockGroup;
	
	AnimatedImage baseSprite;
	AnimatedImage clockSprite;
	AnimatedImage clockHand;
	AnimatedImage icon;
	
	BitmapFont debugFont;

	// The code is 'P' or 'G' for the side, then the type
	// character, then the row digit.
	public Gem(int side, char type, int row, String tileCode)
	{
		label	= tileCode;
		this.side = side;

		// Any character not listed, such as 'x', takes the default branch shared with '1' and
		// becomes TYPE_2.
		switch (type)
		{
			case '0': kind = GemType.TYPE_1; break;
			default:
			case '1': kind = GemType.TYPE_2; break;
			case '2': kind = GemType.TYPE_3; break;
			case '3': kind = GemType.TYPE_4; break;
			case '4': kind = GemType.TYPE_5; break;
			case '5': kind = GemType.TYPE_6; break;
			case '6': kind = GemType.TYPE_7; break;

			case 'S': kind = GemType.TYPE_8; break;
			case 's': kind = GemType.TYPE_9; break;
			case 't': kind = GemType.TYPE_10; break;
			case 'T': kind = GemType.TYPE_11; break;
			
			case 'K': kind = GemType.TYPE_12; break;
			case 'A': kind = GemType.TYPE_13; break;
			case 'C': kind = GemType.TYPE_14; break;
			case 'F': kind = GemType.TYPE_15; break;
			
			case 'L': kind = GemType.TYPE_16; break;
			case 'l': kind = GemType.TYPE_17; break;
			case 'I': kind = GemType.TYPE_18; break;
			case 'm': kind = GemType.TYPE_19; break;
			case 'M': kind = GemType.TYPE_20; break;
			case 'P': kind = GemType.TYPE_21; break;
			case 'g': kind = GemType.TYPE_22; break;
			case 'G': kind = GemType.TYPE_23; break;
			case 'Z': kind = GemType.TYPE_24; break;
		}
		
		this.row = row;
		// For the code P35 the type is '3' and the row is 5, so timeLeft is THRESHOLDS[5], which
		// is 8.
		timeLeft = THRESHOLDS[row];
		
		baseSprite = (side == Side.SIDE_ONE) ? new AnimatedImage("paintshop1") : new AnimatedImage("paintshop2");
		baseSprite.setPosition(0.0F, 0.0F, Align.center);
		addActor(baseSprite);
		
		// The clock, the hand group and the icon all share this centre, a tenth of the base height
		// below the middle; with a base 80 high it sits at y = -8.
		float offsetY = -baseSprite.getHeight() * 0.1F;
		
		// With no countdown a single static clock sprite is shown and clockHand stays null, which
		// restartTimer relies on by touching the hand only when timeLeft is above zero.
		if (timeLeft == 0) {
			clockSprite	= new AnimatedImage("paintshop_clock3");
			clockSprite	.setPosition(0.0F, offsetY, Align.center);
			
			addActor(clockSprite);
		}
		else {
			clockSprite	= new AnimatedImage("paintshop_clock1");
			clockSprite	.setPosition(0.0F, offsetY, Align.center);
			addActor(clockSprite);
			
			clockHand = new AnimatedImage("paintshop_clock2");
			clockHand .setPosition(0.0F, 0.0F, Align.center);
			clockHand .setCornerRadius(0.0F);

			clockGroup = new OrderedActor();
			clockGroup.addActor(clockHand);
			clockGroup.setRotation(180.0F); // put it upside down
			clockGroup.setPosition(0.0F, offsetY, Align.center);
			
			addActor(clockGroup);
		}
		
		// Only the editor screen turns on the row and timer text drawn in draw.
		if (SpaceGemsGame.getInstance().levelScreen != null && SpaceGemsGame.getInstance().levelScreen instanceof EditorScreen)
		{
			showDebug	= true;
			debugFont	= SpaceGemsGame.getInstance().fonts.fontScore.getFont();
		}
		
		String iconRegion;
		
		switch (kind)
		{
			case GemType.TYPE_1:	iconRegion = "teleport1"; break;
			case GemType.TYPE_2:	iconRegion  = JewelTile.colorName(1); break;
			case GemType.TYPE_3:	iconRegion  = JewelTile.colorName(2); break;
			case GemType.TYPE_4:	iconRegion  = JewelTile.colorName(3); break;
			case GemType.TYPE_5:	iconRegion  = JewelTile.colorName(4); break;
			case GemType.TYPE_6:	iconRegion  = JewelTile.colorName(5); break;
			case GemType.TYPE_7:	iconRegion  = JewelTile.colorName(6); break;
			case GemType.TYPE_8:	iconRegion  = "stone1"; break;
			case GemType.TYPE_9:	iconRegion  = "stone_cloneable1"; break;
			case GemType.TYPE_10:	iconRegion  = "stone2"; break;
			case GemType.TYPE_11:	iconRegion  = "stone3"; break;
			case GemType.TYPE_12:	iconRegion  = "joker1"; break;
			case GemType.TYPE_13:	iconRegion  = "arrows"; break;
			case GemType.TYPE_14:	iconRegion  = "chain1"; break;
			case GemType.TYPE_15:	iconRegion  = "fire_circle"; break;
			case GemType.TYPE_16:
			case GemType.TYPE_17:	iconRegion  = "flash_icon"; break;
			case GemType.TYPE_18:	iconRegion  = "ice1"; break;
			case GemType.TYPE_19:	iconRegion  = "multiplier3"; break;
			case GemType.TYPE_20:	iconRegion  = "multiplier4"; break;
			case GemType.TYPE_21:	iconRegion  = "spring"; break;
			case GemType.TYPE_22:	iconRegion  = "tag2"; break;
			case GemType.TYPE_23:	iconRegion  = "tag1"; break;
			case GemType.TYPE_24:	iconRegion  = "time_bonus"; break;
			default:				iconRegion  = "wall1"; break;
		}
		
		icon = new AnimatedImage(iconRegion);
		icon.setPosition(0.0F, offsetY, Align.center);

		icon.setScale(0.5F);
		
		// TYPE_16 and TYPE_17 share the flash icon; turning the second by 90 degrees tells them
		// apart, matching the Lv and Lh coatings they add in resolve.
		if (kind == GemType.TYPE_17) {
			icon.setRotation(90.0F);
		}
		
		addActor(icon);
	}
	
	@Override
	public final boolean isBlocking()		{ return false; }	
	
	@Override
	public final boolean isMatchable()		{ return false; }
	
	@Override
	public final boolean isClearable()		{ return false; }
	
	/**
	 * Side-two gems and an empty cell always pass. For side one only the first character of each code is compared,
	 * so "S1", "S2" and "S3" count as stones, while "s1" takes the joker branch.
	 */
	private boolean matchesSpecial(com.dravetia.spacegems.actors.Tile currentTile, String code)
	{
		if (side == Side.SIDE_TWO || currentTile == null)
			return true;
		
		// Pieces that already carry one of these coatings are left alone.
		if (currentTile.findCoating(ArrowTile.class) != null ||
			currentTile.findCoating(Fire.class)      != null ||
			currentTile.findCoating(FlashIcon.class) != null ||
			currentTile.findCoating(Multiplier.class)!= null ||
			currentTile.findCoating(Spring.class)	 != null ||
			currentTile.findCoating(Tag.class)	     != null ||
			currentTile.findCoating(TimeBonus.class) != null)
		{
			return false;
		}
		
		// A stone is not replaced by a stone; anything else is not
		// placed over a joker.
		
		String targetLabel = currentTile.getLabel();
		
		// For example, code K on a target whose label starts with K returns false, and S2 on a
		// target whose label starts with J returns true.
		if (code.charAt(0) == 'S') {
			return (targetLabel.charAt(0) != 'S');
		}
		else {
			return (targetLabel.charAt(0) != 'K');
		}
	}
	
	/**
	 * Side two, and either side for a null target, returns true, which is why resolve makes a J0
	 * piece afterwards. Otherwise side one needs a JewelTile or subclass with no coating whose code starts with
	 * the same letter.
	 */
	private boolean allowsPlacement(com.dravetia.spacegems.actors.Tile targetTile, String code)
	{
		if (side == Side.SIDE_TWO || targetTile == null)
			return true;

		// Lv and Lh both look up 'L', so a tile carrying either coating is refused for the other.
		if (targetTile.findCoatingByCode(code.charAt(0)) != null)
			return false;
		
		if (!(targetTile instanceof JewelTile))
			return false;
		
		return true;
	}
	
	private void restartTimer()
	{
		// ready is cleared even when timeLeft is 0; resolve then ignores it because its wait check
		// also needs a nonzero timeLeft.
		ready = false;
		
		if (timeLeft > 0)
		{
			clockHand.setCornerRadius(360.0F);
			
			Runnable callReady = new Runnable() {
				@Override public void run() {
					ready = true;
			}};
			
			// Once the tween over timeLeft ends, ready is restored and the hand swells to 1.3 and
			// springs back over 0.2 seconds.
			clockHand.addAction(Actions.sequence(
					GameActions.createTween(timeLeft),
					Actions.run(callReady),
					Actions.scaleTo(1.3F, 1.3F, 0.1F, null),
					Actions.scaleTo(1.0F, 1.0F, 0.1F, Interpolation.swingOut)
			));
		}
	}
	
	/**
	 * Returns the tile that should occupy the cell afterwards: the same object, a replacement
	 * built from a code, or a new J0 piece when the cell was empty. The timer restarts only after
	 * a recolour, a replacement or a newly added coating.
	 */
	public final com.dravetia.spacegems.actors.Tile resolve(com.dravetia.spacegems.actors.Tile currentTile)
	{
		// Cannot resolve against a key
		if (currentTile instanceof KeyTile)
			return currentTile;
		
		// While the countdown runs, an empty cell still gets a plain J0 piece and an occupied one
		// is returned untouched.
		if (! (ready) && timeLeft != 0) {
			return currentTile == null ? com.dravetia.spacegems.actors.Tile.fromCode("J0") : currentTile;
		}

		else if (kind == GemType.TYPE_1 && currentTile != null && currentTile.getClass() == JewelTile.class) {
			JewelTile jewel = (JewelTile) currentTile;
			
			int newColor;
			
			// Draws again until the colour differs, so a jewel of colour 3 never stays 3; this
			// needs randomColor to be able to return more than one value.
			do {
				newColor = JewelTile.randomColor();				
			}
			while (newColor == jewel.color);
			
			jewel.setColor(newColor);
			
			restartTimer();
			return currentTile;
		}
		else {
			String replacementCode = null;
			
			switch (kind)
			{
				case GemType.TYPE_1:	replacementCode = "J0"; break;
				case GemType.TYPE_2:	replacementCode = "J1"; break;
				case GemType.TYPE_3:	replacementCode = "J2"; break;
				case GemType.TYPE_4:	replacementCode = "J3"; break;
				case GemType.TYPE_5:	replacementCode = "J4"; break;
				case GemType.TYPE_6:	replacementCode = "J5"; break;
				case GemType.TYPE_7:	replacementCode = "J6"; break;
				case GemType.TYPE_8:	replacementCode = "S1"; break;
				case GemType.TYPE_9:	replacementCode = "s1"; break;
				case GemType.TYPE_10:	replacementCode = "S2"; break;
				case GemType.TYPE_11:	replacementCode = "S3"; break;
				case GemType.TYPE_12:	replacementCode = "K"; break;
			}
			
			// Kinds 13 to 24 leave replacementCode null and skip this step; kinds 1 to 12 refused
			// by matchesSpecial find no coating code below either, so the piece comes back
			// unchanged and the timer keeps its state.
			if (replacementCode != null && matchesSpecial(currentTile, replacementCode)) {
				com.dravetia.spacegems.actors.Tile replacement = com.dravetia.spacegems.actors.Tile.fromCode(replacementCode);
				
				if (currentTile != null)
					currentTile.transferTo(replacement);
				
				restartTimer();
				return replacement;
			}
			
			// Kinds 13 to 24 add a coating instead of replacing the piece. TYPE_21's "S1" goes
			// through Obstacle.create, not actors.Tile.fromCode as TYPE_8's "S1" does.
			String typeToCoat = null;
			
			switch (kind)
			{
				case GemType.TYPE_13:	typeToCoat = "A"; break;
				case GemType.TYPE_14:	typeToCoat = "C1"; break;
				case GemType.TYPE_15:	typeToCoat = "F"; break;
				
				case GemType.TYPE_16:	typeToCoat = "Lv"; break;
				case GemType.TYPE_17:	typeToCoat = "Lh"; break;
				
				case GemType.TYPE_18:	typeToCoat = "I1"; break;
				
				case GemType.TYPE_19:	typeToCoat = "M2"; break;
				case GemType.TYPE_20:	typeToCoat = "M3"; break;
				case GemType.TYPE_21:	typeToCoat = "S1"; break;
				case GemType.TYPE_22:	typeToCoat = "g5"; break;
				case GemType.TYPE_23:	typeToCoat = "G5"; break;
				case GemType.TYPE_24:	typeToCoat = "Z1"; break;
			}
			
			if (typeToCoat != null && allowsPlacement(currentTile, typeToCoat)) {

				// An empty cell gets a fresh J0 piece so the coating has something to attach to,
				// and that new piece is what gets returned.
				if (currentTile == null) {
					currentTile = com.dravetia.spacegems.actors.Tile.fromCode("J0");
				}
				
				// The coating is created before the duplicate check; if a coating of the same
				// class is already present it is dropped and the timer is not restarted.
				Obstacle coating = Obstacle.create(typeToCoat, currentTile);
				
				if (currentTile.findCoating(coating.getClass()) == null) {
					currentTile.addCoating(coating);
					restartTimer();
				}
			}			
		}
		
		return currentTile;
	}
	
	@Override
	public final void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		
		// Colour and a 0.5 scale are set on the shared score font each frame before the text is
		// drawn, offset from the gem's position by fractions of the base width.
		if (showDebug)
		{
			debugFont.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			debugFont.getData().setScale(0.5F, 0.5F);
			
			debugFont.draw(batch,
					row + ":" + timeLeft + "S",
					getX() - baseSprite.getWidth() * 0.1F, getY() + baseSprite.getWidth() * 0.3F,
					0f, Align.center, false);
		}
	}

	/**
	 * Scales between the stored scale and 1.2 by 1.1 times it over 0.25 seconds, relying on the
	 * scale field kept by Tile.setScale; when done it clears highlighted and marks the board as
	 * changed.
	 */
	public final void pulse()
	{
		highlighted = true;
		
		addAction(Actions.sequence(
			Actions.scaleTo(scale, scale, 0.05F, null),
			Actions.scaleTo(scale * 1.2F, scale * 1.1F, 0.1F, null),
			Actions.scaleTo(scale, scale, 0.1F, null),
			Actions.run(new Runnable() { @Override public void run() {
				highlighted = false;
				SpaceGemsGame.getInstance().levelScreen.board.boardChanged = true;
		}})));
	}
}

/*
 * Base class for board tiles, holding state flags, the label code and default answers to the rule
 * queries that subclasses override. fromCode turns a text code into a subclass chosen by its first
 * character, reading ids, directions and rows from the characters after it.
 */
package com.dravetia.spacegems.obstacle;

import com.dravetia.spacegems.board.OrderedActor;

public class Tile extends OrderedActor
{
	/**
	 * The code must be long enough for its prefix: two characters for T, t, Q, q, W, w, C and R,
	 * three for P and G, or charAt throws. For example C3 gives a level-3 cage and G25 a side-two
	 * gem of type '2' in row 5; a first character not listed, such as X, returns null.
	 */
	static public Tile fromCode(String code)
	{
		Tile tile = null;

		if (code.charAt(0) == 'T' || code.charAt(0) == 't') {
			int id = code.charAt(1) - '0'; // (i.e. '1' = 49, '2' = 50, difference 1)
			int dir = code.charAt(0) == 'T' ? Teleport.Direction.UP : Teleport.Direction.DOWN;
			tile = new Teleport(dir,id,code);
		}
		else if (code.charAt(0) == 'Q' || code.charAt(0) == 'q') {
			int id = code.charAt(1) - '0';
			int dir = code.charAt(0) == 'Q' ? Teleport.Direction.LEFT : Teleport.Direction.RIGHT;
			tile = new Teleport(dir,id,code);
		}
		else if (code.charAt(0) == 'P' || code.charAt(0) == 'G') {
			char type = code.charAt(1);
			int row = code.charAt(2) - '0';
			int side = code.charAt(0) == 'P' ? Gem.Side.SIDE_ONE : Gem.Side.SIDE_TWO;
			tile = new Gem(side,type,row,code);
		}
		else if (code.charAt(0) == 'W') {
			int id = code.charAt(1) - '0';
			tile = new Wall(id,code);
		}
		else if (code.charAt(0) == 'w') {
			int id = code.charAt(1) - '0';
			tile = new CloneWall(id,code);
		}
		else if (code.charAt(0) == 'C') {
			int id = code.charAt(1) - '0';
			tile = new Cage(id, code);
		}
		else if (code.charAt(0) == 'R') {
			int id = code.charAt(1) - '0';
			// R1 makes a wagon and any other digit an engine.
			int trainType = id == 1 ? Train.TrainType.WAGON : Train.TrainType.ENGINE; 
			tile = new Train(trainType,code);
		}
		
		return tile;
	}
	
	public boolean selected	= false;
	public boolean matched	= false;
	public boolean cleared	= false;
	public boolean active	= true;
	/**
	 * Kept in step only by setScale(float) below; Gem.pulse reads it.
	 */
	public float scale;
	
	
	/**
	 * getCode returns this even when getLabel is overridden: a C3 cage hit once reports C2 from
	 * getLabel but still C3 from getCode.
	 */
	protected String label;
	
	public final void setScale(float scale)
	{
		this.scale = scale;
		super.setScale(scale);
	}
	
	public String getLabel()	{ return label; }

	public boolean isBlocking()	{ return true; }
	public boolean isMatchable(){ return false; }
	public boolean isClearable(){ return false; }
	public boolean isFixed()	{ return false; }
	public boolean isSwappable(){ return true; }

	/** The code this tile was created from. */
	public final String getCode() { return label; }
	
	public boolean isFalling()	{ return false; }
	
	public void hit()
	{
		// Subclasses react to hits; the base tile does nothing.
	}
}

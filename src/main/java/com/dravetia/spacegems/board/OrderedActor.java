/*
 * A group whose children are kept in ascending order of their Countable count; act is skipped
 * while the game is capturing.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.Countable;

import java.util.Iterator;

public class OrderedActor extends Group implements Countable {

  private int order;

  @Override
  public void act(float delta) {
    if (!SpaceGemsGame.isCapturing()) {
      super.act(delta);
    }
  }

  /**
   * Sets the order of {@code tile} and inserts it after every child whose order is not greater.
   */
  public final void insertOrdered(Countable tile, int count) {
    tile.setCount(count);
    int index = 0;
    Iterator iter = getChildren().iterator();
    while (iter.hasNext()) {
      Countable child = (Countable) iter.next();
      // An equal count goes after existing ones: with counts 10, 60, 60, 80, a new 60 gets index
      // 3. Every child must be Countable, or the cast throws.
      if (count >= child.getCount()) {
        index += 1;
        continue;
      }
      break;
    }
    super.addActorAt(index, (Actor) tile);
  }

  @Override
  public void setCount(int count) {
    this.order = count;
  }

  @Override
  public int getCount() {
    return this.order;
  }

}

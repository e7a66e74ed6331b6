package com.dravetia.spacegems.effects;

/**
 * One step of a jewel's fall path: where it goes (x, y) and, for the clip steps, the clip
 * rectangle's size. Tile.animateFall turns the steps into actions.
 */
public final class ActionStep {
  public enum StepType { MOVE, JUMP, DRAG, HIDE, DOWN, UP, SHOW, READY, RESOLVE, PULSE, ARROW_ACTIVATE, ARROW_ENTER }
  
  public StepType type;
  public float x;
  public float y;
  public float width;
  public float height;
  
  public ActionStep(StepType type, float x, float y) {
    this.type = type;
    this.x = x;
    this.y = y;
  }
  
  public ActionStep(StepType type, float x, float y, float width, float height) {
    this(type, x, y);
    this.width = width;
    this.height = height;
  }
}

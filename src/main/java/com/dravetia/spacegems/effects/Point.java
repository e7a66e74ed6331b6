/*
 * Point with integer coordinates that start at -1, plus a static obtain that reuses one cached
 * instance when it is marked as pooled.
 */
package com.dravetia.spacegems.effects;

/**
 * Simple pool pattern
 */
public final class Point {
  private static Point cached;
  
  public int x = -1;
  public int y = -1;
  
  public boolean pooled = false;
  
  public Point() {
    
  }
  
  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  /**
   * Hands out the cached point only when it exists and is flagged pooled, clearing the flag so it
   * is not handed out twice; otherwise returns a new point.
   */
  public static Point obtain() {
    if (cached != null) {
      if (cached.pooled) {
        cached.pooled = false;
        return cached;
      }
    }
    return new Point();
  }
}

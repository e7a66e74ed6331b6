/*
 * Plain holder for a level map stored as one flat int array, with no size or content checks.
 */
package com.dravetia.spacegems.effects;

public final class MapData {
    public int[] map;
}

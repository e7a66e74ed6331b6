/*
 * Integer codes for the two barrier colours; Barrier.parse treats 0 as no colour.
 */
package com.dravetia.spacegems.entities.barrier;

public final class BarrierType {
    public static final int BLUE = 1;
    public static final int RED = 2;
    private static final int[] VALUES = {BLUE, RED};

    protected BarrierType() {
    }
}

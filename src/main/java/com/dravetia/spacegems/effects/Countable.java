/*
 * Contract for objects that hold an integer count that can be set and read back.
 */
package com.dravetia.spacegems.effects;

public interface Countable {
void setCount(int count);

public int getCount();
}

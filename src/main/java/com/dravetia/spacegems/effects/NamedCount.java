/*
 * Mutable pair of a name and a count, set at construction with no checks.
 */
package com.dravetia.spacegems.effects;

public final class NamedCount{
    public String name; 
    public int count;
    public NamedCount (String name, int count){
        this.name = name;
        this.count = count;
    }
}

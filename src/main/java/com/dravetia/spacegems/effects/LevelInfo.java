/*
 * Plain holder for a level's text metadata and its tag list, with no logic.
 */
package com.dravetia.spacegems.effects;

public final class LevelInfo {
    public String title;
    public String author;
    public String description;
    public String background;
    public String music;
    public String[] tags; 
}

/*
 * Holds the game's bitmap fonts as public FontHolder fields, one per font resource, with only
 * fontButton built with the true flag.
 */
package com.dravetia.spacegems.effects;

public final class Fonts {
public FontHolder fontButton = new FontHolder("font_button", true);
public FontHolder fontScore = new FontHolder("font_score", false);
public FontHolder fontBig = new FontHolder("font_big", false);
public FontHolder fontBigRed = new FontHolder("font_big_red", false);
public FontHolder fontBigGreen = new FontHolder("font_big_green", false);
}

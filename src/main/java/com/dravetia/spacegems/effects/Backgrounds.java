/*
 * Holds the game's background textures and world icon textures as public TextureHolder fields, one
 * per image file, and picks a background by number.
 */
package com.dravetia.spacegems.effects;

public final class Backgrounds {
public TextureHolder background0 = new TextureHolder("background0.jpg",true);
public TextureHolder background1 = new TextureHolder("background1.jpg",false);
public TextureHolder background2 = new TextureHolder("background2.jpg",false);
public TextureHolder background3 = new TextureHolder("background3.jpg",false);
public TextureHolder background4 = new TextureHolder("background4.jpg",false);
public TextureHolder iconWorld1 = new TextureHolder("icon_world1_generic.jpg",false);
public TextureHolder iconWorld2 = new TextureHolder("icon_world2_generic.jpg",false);
public TextureHolder iconWorld3 = new TextureHolder("icon_world3_generic.jpg",false);
public TextureHolder iconWorld4 = new TextureHolder("icon_world4_generic.jpg",false);

/**
 * Indexes 1 to 4 return the matching background field; every other value, including 0, negatives
 * and anything above 4, falls through to background0.
 */
public final TextureHolder getBackground(int index) {
  switch (index) {
    case 1: return background1;
    case 2: return background2;
    case 3: return background3;
    case 4: return background4;
  }
  return background0;
}
  

}

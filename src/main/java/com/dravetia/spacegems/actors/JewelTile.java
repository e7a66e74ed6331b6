/*
 * Jewel tiles with colors 1 to 6, each shown with the atlas region that colorName picks. The
 * constructor turns kind 0 into a random color once, while kind keeps the value passed in; recolor
 * and setColor later change the color and its image together.
 */
package com.dravetia.spacegems.actors;

import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.level.EditorScreen;

public class JewelTile extends Tile {

    /**
     * Maps colors 1 to 6 to atlas region names; any other value matches no case.
     */
    public static String colorName(int color) {
        String regionName = "";
        switch (color) {
            case 1:
                regionName = "jewel_red";
                break;
            case 2:
                regionName = "jewel_green";
                break;
            case 3:
                regionName = "jewel_blue";
                break;
            case 4:
                regionName = "jewel_yellow";
                break;
            case 5:
                regionName = "jewel_orange";
                break;
            case 6:
                regionName = "jewel_pink";
                break;
        }
        return regionName;
    }

    public static int randomColor() {
        // Math.random() is below 1, so the product stays below 5.999999 and floor gives 0 to 5,
        // then 1 to 6 after adding 1; for example 0.5 gives 2.9999995, floor 2, color 3.
        return (int) Math.floor((float) Math.random() * 5.999999F) + 1;
    }

    public int color;
    public int kind;
    public boolean selected;

    public JewelTile(int color, String id) {
        // kind 1 to 6 is a fixed color, 0 is a random color jewel
        this.name = "J" + color;

        // the game editor editing "blank" tiles should remain blank
        boolean editorActive = SpaceGemsGame.getInstance().levelScreen instanceof EditorScreen;
        // In the editor an id of J0 becomes the name, whatever color was passed.
        boolean editorJewel = editorActive && id.equals("J0");
        if (editorActive && editorJewel) {
            this.name = id;
        }

        this.kind = color;

        // if kind was 0, pick the random color
        if (color == 0) {
            color = randomColor();
        }

        this.color = color;

        // create the jewel image
        body = new AnimatedImage(colorName(this.color));
        body.setPosition(0, 0, Align.center);
        addActor(body);
    }

    @Override
    public final String getLabel() {
        // Uses the resolved color, so a random jewel reports the color it picked, never J0.
        return "J" + color;
    }

    @Override
    public String toString() {
        return "ColorJewel with color=" + color + " targetCol=" + col + " targetRow=" + row;
    }

    public final void recolor() {
        int newColor;
        // Draws until the color differs, so the setColor call below always swaps the image.
        do {
            newColor = randomColor();
        } while (newColor == color);
        setColor(newColor);
    }

    public final void setColor(int newColor) {
        // Setting the same color again does nothing, so the image is only changed on a real
        // change.
        if (color != newColor) {
            // set the new color
            this.color = newColor;

            // change active image
            body.setRegionName(colorName(this.color));
        }
    }
}

/*
 * Actor that draws one string with a BitmapFont through that font's own cache, centred vertically
 * on its y by half the measured text height. It is placed horizontally by the alignment given to
 * the last setPosition(x, y, align). Colour and scale are pushed into the font on each draw, and
 * the Countable count is kept in zIndex.
 */
package com.dravetia.spacegems.display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.effects.Countable;
import com.dravetia.spacegems.effects.FontHolder;

public final class TextLabel extends Actor implements Countable {
	public String text;
	int zIndex;
	float textHeight = 0;
	/**
	 * Used as the horizontal alignment of a layout with target width 0, so Align.center centres
	 * the text on x.
	 */
	int align = Align.center;
	BitmapFont font;
	
	
	public TextLabel(FontHolder fontHolder) {
		font = fontHolder.getFont();
		setOrigin(Align.center);
	}
	
	@Override
	public void setPosition(float x, float y, int newAlign) {
		align = newAlign;
		super.setPosition(x, y, newAlign);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Empty text or a fully transparent parent draws nothing; text must not be null.
		if (text.length() == 0)
			return;
		if (parentAlpha <= 0) {
			return;
		}
		Color col = getColor();
		
		font.setColor(col.r, col.g, col.b, col.a * parentAlpha);
		
		// Scale lives on the font's data, so it stays changed for any other user of this font.
		if (font.getData().scaleX != getScaleX() || font.getData().scaleY != getScaleY())
		{
			font.getData().setScale(getScaleX(), getScaleY());
		}
		
		BitmapFontCache cache = font.getCache();
		
		// The y position depends on textHeight, which comes from the layout itself. The loop
		// therefore repeats until the width stops changing.
		while(true) {
			cache.clear();
			// On the first draw textHeight is 0: a layout at y measuring 20 high triggers a second
			// layout at y + 10, which matches and ends the loop. Later draws need only one pass
			// while the height holds.
			float rollingY = getY() + textHeight * 0.5f;
			GlyphLayout glyphLayout = cache.setText(text, getX(), rollingY, 0f, align, false);
			if (textHeight == glyphLayout.height)
				break;
			textHeight = glyphLayout.height; 
		}
		cache.draw(batch);
	}
	@Override
	public final void setCount(int count) {
		zIndex = count;
		
	}
	/**
	 * Resets the font to scale 1 and measures the unscaled height; the next draw restores the
	 * actor's own scale.
	 */
	public final float getTextHeight() {
		font.getData().setScale(1,1);
		GlyphLayout glyphLayout = new GlyphLayout();
		glyphLayout.setText(font, text, 0, text.length(), font.getColor(), 0f, Align.left, false, null);
		return glyphLayout.height;
	}
	@Override
	public final int getCount() {
		return zIndex;
	}
}

package com.dravetia.spacegems.display;

import com.badlogic.gdx.f.a.b_2;
import com.dravetia.spacegems.effects.Countable;
import com.dravetia.spacegems.effects.FontHolder;

public final class TextLabel extends b_2 implements Countable {
	public String text;
	int zIndex;
	float textWidth = 0;
	int align = 1;
	com.badlogic.gdx.graphics.g2d.c fontCache;
	
	
	public TextLabel(FontHolder fontHolder) {
		fontCache = fontHolder.getFont();
		f(1);
	}
	
	@Override
	public void a(float x, float y, int newAlign) {
		// The alignment is kept so that draw lays out the text with the same anchor.
		align = newAlign;
		super.a(x, y, newAlign);
	}
	@Override
	public void a(com.badlogic.gdx.graphics.g2d.b batch, float parentAlpha) {
		// Empty text or a fully transparent parent draws nothing. A null text would throw here.
		if (text.length() == 0)
			return;
		if (parentAlpha <= 0) {
			return;
		}
		com.badlogic.gdx.graphics.b col = p;
		
		fontCache.a(col.I, col.J, col.K, col.L * parentAlpha);
		
		if (fontCache.a.n != m_2 || fontCache.a.o != n)
		{
			fontCache.a.a(m_2, n);
		}
		
		com.badlogic.gdx.graphics.g2d.d layout = fontCache.c;
		
		// The y position depends on textWidth, which comes from the layout itself. The loop
		// therefore repeats until the width stops changing.
		while(true) {
			layout.a();
			float rollingY = h_3 + textWidth * 0.5f;
			com.badlogic.gdx.graphics.g2d.e glyphLayout = layout.a(text, g_3, rollingY, align);
			if (textWidth == glyphLayout.c_3)
				break;
			textWidth = glyphLayout.c_3; 
		}
		layout.a(batch);
	}
	@Override
	public final void setCount(int count) {
		zIndex = count;
		
	}
	public final float getTextWidth() {
		// Measures at scale 1 and leaves the font at scale 1. The next draw restores the actor's
		// scale.
		fontCache.a.a(1,1);
		com.badlogic.gdx.graphics.g2d.e glyphLayout = new com.badlogic.gdx.graphics.g2d.e();
		com.badlogic.gdx.graphics.g2d.c cache = fontCache;
		glyphLayout.a(cache, text, 0, text.length(), cache.c.a, 8);
		return glyphLayout.c_3;
	}
	@Override
	public final int getCount() {
		return zIndex;
	}
}

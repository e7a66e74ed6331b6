package com.dravetia.spacegems.display;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.c.h;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.o;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.l;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.effects.Countable;

/**
 * Image actor that can step an animation, cross-fade to the next frame, clip, draw an offset
 * shadow copy, or draw through a rounded polygon mesh.
 */
public class AnimatedImage extends b_2 implements Countable {

	public float offsetX, offsetY;
	public o region = null;
	o nextRegion = null;
	float regionBlend = 0;
	public float frameDuration = 0;
	public l clipTransform;
	public l shadowClipTransform;
	public int zIndex;
	public int layer;
	com.badlogic.gdx.graphics.g2d.a<o> animation =  null;
	public boolean looping = false;
	float stateTime = 0;
	public boolean shadowEnabled = false;
	boolean flipX = false;
	boolean flipY = false;
	private boolean animating = true;
	public float cornerRadius;
	private RoundRectPolygon roundRect;

	public AnimatedImage(o region) { 
		setRegion(region);
		m texture = region.A; 
		// Linear filtering is set on the whole texture, so every region sharing it is affected.
		texture.b(m.a.Linear, m.a.Linear);
	}
	
	public AnimatedImage(String regionName) {
		this(SpacegemsGame.getInstance().getAtlas().a(regionName));
	}
	
	@Override
	public final void a(float delta) {
		// The base update is skipped only while capturing and animating are both true.
		if (!SpacegemsGame.isCapturing() || !animating) {
			super.a(delta);
		}
	}

	public final void setAnimation(com.badlogic.gdx.graphics.g2d.a<o> animation) {
		this.animation = animation;
		this.stateTime = 0;
	}
	
	@Override
	public void a(com.badlogic.gdx.graphics.g2d.b batch, float parentAlpha) {
		// The batch colour persists between draws, so the tint times parent alpha is set before
		// drawing.
		com.badlogic.gdx.graphics.b col = p;
		batch.a(col.I, col.J, col.K, col.L * parentAlpha);
		
		l clip = clipTransform;
		boolean clippingInUse = false;
		if (clip != null) {
			// The batch is flushed so queued draws are not clipped by the new area. The clip is
			// popped later only if this push succeeded.
			batch.f();
			clippingInUse = h.a(clipTransform);
		}
		
		// Animate if needed.
		if (animation != null) {
			region = animation.a(stateTime, looping);
			
			// Handle frame blending.
			if (frameDuration > 0) {
				// Blend is the time spent in the current step divided by frameDuration, capped at
				// 1. With stateTime 0.25, animation.b 0.1 and frameDuration 0.1, the frame index
				// is 2 and the blend is 0.5.
				int currentFrame = (int) (stateTime / animation.b);
				regionBlend = (stateTime - (currentFrame * animation.b)) / frameDuration;
				if (regionBlend > 1) {
					regionBlend = 1;
				}
				nextRegion = animation.a(stateTime + animation.b, looping);
			}
			
			// stateTime advances during draw, so the animation only progresses while it is being
			// drawn.
			stateTime += g.b.e();
		}
		
		// Draw through the polygon mesh once a corner radius has been set.
		if (roundRect == null) {
			batch.a(region.A, g_3, h_3,
					k_3, l_3, i_3,
					j_3, m_2, n,
					e(), region.g(), region.h(), region.F, region.G, flipX, flipY);
			if (nextRegion != null) {
				batch.a(col.I, col.J, col.K, col.L * parentAlpha * regionBlend);
				batch.a(nextRegion.A, g_3, h_3,
						k_3, l_3, i_3,
						j_3, m_2, n,
						e(), nextRegion.g(), nextRegion.h(), nextRegion.F, nextRegion.G, flipX, flipY);
			}
			
		}
		else {
			// Changed origin or scale marks the mesh for a rebuild. Otherwise it is reused.
			if (roundRect.offsetX != k_3 || roundRect.offsetY != l_3) {
				roundRect.offsetX = k_3;
				roundRect.offsetY = l_3;
				roundRect.dirty = true;
			}
			if (roundRect.flipX != m_2 || roundRect.flipY != n) {
				roundRect.flipX = m_2;
				roundRect.flipY = n;
				roundRect.dirty = true;
			}
			roundRect.setColor(com.badlogic.gdx.graphics.b.b(col.I, col.J, col.K, col.L * parentAlpha));
			roundRect.drawRotated(batch, g_3, h_3, i_3, j_3, cornerRadius);
		}
		
		if (clip != null && clippingInUse) {
			batch.f();
			h.a();
		}
		
		
		// The shadow is drawn after the image, shifted by offsetX/offsetY, under its own optional
		// clip.
		if (shadowEnabled) {
			boolean shadowClipped = false;
			if (shadowClipTransform != null) {
				batch.f();
				shadowClipped = h.a(shadowClipTransform);
			}
			batch.a(region.A, g_3 + offsetX, h_3 + offsetY,
					k_3, l_3, i_3,
					j_3, m_2, n,
					e(), region.g(), region.h(), region.F, region.G, flipX, flipY);
			if (nextRegion != null) {
				batch.a(col.I, col.J, col.K, col.L * parentAlpha * regionBlend);
				batch.a(nextRegion.A, g_3 + offsetX, h_3 + offsetY,
						k_3, l_3, i_3,
						j_3, m_2, n,
						e(), nextRegion.g(), nextRegion.h(), nextRegion.F, nextRegion.G, flipX, flipY);
			}
			if (shadowClipTransform != null && shadowClipped) {
				batch.f();
				h.a();
			}
		}
	}

	public final void setRegion(o newRegion) {
		region =newRegion;
		// Resizes to the region's size and keeps the current position.
		a(g_3, h_3, region.F, region.G);
		f(1);
	}
	
	public final void setRegionName(String regionName) {
		setRegion(SpacegemsGame.getInstance().getAtlas().a(regionName));
	}

	@Override
	public final void setCount(int count) {
		zIndex = count;		
	}

	public final void setCornerRadius(float value) {
		// The polygon is built once from the current region. Later setRegion calls do not change
		// it.
		if (roundRect == null) {
			roundRect = new RoundRectPolygon(region);
		}
		cornerRadius = value;
	}

	@Override
	public final int getCount() {
		return zIndex;
	}

}

/*
 * A scene2d actor that draws a texture region and can step through a keyframe animation,
 * cross-fading each frame into the next. Each draw can be clipped by a scissor rectangle and can
 * repeat the image at offsetX/offsetY as a shadow with its own clip. Once setCornerRadius has been
 * called, the image is drawn through a cached RoundRectPolygon mesh instead of a plain sprite. The
 * animation clock advances inside draw, not act, and the Countable count is kept in zIndex.
 */
package com.dravetia.spacegems.display;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.Countable;

public class AnimatedImage extends Actor implements Countable {

	/**
	 * Shadow displacement added to the actor position when shadowEnabled is set.
	 */
	public float offsetX, offsetY;
	public TextureRegion region = null;
	TextureRegion nextRegion = null;
	float regionBlend = 0;
	/**
	 * Length of the cross-fade window in seconds; zero or less turns blending off, so nextRegion
	 * keeps whatever it last held.
	 */
	public float frameDuration = 0;
	public Rectangle clipTransform;
	public Rectangle shadowClipTransform;
	public int zIndex;
	public int layer;
	Animation<TextureRegion> animation =  null;
	public boolean looping = false;
	float stateTime = 0;
	public boolean shadowEnabled = false;
	boolean flipX = false;
	boolean flipY = false;
	private boolean animating = true;
	public float cornerRadius;
	private RoundRectPolygon roundRect;

	/**
	 * Linear filtering is set on the whole texture, so it affects every region that shares this
	 * atlas page.
	 */
	public AnimatedImage(TextureRegion region) { 
		setRegion(region);
		Texture texture = region.getTexture(); 
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	
	public AnimatedImage(String regionName) {
		this(SpaceGemsGame.getInstance().getAtlas().findRegion(regionName));
	}
	
	@Override
	public final void act(float delta) {
		// Actions run unless the game is capturing while animating is set.
		if (!SpaceGemsGame.isCapturing() || !animating) {
			super.act(delta);
		}
	}

	public final void setAnimation(Animation<TextureRegion> animation) {
		this.animation = animation;
		// Restarting the clock at zero makes the new animation begin from its first keyframe.
		this.stateTime = 0;
	}

	public final void play() {
		animating = true;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color col = getColor();
		batch.setColor(col.r, col.g, col.b, col.a * parentAlpha);
		
		Rectangle clip = clipTransform;
		boolean clippingInUse = false;
		if (clip != null) {
			// Flushing first keeps sprites already batched from being clipped by the new
			// rectangle; pushScissors returns false for an empty area, and only a successful push
			// is popped below.
			batch.flush();
			clippingInUse = ScissorStack.pushScissors(clipTransform);
		}
		
		// Animate if needed.
		if (animation != null) {
			region = animation.getKeyFrame(stateTime, looping);
			
			// Handle frame blending.
			if (frameDuration > 0) {
				// Blend is the time spent in the current step divided by frameDuration, capped at
				// 1. With stateTime 0.25, an animation frame duration of 0.1 and frameDuration 0.1, the
				// frame index is 2 and the blend is 0.5.
				int currentFrame = (int) (stateTime / animation.getFrameDuration());
				regionBlend = (stateTime - (currentFrame * animation.getFrameDuration())) / frameDuration;
				if (regionBlend > 1) {
					regionBlend = 1;
				}
				// The frame one step ahead; on the last frame of a non-looping animation this is
				// that same last frame.
				nextRegion = animation.getKeyFrame(stateTime + animation.getFrameDuration(), looping);
			}
			
			// The clock moves by the global frame delta once per draw, so an actor that is not
			// drawn does not advance.
			stateTime += Gdx.graphics.getDeltaTime();
		}
		
		// Draw through the polygon mesh once a corner radius has been set.
		if (roundRect == null) {
			batch.draw(region.getTexture(), getX(), getY(),
					getOriginX(), getOriginY(), getWidth(),
					getHeight(), getScaleX(), getScaleY(),
					getRotation(), region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), flipX, flipY);
			// The next frame is layered on top with its alpha scaled by regionBlend, so it fades
			// in across the blend window.
			if (nextRegion != null) {
				batch.setColor(col.r, col.g, col.b, col.a * parentAlpha * regionBlend);
				batch.draw(nextRegion.getTexture(), getX(), getY(),
						getOriginX(), getOriginY(), getWidth(),
						getHeight(), getScaleX(), getScaleY(),
						getRotation(), nextRegion.getRegionX(), nextRegion.getRegionY(), nextRegion.getRegionWidth(), nextRegion.getRegionHeight(), flipX, flipY);
			}
			
		}
		else {
			// RoundRectPolygon only checks position, size and rotation itself, so origin and scale
			// changes must mark it dirty here; the scale is fed into its flipX/flipY mirror
			// factors.
			if (roundRect.offsetX != getOriginX() || roundRect.offsetY != getOriginY()) {
				roundRect.offsetX = getOriginX();
				roundRect.offsetY = getOriginY();
				roundRect.dirty = true;
			}
			if (roundRect.flipX != getScaleX() || roundRect.flipY != getScaleY()) {
				roundRect.flipX = getScaleX();
				roundRect.flipY = getScaleY();
				roundRect.dirty = true;
			}
			roundRect.setColor(Color.toFloatBits(col.r, col.g, col.b, col.a * parentAlpha));
			// cornerRadius is handed over as the rotation argument, the angle that sets how much
			// of the rectangle the mesh covers.
			roundRect.drawRotated(batch, getX(), getY(), getWidth(), getHeight(), cornerRadius);
		}
		
		if (clip != null && clippingInUse) {
			batch.flush();
			ScissorStack.popScissors();
		}
		
		
		if (shadowEnabled) {
			boolean shadowClipped = false;
			if (shadowClipTransform != null) {
				batch.flush();
				shadowClipped = ScissorStack.pushScissors(shadowClipTransform);
			}
			batch.draw(region.getTexture(), getX() + offsetX, getY() + offsetY,
					getOriginX(), getOriginY(), getWidth(),
					getHeight(), getScaleX(), getScaleY(),
					getRotation(), region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), flipX, flipY);
			if (nextRegion != null) {
				batch.setColor(col.r, col.g, col.b, col.a * parentAlpha * regionBlend);
				batch.draw(nextRegion.getTexture(), getX() + offsetX, getY() + offsetY,
						getOriginX(), getOriginY(), getWidth(),
						getHeight(), getScaleX(), getScaleY(),
						getRotation(), nextRegion.getRegionX(), nextRegion.getRegionY(), nextRegion.getRegionWidth(), nextRegion.getRegionHeight(), flipX, flipY);
			}
			if (shadowClipTransform != null && shadowClipped) {
				batch.flush();
				ScissorStack.popScissors();
			}
		}
	}

	/**
	 * Resizes the actor to the region's pixel size, keeps its position and recentres the origin; a
	 * null region throws here.
	 */
	public final void setRegion(TextureRegion newRegion) {
		region =newRegion;
		setBounds(getX(), getY(), region.getRegionWidth(), region.getRegionHeight());
		setOrigin(Align.center);
	}
	
	public final void setRegionName(String regionName) {
		setRegion(SpaceGemsGame.getInstance().getAtlas().findRegion(regionName));
	}

	@Override
	public final void setCount(int count) {
		zIndex = count;		
	}

	/**
	 * The mesh is built from the region current at the first call, and a later setRegion does not
	 * rebuild it.
	 */
	public final void setCornerRadius(float value) {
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

/*
 * Drawable that draws part of a texture region as a fan of up to three textured quads. The fan
 * covers the area of the rectangle between the downward vertical from its centre and a ray from
 * the centre at 270 degrees plus the rotation argument. Vertices are rebuilt only when the
 * position, size or rotation changes or the dirty flag is set, and are reused otherwise. The inset
 * and minimum-size fields are only stored and returned for the Drawable interface.
 */
package com.dravetia.spacegems.display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class RoundRectPolygon implements Drawable {
	private Texture texture;
	private float u1, v1;
	private float u2, v2;
	private float uRange, vRange;
	private float regionWidth, regionHeight;
	float offsetX, offsetY;
	private float lastX, lastY;
	private float lastRotation;
	/**
	 * Twelve vertices of five floats each (x, y, packed colour, u, v), giving room for three
	 * quads.
	 */
	private final float vertices[] = new float[60];
	boolean dirty = true;
	private int fanCount = 0;
	private float angle = 270.0f;
	float flipX = 1;
	float flipY = 1;
	
	public RoundRectPolygon(TextureRegion region) {
		texture = region.getTexture();
		u1 = region.getU();
		v1 = region.getV();
		u2 = region.getU2();
		v2 = region.getV2();
		uRange = u2 - u1;
		vRange = v2 - v1;
		regionWidth = region.getRegionWidth();
		regionHeight = region.getRegionHeight();
		setColor(Color.WHITE.toFloatBits());
	}
	
	/**
	 * u and v come from the point's place within the last drawn rectangle, with v inverted because
	 * texture v grows downward. The position is then scaled about (lastX + offsetX, lastY +
	 * offsetY) by flipX/flipY; with lastX 100, offsetX 32, x 164 and flipX 0.5, x becomes 132 + 32
	 * × 0.5 = 148.
	 */
	private void setVertex(float[] vertices,  int offset, float x, float y) {
		float u = u1 + uRange * ((x - lastX) / regionWidth);
		float v = v1 + vRange * (1 - ((y - lastY) / regionHeight));
		vertices[offset] = lastX + offsetX + ((x - lastX - offsetX) * flipX);
		vertices[offset+1] = lastY + offsetY + ((y - lastY - offsetY) * flipY);
		vertices[offset+3] = u;
		vertices[offset+4] = v;
	}
	
	private float leftInset = 0;
	private float rightInset = 0;
	private float topInset = 0;
	private float bottomInset = 0;
	private float minimumWidth = 0;
	private float minimumHeight = 0;
	
	@Override
	public float getLeftWidth() {
		return leftInset;
	}

	public void setColor(float colorValue) {
		// Colour sits in slot 2 of every vertex, which setVertex never writes, so it survives
		// rebuilds.
		for (int i = 0; i < 12; i++) {
			vertices[i * 5 + 2] = colorValue;
		}
	}
	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		drawRotated(batch, x, y, width, height, lastRotation);
	}
	
	public void drawRotated(Batch batch, float x, float y, float width, float height, float rotation) {
		if (width < 0) {
			flipX = -1;
			width = -width;
		}
		if (height < 0) {
			flipY = -1;
			height = -height;
		}
		
		float oldU1 = u1;
		float oldV1 = v1;
		float oldU2 = u2;
		float oldV2 = v2;
		
		
		if (dirty || lastX != x || lastY != y || lastRotation != rotation || regionWidth != width || regionHeight != height || u1 != oldU1 || v2 != oldV2 || u2 != oldU2 || v2 != oldV2) {	
			lastX = x;
			lastY = y;
			lastRotation = rotation;
			// The drawn size replaces the region size, so the u/v mapping stretches the whole
			// region across the drawn rectangle.
			regionWidth = width;
			regionHeight = height;
			u1 = oldU1;
			v1 = oldV1;
			u2 = oldU2;
			v2 = oldV2;
			
			float halfWidth =  (width * 0.5f);
			float halfHeight =  (height * 0.5f);
			float maxX = width + x;
			float maxY = height + y;
			float centerX = x + halfWidth;
			float centerY = y + halfHeight;
			
			// Direction vector for the current rotation.
			float xComponent = MathUtils.cosDeg(this.angle + lastRotation);
			float yComponent = MathUtils.sinDeg(this.angle + lastRotation);
			
			float ix = 100000000.0f;
			if (xComponent != 0)
				ix = Math.abs(halfWidth / xComponent);
			float iy = 100000000.0f;
			if (yComponent != 0)
				iy = Math.abs(halfHeight / yComponent);
			float intersectionX = 0;
			float intersectionY = 0;
			
			// Find the shortest vector which touches either a vertical or horizontal side.
			float shortestVector;
			// Distance along the ray to the nearer side: for width 100, height 50 and angle 315,
			// ix is 70.7 and iy is 35.4, so the ray meets the bottom edge at centerX + 25.
			if (ix < iy) {
				shortestVector = ix;
			}
			else {
				shortestVector = iy;
			}
			intersectionX = shortestVector * xComponent;
			intersectionY = shortestVector * yComponent;
			
			// Vertices are grouped in quads of four vertices, five floats each.
			setVertex(this.vertices, 5, centerX, y);
			
			// With the ray pointing right or straight up or down, quad 0 covers the left half and
			// quad 1 begins at the top centre. A quad whose fourth corner sits at the midpoint of
			// an edge segment draws as a triangle. When the ray meets the bottom edge, a third
			// quad extends the cover along that edge.
			if (xComponent >= 0) {
				setVertex(this.vertices, 15, x, maxY);
				setVertex(this.vertices, 0, centerX, maxY);
				setVertex(this.vertices, 10, x, y);
				setVertex(this.vertices, 30, centerX, centerY);
				setVertex(this.vertices, 35, centerX, maxY);
				if (ix < iy) {
					setVertex(this.vertices, 20, maxX, maxY);
					setVertex(this.vertices, 25, maxX, centerY + intersectionY);
					
					fanCount = 2;
				}
				else {
					if (yComponent > 0) {
						setVertex(this.vertices, 25, centerX + intersectionX, maxY);
						setVertex(this.vertices, 20, centerX + intersectionX * 0.5f, maxY);
						fanCount = 2;
					}
					else {
						setVertex(this.vertices, 20, maxX, maxY);
						setVertex(this.vertices, 25, maxX, y);
						setVertex(this.vertices, 55, centerX, centerY);
						setVertex(this.vertices, 40, maxX, y);
						setVertex(this.vertices, 50, centerX + intersectionX, y);
						setVertex(this.vertices, 45, centerX + intersectionX * 0.5f, y);
						
						fanCount = 3;
					}
				}
			}
			else {
				// With the ray pointing left, quad 0 fans from the centre and covers only the
				// lower left. When the ray meets the top edge instead, a second quad carries the
				// cover up to it.
				setVertex(this.vertices, 0, centerX, centerY);
				if (ix < iy) {
					setVertex(this.vertices, 10, x, y);
					setVertex(this.vertices, 15, x, centerY + intersectionY);
					fanCount = 1;
				}
				else {
					if (yComponent < 0) {
						setVertex(this.vertices, 15, centerX + intersectionX, y);
						setVertex(this.vertices, 10, centerX + intersectionX * 0.5f, y);
						fanCount = 1;
					}
					else {
						setVertex(this.vertices, 15, x, maxY);
						setVertex(this.vertices, 10, x, y);
						setVertex(this.vertices, 25, centerX, centerY);
						setVertex(this.vertices, 30, x, maxY);
						setVertex(this.vertices, 35, intersectionX * 0.5f + centerX, maxY);
						setVertex(this.vertices, 20, centerX + intersectionX, maxY);
						fanCount = 2;
					}
				}

			}
			
			dirty = false;
		}
		// Only fanCount quads of 20 floats each are sent, so stale floats past them are never
		// drawn.
		batch.draw(texture, vertices, 0, fanCount * 4 * 5);
	}

	@Override
	public float getRightWidth() {
		return rightInset;
	}

	@Override
	public float getTopHeight() {
		return topInset;
	}

	@Override
	public float getBottomHeight() {
		return bottomInset;
	}

	@Override
	public float getMinWidth() {
		return minimumWidth;
	}

	@Override
	public float getMinHeight() {
		return minimumHeight;
	}

	@Override
	public void setLeftWidth(float leftWidth) {
		leftInset = leftWidth;
	}

	@Override
	public void setRightWidth(float rightWidth) {
		rightInset = rightWidth;
	}

	@Override
	public void setTopHeight(float topHeight) {
		topInset = topHeight;
	}

	@Override
	public void setBottomHeight(float bottomHeight) {
		bottomInset = bottomHeight;
	}

	@Override
	public void setMinWidth(float minWidth) {
		minimumWidth = minWidth;
	}

	@Override
	public void setMinHeight(float minHeight) {
		minimumHeight = minHeight;
	}

}

/*
 * Horizontal pager that lays pages side by side in an inner content group and scrolls by shifting
 * that group left by offset. Its gesture listener sits on the stage root, so a pan, fling or tap
 * anywhere on the stage drives it. Panning moves offset directly, a fling calls setPage to choose
 * a target and speed, and act eases offset toward targetOffset while no pan is in progress. page
 * records the page last settled on and sets how fast the next setPage scrolls.
 */
package com.dravetia.spacegems.display;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

public final class PageView extends Group {
	private float offset = 0;
	private int direction = 0;
	private float targetOffset = 0;
	/**
	 * In pixels per second: 2.5 screen widths per second for a one-page move.
	 */
	private float maxSpeed = Gdx.app.getGraphics().getWidth() * 2.5f;
	private float speed = maxSpeed;
	
	/**
	 * 1-based.
	 */
	private int page = 1;
	private float flingOffset = 0;
	public float spacing = 1; 
	/**
	 * Panning stops being accepted once offset lies more than 20% of a screen width past the first
	 * or last slot.
	 */
	private float overscroll = Gdx.app.getGraphics().getWidth() * 0.2f;
	private float pageWidth;
	private float pageHeight;
	private Rectangle cullingArea = new Rectangle();
	private Group content = new Group();
	float padding;
	private ActorGestureListener gestureListener;
	public PageListener listener;

	public PageView(Stage stage, float padding, float pageHeight) {
		addActor(content);
		this.pageWidth = Gdx.app.getGraphics().getWidth();
		this.pageHeight = pageHeight;
		this.padding = padding;
		
		gestureListener = new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocity, float velocityY, int button) {
				// The current page comes from targetOffset rather than offset, so repeated flings
				// during an animation step on from the pending target; a positive x velocity, a
				// swipe to the right, goes back one page.
				int currentPage = Math.round(targetOffset / (pageWidth * spacing)) + 1;
				if (velocity > 0)
					setPage(currentPage - 1);
				else
					setPage(currentPage + 1);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				if (listener != null) {
					// The target is the deepest actor hit anywhere on the stage, which is not
					// necessarily a page.
					listener.onPageTouched(event.getTarget());
				}
			}
			
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (offset < -overscroll)
					return;
				if (offset > (content.getChildren().size - 1) * pageWidth * spacing + overscroll)
					return;
				offset = offset - deltaX;
			}
		};
		stage.getRoot().addListener(gestureListener);
	}
	
	@Override
	public void act(float delta) {
		// Fake scrolling by translating the content group.
		content.setX(-offset);
		// In the content group's coordinates the visible window starts at x = offset, so only
		// children overlapping one page-sized window are drawn.
		cullingArea.set(-content.getX(), content.getY(), pageWidth, pageHeight);
		content.setCullingArea(cullingArea);
		
		// Time to animate?
		if (gestureListener.getGestureDetector().isPanning() || offset == targetOffset || offset == targetOffset)
			return;
		
		// Slow down animation as position approaches target.
		float speedFactor = 1.0f;
		// Within 20% of a page width of the target, speed scales with the remaining distance, with
		// a floor of 0.1; with a page width of 1000 and 50 pixels left the factor is 0.25, and
		// with 10 pixels left it is held at 0.1.
		float distanceBuffer = pageWidth * 0.2f;
		if (Math.abs(offset - targetOffset) < distanceBuffer) {
			speedFactor = Math.abs(offset - targetOffset) / distanceBuffer;
			if (speedFactor < 0.1f) {
				speedFactor = 0.1f;
			}
		}
		
		if (offset < targetOffset) {
			offset += speed * speedFactor * delta;
			// Clamping stops the step from overshooting, and page is updated only on landing.
			if (offset > targetOffset) {
				offset = targetOffset;
				page = getCurrentPage();
			}
		} else if (offset > targetOffset) {
			offset -= speed * speedFactor * delta;
			if (offset < targetOffset) {
				offset = targetOffset;
				page = getCurrentPage();
			}
		}
	}
	
	/**
	 * Takes a 1-based page, clamps it to the pages present, then sets the scroll target and
	 * notifies the listener.
	 */
	public void setPage(int page) {
		// Clamp page number to valid range.
		int pageIndex = page - 1;
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		if (pageIndex > getPageCount() - 1) {
			pageIndex = getPageCount() - 1;
		}
		
		// Get the scroll offset of the page.
		targetOffset = pageIndex * pageWidth * spacing;
		
		// Figure out which direction to scroll in.
		if (offset < targetOffset) {
			direction = 1;
		} else {
			direction = -1;
		}
		if (listener != null)
			listener.onPageChanged(pageIndex + 1);
		
		// Figure out how fast to scroll
		float pagesAway = Math.abs(this.page - page);
		if (pagesAway == 0) {
			pagesAway = 1;
		}
		this.speed = this.maxSpeed * pagesAway;
	}
	
	/**
	 * Snaps at once with no animation, no clamping and no listener call.
	 */
	public void jumpToPage(int pageNum) {
		page = pageNum;
		offset = (pageNum - 1) * pageWidth * spacing;
		targetOffset = offset;
	}
	
	public void addPage(Actor view) {
		// Centres the view in its slot: with a page width of 800, a view 600 wide, spacing 1 and
		// two pages already present, x = 100 + 1600 = 1700.
		float centeredX = (pageWidth - view.getWidth()) * 0.5f;
		centeredX += content.getChildren().size * pageWidth * spacing;
		view.setX(centeredX);
		if (view.getY() != 0)
			view.setY(0);
		content.addActor(view);
	}
	
	public int getCurrentPage() {
		// Nearest slot by rounding, then kept within 1 to the page count.
		int guessedPage = Math.round(offset / (pageWidth * spacing)) + 1;
		if (guessedPage > content.getChildren().size) {
			return content.getChildren().size;
		} else if (guessedPage <= 0) {
			return 1;
		}
		return guessedPage;
	}
	
	public int getPageCount() {
		return content.getChildren().size;
	}

}

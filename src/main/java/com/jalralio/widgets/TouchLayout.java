/*
 * Every touch event goes from dispatchTouchEvent to process, which updates the gesture state
 * (moved, pinched) and reports to the GestureListener. The children then get the event, or a
 * single cancel once the touch has become a drag or pinch. Every scroll, whether from a drag, a
 * fling or slide run by computeScroll, or a change of scale, ends in the overridden scrollTo,
 * which clamps it to baseWidth x baseHeight times scale. Subclasses set the base size and the
 * scale limits and lay their content out again in onScaleUpdated.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalralio.geom.Point;

/**
 * A scrolling, scaling surface: a drag pans it, a fling slides it on, a pinch or a double tap
 * scales it. Content of baseWidth x baseHeight pixels at scale 1 is shown at the current scale.
 * A tap still reaches the child under it; once a touch turns into a drag or pinch the children
 * get a cancel.
 */
public abstract class TouchLayout extends ViewGroup {

	public interface GestureListener {
		public void onZoomComplete(float scale);
		public void onTap(Point p);
		public void onScrollChanged(Point p);
		public void onScaleChanged(float scale);
		public void onFling(Point start, Point end);
		public void onFingerDown(Point p);
		public void onDrag(Point p);
		public void onDoubleTap(Point p);
	}

	private static final int DOUBLE_TAP_TIMEOUT = 300;
	private static final int TAP_TIMEOUT = 250;

	protected int baseWidth = 0, baseHeight = 0;
	protected float scale = 1, minScale = 0, maxScale = 1;
	protected Scroller scroller;
	private GestureListener listener = null;
	private VelocityTracker velocityTracker = null;
	private int touchSlop, minFlingVelocity;
	private float downX, downY, lastX, lastY, startDistance, startScale;
	/**
	 * lastTapTime goes back to 0 after a double tap, so a third quick tap starts a new pair
	 * instead of zooming again.
	 */
	private long downTime, lastTapTime = 0;
	private float lastTapX, lastTapY;
	private boolean moved, pinched, childrenCancelled;

	public TouchLayout(Context context){
		super(context);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setOnGestureListener(GestureListener listener){
		this.listener = listener;
	}

	public float getScale(){
		return scale;
	}

	/**
	 * Scales about the view's centre.
	 */
	public void setScale(float value){
		setScale(value, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Scales so that the content under the focus (in view pixels) stays under it.
	 */
	public void setScale(float value, float focusX, float focusY){
		float next = Math.max(minScale, Math.min(maxScale, value));
		// This is the content point under the focus at the old scale. Scale 1, scroll 100 and
		// focus 200 give 300; at scale 2 that point sits at 600, so the scroll becomes 600 - 200 =
		// 400 and the point stays under the focus, unless the clamp in scrollTo moves it.
		float contentX = (getScrollX() + focusX) / scale;
		float contentY = (getScrollY() + focusY) / scale;
		// scale is assigned before scrollTo because the clamp there uses baseWidth * scale.
		scale = next;
		onScaleUpdated();
		scrollTo((int)(contentX * scale - focusX), (int)(contentY * scale - focusY));
		if(listener != null){
			listener.onScaleChanged(scale);
		}
	}

	/**
	 * Subclasses lay their content out again for the new scale here.
	 */
	protected abstract void onScaleUpdated();

	/**
	 * Keeps the content on screen; content smaller than the view is centred.
	 */
	@Override
	public void scrollTo(int x, int y){
		super.scrollTo(constrain(x, (int)(baseWidth * scale), getWidth()), constrain(y, (int)(baseHeight * scale), getHeight()));
	}

	private static int constrain(int value, int content, int view){
		if(content <= view){
			// Content narrower than the view gets a negative scroll that centres it: content 300
			// in a view of 480 gives -90, putting its left edge 90 pixels in.
			return (content - view) / 2;
		}
		// Otherwise the scroll stays between 0 and content - view: content 1000 in a view of 480
		// allows 0 to 520.
		return Math.max(0, Math.min(content - view, value));
	}

	/**
	 * Slides so that the content point (in pixels at the current scale) comes to the centre.
	 */
	public void slideTo(int x, int y){
		scroller.forceFinished(true);
		int startX = getScrollX(), startY = getScrollY();
		int endX = constrain(x - getWidth() / 2, (int)(baseWidth * scale), getWidth());
		int endY = constrain(y - getHeight() / 2, (int)(baseHeight * scale), getHeight());
		scroller.startScroll(startX, startY, endX - startX, endY - startY);
		invalidate();
	}

	@Override
	public void computeScroll(){
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// The scroller only advances when computeScroll runs during drawing, so each step asks
			// for another frame until the scroller finishes.
			postInvalidate();
		}
	}

	private Point contentPoint(float x, float y){
		return new Point((int)(x + getScrollX()), (int)(y + getScrollY()));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		process(event);
		// process has already run, so the move that first crosses the slop never reaches the
		// children; they get the cancel in its place.
		if(moved || pinched){
			if(!childrenCancelled){
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				childrenCancelled = true;
			}
		} else {
			super.dispatchTouchEvent(event);
		}
		// Always true, so the layout receives the rest of the gesture even when no child takes the
		// down.
		return true;
	}

	private void process(MotionEvent event){
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch(event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				downTime = event.getEventTime();
				moved = pinched = childrenCancelled = false;
				if(listener != null){
					listener.onFingerDown(contentPoint(downX, downY));
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts a pinch. pinched stays set until the next
				// ACTION_DOWN, so the finger left after a pinch does not drag.
				if(event.getPointerCount() == 2){
					pinched = true;
					startDistance = distance(event);
					startScale = scale;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() >= 2 && pinched){
					float focusX = (event.getX(0) + event.getX(1)) / 2;
					float focusY = (event.getY(0) + event.getY(1)) / 2;
					// Two fingers at the same point give a start distance of 0, which would divide
					// by zero. Fingers 100 px apart that spread to 150 scale the start scale by
					// 1.5.
					if(startDistance > 0){
						setScale(startScale * distance(event) / startDistance, focusX, focusY);
					}
				} else if(!pinched){
					float x = event.getX(), y = event.getY();
					if(!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)){
						moved = true;
					}
					if(moved){
						// The content follows the finger, so the scroll changes the other way. The
						// delta is truncated to whole pixels while lastX keeps the exact position.
						scrollTo(getScrollX() - (int)(x - lastX), getScrollY() - (int)(y - lastY));
						if(listener != null){
							listener.onDrag(contentPoint(x, y));
							listener.onScrollChanged(new Point(getScrollX(), getScrollY()));
						}
					}
					lastX = x;
					lastY = y;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The pointer count still includes the finger going up, so 2 means a pinch ending
				// with one finger left.
				if(pinched && event.getPointerCount() == 2 && listener != null){
					listener.onZoomComplete(scale);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(moved){
					velocityTracker.computeCurrentVelocity(1000);
					// Velocities are in pixels per second and are negated for the same reason as
					// the drag. The fling has no bounds and the clamp in scrollTo holds each step
					// in range, so the end passed to onFling may lie outside that range.
					int vx = (int)velocityTracker.getXVelocity(), vy = (int)velocityTracker.getYVelocity();
					if(Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity){
						Point start = new Point(getScrollX(), getScrollY());
						scroller.fling(start.x, start.y, -vx, -vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
						invalidate();
						if(listener != null){
							listener.onFling(start, new Point(scroller.getFinalX(), scroller.getFinalY()));
						}
					}
				} else if(!pinched && event.getEventTime() - downTime < TAP_TIMEOUT){
					onTapUp(event);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
	}

	private void onTapUp(MotionEvent event){
		float x = event.getX(), y = event.getY();
		Point p = contentPoint(x, y);
		// A second tap counts as double when it comes within 300 ms of the previous tap's up and
		// within twice the slop on each axis, e.g. 16 px for a slop of 8.
		boolean isDouble = event.getEventTime() - lastTapTime < DOUBLE_TAP_TIMEOUT
			&& Math.abs(x - lastTapX) < touchSlop * 2 && Math.abs(y - lastTapY) < touchSlop * 2;
		lastTapTime = isDouble ? 0 : event.getEventTime();
		lastTapX = x;
		lastTapY = y;
		if(isDouble){
			setScale(scale * 2, x, y);
			if(listener != null){
				listener.onDoubleTap(p);
				listener.onZoomComplete(scale);
			}
		} else if(listener != null){
			listener.onTap(p);
		}
	}

	private static float distance(MotionEvent event){
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

}

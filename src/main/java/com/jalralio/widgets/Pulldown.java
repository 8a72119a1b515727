/*
 * Vertical pull-down panel: a handle view is dragged down, and a content view is laid out directly
 * above it so it slides into view as the handle moves. position is the handle's top offset, kept
 * between 0 and the view height minus the handle height. setPosition clamps it, requests layout
 * and reports the fraction to the listener. A touch down on the handle arms dragging, and this
 * view's own move events then drive the handle. On release, the tracked speed and a threshold that
 * depends on the last end reached decide whether the Animator slides the panel fully open or back
 * closed.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalralio.utils.Animator;

public class Pulldown extends ViewGroup {

	private static final float THRESHOLD = 0.3f;
	private static final int SHOULD_COMPLETE = 0;
	private static final int SHOULD_RETURN = 1;
	private static final int SLIDE_DURATION = 200;
	
	private static class PulldownContentView extends RelativeLayout{
		
		public PulldownContentView(Context context){
			super(context);
		}
		
	}
	
	private View contentView = null; 
	private View handleView = null;
	
	private int position = 0;
	private boolean lastStateWasClosed = true;
	
	private PulldownListener listener = null;
	
	private boolean shouldDrag = false;
	private float lastTouch = 0;

	private float velocity = 0;
	private VelocityTracker velocityTracker = null;
	
	/**
	 * Only the down event on the handle is handled here. It records the grab offset within the
	 * handle, arms dragging and stops any running slide. Returning false leaves the event
	 * unconsumed by this listener.
	 */
	private OnTouchListener handleTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch(e.getAction()){
				
				case MotionEvent.ACTION_DOWN:
					lastTouch = e.getY();
					shouldDrag = true;
					animator.stop();
					break;
					
			}
			return false;
		}
	};
	
	private Animator.AnimationListener animationListener = new Animator.AnimationListener() {
		@Override
		public void onAnimationStart(){
			// do nothing
		}
		@Override
		public void onAnimationProgress(double relative, double value){
			// Animated values go through setPosition, so they are clamped and reported just like
			// drag moves.
			setPosition((int) value);
		}
		@Override
		public void onAnimationComplete() {
			// Runs at the end of every slide; onComplete notifies only if the slide ended at an
			// end point.
			onComplete();
		}
	};
	
	private Animator animator = new Animator();
	
	public Pulldown(Context context) {
		super(context);		
		animator.setDuration(SLIDE_DURATION);
		animator.setAnimationListener(animationListener);
	}
	
	public void setContentView(View v){
		if(contentView != null){
			removeView(contentView);
		}
		contentView = v;
		addView(contentView);
	}
	
	public View getContentView(){
		return contentView;
	}
	
	public void setHandleView(View v){
		if(handleView != null){
			removeView(handleView);
			handleView.setOnTouchListener(null);
		}
		handleView = v;
		handleView.setOnTouchListener(handleTouchListener);
		addView(handleView);
	}
	
	public View getHandleView(){
		return handleView;
	}
	
	public int getPosition(){
		return position;
	}
	
	public void setPosition(int y){
		
		position = constrainDestinationPosition(y);
		
		requestLayout();
		
		if(listener != null){
			listener.onMove(getRelativePosition());
		}
		
	}
	
	public void slideTo(int destination, int duration){
		animator.setValues(position, destination);
		// The new duration stays set on the animator until another call changes it.
		animator.setDuration(duration);
		animator.start();
	}

	public interface PulldownListener {
		public void onMove(float relative);
		public void onOpened();
		public void onClosed();
	}

	public void setOnPulldownListener(PulldownListener l){
		listener = l;
	}
	
	private int constrainDestinationPosition(int value){
		return Math.min(Math.max(value, getMinPosition()), getMaxPosition());
	}
	
	/**
	 * Example: with max 1000 and a closed last state the threshold is 300, so a release at 301 or
	 * more opens the panel. With an open last state it is 700, so a release at 700 or less closes
	 * it.
	 */
	private int getThreshold(){
		float t = lastStateWasClosed ? THRESHOLD : 1 - THRESHOLD;
		return (int) (getMaxPosition() * t);
	}
	
	private boolean isBeyondThreshold(){
		return position > getThreshold();
	}
	
	private boolean isFullyOpen(){
		return position == getMaxPosition();
	}
	
	private boolean isFullyClosed(){
		return position == getMinPosition();	
	}
	
	private int getMinPosition(){
		return 0;
	}
	
	/**
	 * Depends on laid-out heights, so it is 0 before the first layout.
	 */
	private int getMaxPosition(){
		return getHeight() - handleView.getHeight();
	}
	
	private float getRelativePosition(){
		return (float) position / (float) getMaxPosition() ;
	}
	
	private int determineDragIntent(){
		return isBeyondThreshold() ? SHOULD_COMPLETE : SHOULD_RETURN;
	}
	
	private void onDragEnd(){
		
		int destination = 0;
		
		switch(determineDragIntent()){
			
			case SHOULD_COMPLETE:
				destination = getMaxPosition();
				break;
				
			case SHOULD_RETURN:
				destination = getMinPosition();
				break;
				
		}
		
		// Already at the target: there is no animation, only the end-of-move notification.
		if(position == destination){
			onComplete();
		} else {
			int distance = Math.abs(destination - position);
			// velocity is in pixels per millisecond, so this is the time needed to cover the
			// distance at release speed, capped at SLIDE_DURATION. Example: 500 pixels at 2.5
			// px/ms gives 200. A zero speed divides to infinity, casts to Integer.MAX_VALUE and is
			// capped to 200.
			int duration = (int) (distance / velocity);
			duration = Math.min(SLIDE_DURATION, duration);
			animator.setDuration(duration);
			animator.setValues(position, destination);
			animator.start();
		}
		
	}
	
	private void onComplete(){
		
		// Positions between the ends change nothing, so lastStateWasClosed reflects the last end
		// actually reached.
		if(isFullyClosed()){
			lastStateWasClosed = true;
			if(listener != null){
				listener.onClosed();
			}
		} else if(isFullyOpen()){
			lastStateWasClosed = false;
			if(listener != null){
				listener.onOpened();
			}
		}
		
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        
        int h = handleView.getMeasuredHeight();
        // The wanted height is the handle plus the current pull distance. resolveSize then applies
        // the parent's constraints.
        h = h + position;

        int w = handleView.getMeasuredWidth();
        
        h = Math.max(h, getSuggestedMinimumHeight());
        w = Math.max(w, getSuggestedMinimumWidth());
        
        h = resolveSize(h, heightMeasureSpec);
        w = resolveSize(w, widthMeasureSpec);
        
        setMeasuredDimension(w,h);
        
        int cwms = getChildMeasureSpec(widthMeasureSpec, 0, w);
        // The content is made exactly as tall as the height from the last layout minus the handle,
        // which matches the slot that onLayout gives it.
        int chms = MeasureSpec.makeMeasureSpec(getHeight() - handleView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        
        contentView.measure(cwms, chms);
        
    }
		
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		
		int w = getWidth();
		int h = getHeight();
		int hh = handleView.getMeasuredHeight();
		
		handleView.layout(0, position, w, position + hh);
		// The content ends at the handle's top and begins above this view's top. Example: height
		// 600, handle 50 and position 200 place the content from -350 to 200.
		contentView.layout(0, position - h + hh, w, position);
		
	}
			
	private void obtainVelocity(MotionEvent e){
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(e);
	}
	
	private void computeVelocity(){
		// A unit of 1 gives pixels per millisecond, and the sign is dropped because only speed is
		// used. The tracker is released after each gesture and obtained again on the next one.
		velocityTracker.computeCurrentVelocity(1);
		velocity = velocityTracker.getYVelocity();
		velocity = Math.abs(velocity);
		if(velocityTracker != null){
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e){
			
		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		
		if(shouldDrag){
			
			obtainVelocity(e);
			
			switch(action){
			
				case MotionEvent.ACTION_MOVE:
					// The handle's top follows the finger's Y minus the point where the handle was
					// grabbed. Example: grabbed 20 pixels into the handle with the finger at 300
					// gives position 280.
					int deltaSinceLastTouch = (int) (e.getY() - lastTouch);
					setPosition(deltaSinceLastTouch);
					break;
										
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					shouldDrag = false;
					computeVelocity();
					onDragEnd();
					break;
					
			}
			
		}
	
		// The event is always consumed, so the rest of the gesture keeps arriving here.
		return true;
		
	}
			
}

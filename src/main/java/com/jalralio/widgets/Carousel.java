package com.jalralio.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.jalralio.utils.Animator;

/**
 * Pages its children horizontally, one full width each, and slides between them by scrolling.
 */
public class Carousel extends ViewGroup {

	private static String TAG = "CAROUSEL";
	
	// min velocity to trigger a move to next/prev			
	private static final float MINIMUM_VELOCITY = 0.25f;
	
	// in milliseconds; animation duration	
	private static final int SLIDE_DURATION = 400;
				
	/**
	 * Direction is the finger's: moving right to left is GOING_LEFT and adds 1 to the index.
	 */
	private static final int GOING_LEFT = 1;
	private static final int GOING_RIGHT = -1;
	private static final int NO_MOVE = 0;
	
	private int index = 0;
	private int previousIndex = -1;
	
 	private float lastTouch = 0;
	private float currentTouch = 0;
	
	private float lastScroll = 0;

	private boolean shouldDrag= false;
	// a swipe triggers a slide to the next or previous page
	private boolean shouldFling = false;
	
	private VelocityTracker velocityTracker = null;
	private float velocity = 0;
	
	public interface IndexChangeListener{
		public abstract void onIndexChange( int index );
	}
	
	private Carousel.IndexChangeListener listener = null;
	
	public Carousel( Context context ){
        super( context );

        animator = new Animator();
        animator.setEasing( 3 );
        animator.setDuration( SLIDE_DURATION );
        animator.setAnimationListener( animationListener );

        
    }
	
	public void setIndexChangeListener( Carousel.IndexChangeListener l ){
		listener = l;
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // measure all children at specified spec
        measureChildren( widthMeasureSpec, heightMeasureSpec );
        // call parent last
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );        
    }
	
	@Override	
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {
		int w = r - l;
        int count = getChildCount();
        for( int i = 0; i < count; i++ ){
            View view = getChildAt( i );
            // Child i starts at i times the width: with width 480, child 2 spans 960 to 1440.
            int wl = ( w * i );
        	view.layout( wl, 0, w + wl, b - t );
        }
    }
		
	public int getIndex(){
		return index;
	}
	
	public void setIndex( int value ){
		constrainIndex( value );
		int destination = determineDestination();
        int start = getScrollX();
        if( start == destination ){
            // Still runs onComplete, so the listener hears of an index change even without
            // movement.
            onComplete();
        }
        else {
            // animate the scroll position to the destination
        	int range = Math.abs( destination - start );        	
        	// Pixels divided by pixels per millisecond: 480 px at 2 px/ms gives 240 ms. With
        	// velocity 0 the float quotient is infinite, the cast gives the int maximum, and the
        	// cap below yields 400.
        	int duration = (int) ( range / velocity );
           	// constrain maximum duration
            duration = Math.min( SLIDE_DURATION, duration );

            animator.setDuration( duration );            
            animator.setValues( start, destination );
            animator.start();
        }
	}
	
	/*
	 * manual index adjusting routine that does not animate when immediate is true:
	 * 	the can be used in instances where another component is having
	 * 	it's value set in tandem with this component, rather 
	 * 	than triggering from within any single component.
	 */
	public void setIndex( int value, boolean immediate ){
		if( immediate ){
			constrainIndex( value );
			int destination = determineDestination();			
			// Jumps without animation; onComplete runs before this method returns.
			scrollTo( destination, 0 );
			onComplete();
		}
		else {
			setIndex( value );
		}
	}
	
	private void constrainIndex( int value ){
		// Saved so onComplete reports only real changes.
		previousIndex = index;
		// Clamped to 0 through the last child; with no children the result is -1.
		index = Math.min( Math.max( value, 0 ), getChildCount() - 1 );
	}
	
	public void next(){
		setIndex( index + 1 );
	}
	
	public void prev(){
		setIndex( index - 1 );
	}
	
	public void scroll( int x ) {
        scrollTo( x, 0 );
    }
	
	private int getComputedWidth(){
		return ( getChildCount() - 1 ) * getWidth();
	}
	
	private int getConstrainedScroll( int x ){
		return Math.min( Math.max( x, 0 ), getComputedWidth() );
	}
	
	private Animator animator;
	
	private Animator.AnimationListener animationListener = new Animator.AnimationListener(){
		
		@Override
		public void onAnimationStart(){}
		
		@Override
		public void onAnimationProgress( double percent, double value ) {
			int v = (int) value;
			// Tracks the animated position, so a drag that interrupts the slide continues from
			// where it stopped.
			lastScroll = v;
			scroll( v );
        }

        @Override
        public void onAnimationComplete() {
            onComplete();
        }
    };
    
    private void obtainVelocity( MotionEvent event ){
    	if( velocityTracker == null ){ 
    		velocityTracker = VelocityTracker.obtain(); 
    	}
        velocityTracker.addMovement( event );
    }
    
    private void computeVelocity(){
    	// units of 1: pixels per millisecond
    	velocityTracker.computeCurrentVelocity( 1 );
    	// With these units MINIMUM_VELOCITY is 250 pixels per second.
    	velocity = velocityTracker.getXVelocity();    	
    	// make absolute
    	velocity = Math.abs( velocity );   
    	// determine intent
		shouldFling = velocity > MINIMUM_VELOCITY;	
    	// Recycled after every gesture; the next touch obtains a fresh tracker.
    	if( velocityTracker != null ){
    		velocityTracker.recycle();
            velocityTracker = null;
    	}
    }
    
    private int determineDragIntent(){

    	int dir = 0;
    	int w = getWidth();
    	if( currentTouch < lastTouch ){
    		// right to left
    		dir = GOING_LEFT; 
    	}    	
    	else{    		
    		// left to right
    		dir = GOING_RIGHT;     		
    	}
    	if( !shouldFling ){
    		// without a fling, only move when dragged past half the width
    		int halfWidth = w / 2;
    		// Measured from the resting scroll, not the touch: at width 480 the scroll must move
    		// more than 240 px to change page.
    		int cs = getScrollX();
    		
    		if( dir == GOING_RIGHT ){
    			int movedDistance = (int) ( lastScroll - cs );
    			if( movedDistance > halfWidth ){
    				return GOING_RIGHT;
    			}
    		}
    		
    		if( dir == GOING_LEFT ){
    			int movedDistance = (int) ( cs - lastScroll );
    			if( movedDistance > halfWidth ){
    				return GOING_LEFT;
    			}
    		}
    		
    		dir = NO_MOVE;
    	}    	
    	return dir;
    }
    
    private void updateIndexFromDrag(){
    	int delta = determineDragIntent();  	
    	int i = index + delta;    	
    	// handles any necessary constraining
    	setIndex( i );

    }

    private int determineDestination(){
    	return ( index * getWidth() );
    }
    
    private void onDragEnd(){
    	// only act when no slide animation is in progress
    	if( animator.isComplete() ){
    		// determine velocity
        	computeVelocity();
        	// will trigger LEFT / RIGHT / or concede and NO_MOVE
        	updateIndexFromDrag();        	
    	}
    }
    
    private void onComplete(){
    	// remember the resting scroll position for the next drag
    	lastScroll = getScrollX();
    	if( listener != null && index != previousIndex ){
    		listener.onIndexChange( index );
    	}
    }
    
	@Override
	public boolean onTouchEvent( MotionEvent event ) {

        // strip the pointer index bits from the action
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        
        currentTouch = event.getX();

        obtainVelocity( event );
        
        // "Drag" the pager
        switch( action ){
		
        	case MotionEvent.ACTION_DOWN : {
        	
        		lastTouch = currentTouch;
        		
        		shouldDrag = true;

                // stop any running slide animation
        		animator.stop();
        		break;
        	}
        	
        	case MotionEvent.ACTION_CANCEL :
        	case MotionEvent.ACTION_UP : {
        		shouldDrag = false;
        		onDragEnd();
        		break;
        	}
        	
        	case MotionEvent.ACTION_MOVE : {

        		if( shouldDrag ){

                    // scroll by the distance the touch has moved since it went down
                    float delta = lastTouch - currentTouch;

                    // lastTouch is the down position, so this is an absolute offset from rest:
                    // resting at 480 and dragged 100 px left scrolls to 580.
                    int sx = (int) ( lastScroll + delta );
            		
            		scroll( sx );
	            	            	
	            	invalidate();
        		}
        		
        		break;
        	}
        	
        }

        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return( true );
    }

}

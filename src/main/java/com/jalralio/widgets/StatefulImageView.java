/*
 * ImageView with two ways to pick its image: named states mapped to resource ids, and an up/down
 * pair that follows touch presses. lock freezes only the up/down switching, so setState still
 * changes the image while locked.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.HashMap;

public class StatefulImageView extends ImageView {

	/**
	 * Both ids stay 0 until set, so a press before they are set passes 0 to setImageResource.
	 */
	private int downImageResId;	
	private int upImageResId;
	private boolean isDown = false;
	private boolean isLocked = false;
	
	private HashMap<String,Integer> states = new HashMap<String,Integer>();
	
	public StatefulImageView(Context context) {
		super(context);
	}
	
	public void defineState(String key, int imageId){
		states.put(key,Integer.valueOf(imageId));
	}
	
	/**
	 * Unknown keys are ignored and the current image stays.
	 */
	public void setState(String key){
		if(states.containsKey(key)){
			int imageId = states.get(key);
			setImageResource(imageId);
		}
	}
	
	public void lock(){
		isLocked = true;
	}
	
	/**
	 * Does not redraw. The image for the current press state appears at the next showState call.
	 */
	public void unlock(){
		isLocked = false;
	}
	
	public void setDownImageResId(int value){
		downImageResId = value;
		showState();
	}
	
	public void setUpImageResId(int value){
		upImageResId = value;
		showState();
	}
	
	public void setStateResIds(int upValue, int downValue){
		upImageResId = upValue;
		downImageResId = downValue;
		showState();
	}
	
	private void showState(){
		if(!isLocked){
			int res = isDown ? downImageResId : upImageResId;
			setImageResource(res);
		}
	}
	
	/**
	 * isDown is updated even while locked, so it stays correct for after unlock.
	 */
	public void setIsDown(boolean value){
		isDown = value;
		showState();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		
		switch(action){
			
			case MotionEvent.ACTION_DOWN:
				setIsDown(true);
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setIsDown(false);
				break;
			
		}
		
		return super.onTouchEvent(e);
		
	}

}

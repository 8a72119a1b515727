/*
 * Builds a phone-style keypad in code: three rows of digit keys 1 to 9 with letter labels, then a
 * bottom row with an empty action key, a 0 key and an X key. Each digit key stores its number as
 * its view tag; one shared click listener reads the tag and pushes the digit onto a stack capped
 * by limit, while the X key pops the last digit. After every press the KeyListener gets the digit
 * pressed (null for X) and the whole entered string. Keys change between two shared gradient
 * backgrounds when touched.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

public class NumericKeypad extends LinearLayout {
	
	public interface KeyListener {
		public void onKeyPress(CharSequence character, CharSequence value);
	}
	
	private static class BaseKeyView extends RelativeLayout {
		
		/**
		 * Static, so every key instance shares these two gradient drawables rather than creating
		 * its own.
		 */
		private static final int[] GRADIENT_COLORS = new int[]{0xFF666666, 0xFF404040};
		private static final int[] HIGHLIGHT_COLORS = new int[]{0xFF4D65B9, 0xFF213FA9};

		private static final GradientDrawable BACKGROUND = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
		private static final GradientDrawable HIGHLIGHT = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, HIGHLIGHT_COLORS);

	    public BaseKeyView(Context context) {
			super(context);
			this.setPadding(0, 0, 0, 6);
			this.setBackgroundDrawable(BACKGROUND);
			View bottomBar = new View(context);
			bottomBar.setBackgroundColor(0xFF8D8D8D);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			this.addView(bottomBar,params);
		}
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event){
	    	// ACTION_MASK removes the pointer-index bits, so the multi-touch forms of each action
	    	// match the same cases.
	    	switch(event.getAction() & MotionEvent.ACTION_MASK){
	    		case MotionEvent.ACTION_DOWN: 
	    			setBackgroundDrawable(HIGHLIGHT);
	    			break;
	    		// Cancel also restores the normal background, so a gesture taken over by a parent
	    		// does not leave the key highlighted.
	    		case MotionEvent.ACTION_CANCEL:
	    		case MotionEvent.ACTION_UP: 
	    			setBackgroundDrawable(BACKGROUND);
	    			break;
	    	}
	    	// Passes every event on to super, so changing the highlight does not stop the key's
	    	// click listener from firing.
	    	return super.onTouchEvent(event);
	    }

	}
	
	private static class BaseKeyTextView extends TextView {

	    public BaseKeyTextView(Context context) {
			super(context);
			this.setTypeface(Typeface.SANS_SERIF);
			this.setTextColor(0xFFFFFFFF);
			this.setShadowLayer(1.0f, -1, -1, 0xFF000000);
			this.setGravity(Gravity.CENTER);
		}

	}

	private static class NumberKeyTextView extends BaseKeyTextView {

	    public NumberKeyTextView(Context context) {
			super(context);
			this.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			this.setTextSize(24);
		}

	}

	private static class LetterKeyTextView extends BaseKeyTextView {

	    public LetterKeyTextView(Context context) {
			super(context);
			this.setTextSize(12);
		}

	}
	
	private static class StandardKeyView extends BaseKeyView {
		
		private NumberKeyTextView numberView;
		private LetterKeyTextView letterView;
		
		public StandardKeyView(Context context){
			super(context);
			numberView = new NumberKeyTextView(context);
			// The view needs an id because the letter label is placed BELOW it, and RelativeLayout
			// rules refer to views by id.
			numberView.setId(1);
			numberView.setGravity(Gravity.BOTTOM);
			RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			numberParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(numberView, numberParams);
			letterView = new LetterKeyTextView(context);
			letterView.setGravity(Gravity.TOP);
			RelativeLayout.LayoutParams letterParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			letterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			letterParams.addRule(RelativeLayout.BELOW, numberView.getId());
			// The negative margin pulls the letters up closer to the digit.
			letterParams.topMargin = -6;
			this.addView(letterView, letterParams);
		}
		
		public void setNumber(int n){
			// The boxed Integer tag is what numberClick unboxes, so any key given numberClick must
			// have setNumber called first, or the unboxing of a null tag fails.
			this.setTag(n);
			numberView.setText(Integer.toString(n));
		}
		
		public void setLetters(CharSequence letters){
			letterView.setText(letters);
		}
		
	}
	
	private KeyListener listener;
	private BaseKeyView actionButton;
	private int limit;
	private Stack<Integer> values;
	
	public NumericKeypad(Context context){
		super(context);
		listener = null;
		// Integer.MAX_VALUE means no practical cap until setLimit is called.
		limit = Integer.MAX_VALUE;
		values = new Stack<Integer>();
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xFF000000);
		// Indexed by digit minus one: key 2 (count 1) gets "ABC" and key 1 gets the empty label;
		// the 0 key gets no letters.
		String[] letters = new String[]{"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
		int count = 0;
		// count runs from 0 to 8 across the three rows, labelling the keys 1 to 9 in reading
		// order.
		for(int i = 0; i < 3; i++){
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.addView(layout, rowParams);
			for(int j = 0; j < 3; j++){
				StandardKeyView key = new StandardKeyView(context);
				key.setNumber(count + 1);
				key.setLetters(letters[count]);
				key.setOnClickListener(numberClick);
				LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
				// Only the middle column gets 1-pixel side margins, which show the black
				// background as lines between the columns.
				if(j == 1){
					keyParams.setMargins(1, 0, 1, 0);
				}
				layout.addView(key, keyParams);
				count++;
			}
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(layout, layoutParams);
		// Left blank here; getActionButton lets the caller add content and a listener to it.
		actionButton = new BaseKeyView(context);
		LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		layout.addView(actionButton, actionParams);
		StandardKeyView zeroKey = new StandardKeyView(context);
		zeroKey.setOnClickListener(numberClick);
		zeroKey.setNumber(0);
		LinearLayout.LayoutParams zeroParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		zeroParams.setMargins(1, 0, 1, 0);
		layout.addView(zeroKey, zeroParams);
		BaseKeyView back = new BaseKeyView(context);
		back.setOnClickListener(backClick);
		// Uses the bold digit style for the X label, centred in its key.
		TextView backText = new NumberKeyTextView(context);
		backText.setText("X");
		RelativeLayout.LayoutParams backTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		back.addView(backText, backTextParams);
    	LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		layout.addView(back, backParams);
	}
	
	public RelativeLayout getActionButton(){
		return actionButton;
	}
	
	public void setLimit(int l){
		limit = l;
	}
	
	public String getValue(){
		// Joins the stack from bottom to top, so pressing 4, 0, 7 gives "407"; an empty stack
		// gives "".
		return TextUtils.join("", values);
	}
	
	private View.OnClickListener numberClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only StandardKeyView keys carry a number tag, so the check guards the cast.
			if(view instanceof StandardKeyView){
				int value = (Integer) view.getTag();
				appendNumber(value);
			}
		}
	};
	
	private OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v instanceof BaseKeyView){
				goBack();
			}
		}
	};
	
	private void appendNumber(int num){
		// At the limit the digit is dropped but the listener is still told; with limit 4 and
		// "1234" entered, pressing 5 reports ("5", "1234").
		if(values.size() < limit){
			values.push(num);
		}
		if(listener != null){
			listener.onKeyPress(Integer.toString(num), getValue());
		}
	}
	
	private void goBack(){
		try {
			// Popping an empty stack throws, and the catch lets X on an empty keypad still notify
			// the listener with "".
			values.pop();
		} catch (Exception e){}
		if(listener != null){
			// A null character tells the listener that this press was the X key, not a digit.
			listener.onKeyPress(null, getValue());
		}
	}
	
	public void setKeyListener(KeyListener l){
		listener = l;
	}
	
}

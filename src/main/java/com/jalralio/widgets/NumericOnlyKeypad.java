/*
 * Builds a phone-style numeric keypad in code: three rows of digit keys 1 to 9, then a bottom row
 * with a back key, 0 and an empty action key. Each digit key carries its number as a view tag. The
 * shared click listener reads that tag and pushes the digit onto a stack, and the back key pops
 * the last digit. After every press the KeyListener gets the pressed digit, or null for back, and
 * the whole value joined from the stack. Keys swap their background on touch down and restore it
 * on release or cancel.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

public class NumericOnlyKeypad extends LinearLayout {
	
	/**
	 * Shared caption style for keys: white, centred sans-serif text with a one-pixel black shadow
	 * offset up and to the left.
	 */
	private static class BaseKeyTextView extends TextView {
		
		public BaseKeyTextView(Context context){
			super(context);
			setTypeface(Typeface.SANS_SERIF);
			setTextColor(Color.WHITE);
			setShadowLayer(1, -1, -1, Color.BLACK);
			setGravity(Gravity.CENTER);
		}	
		
	}

	/**
	 * Digit caption style, bold and at size 24 in the default scaled-pixel unit of
	 * TextView.setTextSize.
	 */
	private static class NumberKeyTextView extends BaseKeyTextView {
		
		public NumberKeyTextView(Context context){
			super(context);
			setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
			setTextSize(24);
		}
		
	}
	
	/**
	 * A key that shows one digit, kept both as visible text and as the view tag that numberClick
	 * reads.
	 */
	private static class StandardKeyView extends KeyView {
		
		private NumberKeyTextView numberView;
		
		public StandardKeyView(Context context) {
			super(context);
			numberView = new NumberKeyTextView(context);
			numberView.setId(1);
			numberView.setGravity(Gravity.BOTTOM);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lp.topMargin = 12;
			addView(numberView,lp);
		}
		
		/**
		 * Must be called before the key can be clicked, because numberClick unboxes the tag.
		 * Example: setNumber(7) stores Integer 7 and shows "7".
		 */
		public void setNumber(int number){
			setTag(Integer.valueOf(number));
			numberView.setText(Integer.toString(number));
		}
		
	}
	
	/**
	 * Base for touch-highlighting keys: it shows upDrawable normally and downDrawable while
	 * pressed. It is public so callers can style the action and back keys returned by the keypad
	 * getters.
	 */
	public static class KeyView extends RelativeLayout {
		
		private static final int[] GRADIENT_COLORS = {
			0xFF666666,
			0xFF404040
		};
		
		private static final int[] HIGHLIGHT_COLORS = {
			0xFF4D65B9,
			0xFF213FA9
		};
		
		/**
		 * Unless the setters replace them, every KeyView uses these same two drawable instances.
		 */
		@SuppressWarnings("deprecation")
		private static final GradientDrawable BACKGROUND = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,GRADIENT_COLORS);

		@SuppressWarnings("deprecation")
		private static final GradientDrawable HIGHLIGHT = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,HIGHLIGHT_COLORS);
		
		private Drawable upDrawable = null;
		private Drawable downDrawable = null;
		
		public KeyView(Context context) {
			
			super(context);
			
			upDrawable = BACKGROUND;
			downDrawable = HIGHLIGHT;
			
			setPadding(0, 0, 0, 12);
			setBackgroundDrawable(upDrawable);
			
			// One-pixel grey line spanning the width. No RelativeLayout rule is added, so it sits
			// at the top edge.
			View l = new View(context);
			l.setBackgroundColor(0xff8d8d8d);
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
			addView(l,bottomParams);
			
		}
		
		public void setUpDrawable(Drawable drawable){
			upDrawable = drawable;
			setBackgroundDrawable(upDrawable);
		}
		
		/**
		 * Takes effect at the next touch down; nothing is redrawn now.
		 */
		public void setDownDrawable(Drawable drawable){
			downDrawable = drawable;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent e){
			
			// Masking drops the pointer index bits, so the switch compares only the action code.
			final int action = e.getAction() & MotionEvent.ACTION_MASK;
			
			switch(action){
				
				case MotionEvent.ACTION_DOWN:
					setBackgroundDrawable(downDrawable);
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					setBackgroundDrawable(upDrawable);
					break;
					
			}
			
			// Passing the event on keeps the standard click handling, which fires the
			// OnClickListener on release.
			return super.onTouchEvent(e);
		}
		
	}
	
	public interface KeyListener {
		public void onKeyPress(CharSequence value, CharSequence currentValue);
	}
	
	private KeyListener listener = null;
	
	/**
	 * Maximum digit count. The default puts no practical cap on input, and a value of 0 or less
	 * blocks every digit.
	 */
	private int limit = Integer.MAX_VALUE;
	
	/**
	 * Entered digits in order with the last on top. getValue joins them and the back key pops the
	 * top.
	 */
	private Stack<Integer> values = new Stack<Integer>();
	
	private KeyView actionButton;
	private KeyView backButton;
	
	private OnClickListener numberClick = new OnClickListener() {
		@Override
		public void onClick(View v){
			if(v instanceof StandardKeyView){
				int number = (Integer) v.getTag();
				appendNumber(number);
			}
		}
	};
	
	private OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v){
			if(v instanceof KeyView){
				goBack();
			}
		}
	};
	
	
	public NumericOnlyKeypad(Context context) {
		
		super(context);
			
		setOrientation(VERTICAL);
		setBackgroundColor(Color.BLACK);
		int j = 0;
		// j counts keys across all rows, so the nine keys read 1 to 9, left to right and top to
		// bottom.
		for(int i = 0; i < 3; i++){
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			addView(row,rlp);
			
			for(int k = 0; k < 3; k++){
				StandardKeyView keyView = new StandardKeyView(context);
				keyView.setNumber(j + 1);
				keyView.setOnClickListener(numberClick);
				LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
				// Only the middle key gets 1-pixel side margins, which lets the black background
				// show as divider lines between columns.
				if(k == 1){
					klp.setMargins(1, 0, 1, 0);
				}
				row.addView(keyView,klp);
				j++;
			}
		}
		
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		addView(row,rlp);
		
		backButton = new KeyView(context);
		backButton.setOnClickListener(backClick);
		TextView backTextView = new NumberKeyTextView(context);
		backTextView.setText("X");
		RelativeLayout.LayoutParams bvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bvlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		backButton.addView(backTextView,bvlp);
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		row.addView(backButton,blp);
		
		StandardKeyView keyView = new StandardKeyView(context);
		keyView.setOnClickListener(numberClick);
		keyView.setNumber(0);
		LinearLayout.LayoutParams klp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		klp.setMargins(1, 0, 1, 0);
		row.addView(keyView,klp);
		
		// Left without a caption or click listener. Callers fill it in and wire it through
		// getActionButton.
		actionButton = new KeyView(context);
		LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		row.addView(actionButton,alp);

	}
	
	public RelativeLayout getActionButton(){
		return actionButton;
	}
	
	public RelativeLayout getBackButton(){
		return backButton;
	}
	
	/**
	 * Only checked on later appends. Lowering it does not trim digits already entered.
	 */
	public void setLimit(int l){
		limit = l;
	}
	
	/**
	 * Example: digits pushed as 1, 0, 5 give "105", and an empty stack gives an empty string.
	 */
	public String getValue(){
		return TextUtils.join("", values);
	}
	
	private void appendNumber(int num){
		
		// At the limit the digit is dropped, but the listener is still told of the press. Example:
		// with limit 4 and value "1234", pressing 5 yields onKeyPress("5", "1234").
		if(values.size() < limit){
			values.push(num);
		}
		
		if(listener != null){
			listener.onKeyPress(Integer.toString(num),getValue());
		}
		
	}
	
	private void goBack(){
		
		// Popping an empty stack throws. The catch turns back on empty input into a no-op that
		// still notifies the listener with a null key.
		try {
			values.pop();
		} catch (Exception e) {
		}
		
		if(listener != null){
			listener.onKeyPress(null,getValue());
		}
		
	}
	
	public void setKeyListener(KeyListener l){
		listener = l;
	}
	
}

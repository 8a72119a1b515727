/*
 * Scrollable vertical list: a ScrollView holding one BorderedList, to which item adds and clearing
 * are passed on.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollingList extends ScrollView {

	private BorderedList list;
	
	public ScrollingList(Context context){
		
		super(context);
		// Turns off the fade drawn at the top and bottom edges while scrolling.
		setVerticalFadingEdgeEnabled(false);
		list = new BorderedList(context);
		addView(list,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
	}
	
	public LinearLayout getList(){
		return list;
	}
	
	/**
	 * Removes every child, headers included.
	 */
	public void clear(){
		list.removeAllViews();
	}
	
	public void addItem(View v){
		list.addItem(v);
	}
	
	public void addItem(View v, int index){
		list.addItem(v,index);
	}
	
	/**
	 * Headers are inserted at index 0 directly, skipping BorderedList.addItem, so each new header
	 * goes above the earlier ones.
	 */
	public void addHeader(View v){
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		list.addView(v,0,lp);
	}
		
}

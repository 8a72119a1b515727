/*
 * A vertical list whose rows each get a 1px bottom margin. The light gray background shows through
 * each gap as a divider line between rows.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class BorderedList extends LinearLayout {

	private LinearLayout.LayoutParams margin;
	private int rowBackgroundColor = Color.WHITE;
	
	public BorderedList( Context context ){
		super( context );
		// #dddddd
		int backgroundColor = ( 0xffdddddd );
		setBackgroundColor( backgroundColor );
	    setOrientation( LinearLayout.VERTICAL );        
        // This one LayoutParams object is shared by every row added.
        margin = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );         
        margin.setMargins( 0, 0, 0, 1 );
	}
	
	/**
	 * This only stores the color; neither addItem overload applies it to the rows.
	 */
	public void setRowBackgroundColor( int color ){
		rowBackgroundColor = color;
	}
	
	public int getRowBackgroundColor(){
		return rowBackgroundColor;
	}
	
	public void addItem( View view ){
		addView( view, margin );
	}
	
	public void addItem( View view, int index ){
		
		addView( view, index, margin );
	}
}

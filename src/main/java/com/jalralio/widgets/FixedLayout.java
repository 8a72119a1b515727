/*
 * Positions children absolutely. onMeasure measures every child against the layout's own specs,
 * and onLayout puts each visible child's top-left at its LayoutParams x and y, counted from this
 * layout's own top-left, at its measured size. The overridden params hooks make every child carry
 * these LayoutParams, so the cast in onLayout holds.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays each child out at the x and y of its LayoutParams, at its measured size.
 */
public class FixedLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int x, y;

		public LayoutParams(int width, int height, int x, int y){
			super(width, height);
			this.x = x;
			this.y = y;
		}

	}

	public FixedLayout(Context context){
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The layout's own size ignores its children: an exact spec gives that size, and otherwise
		// it takes the suggested minimum, capped by any at-most limit.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		for(int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);
			if(child.getVisibility() != GONE){
				LayoutParams lp = (LayoutParams)child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p){
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams(){
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p){
		// Params of another type keep their width and height but are placed at 0,0.
		return new LayoutParams(p.width, p.height, 0, 0);
	}

}

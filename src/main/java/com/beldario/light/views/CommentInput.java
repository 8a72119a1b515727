/*
 * A comment box that stacks an edit field over a counter of characters remaining. A TextWatcher
 * recomputes the counter after every edit as limit minus the current length.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommentInput extends LinearLayout {

	private EditText editText;
	private TextView characterCount;
	/**
	 * Only the counter reads this value. The edit field's length filter is fixed at 140 on its
	 * own.
	 */
	private int limit = 140;
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			// With 25 characters typed and limit 140, the counter shows "115". The counter stays
			// blank until the first edit, because only this watcher writes it.
			int diff = limit - editText.length();
			String text = Integer.toString(diff);
			characterCount.setText(text);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}		
	};
	
	public CommentInput(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundDrawable(new WhiteRoundRect());
		
		InputFilter[] maxCharFilter = { new InputFilter.LengthFilter(140) };
		editText = new EditText(context);
		editText.setFilters(maxCharFilter);
		editText.setGravity(Gravity.LEFT | Gravity.TOP);
		editText.setPadding(10, 10, 10, 10);
		editText.setLines(4);
		editText.setHint("Enter your comment");
		editText.setHintTextColor(Color.GRAY);
		editText.setBackgroundDrawable(null);
		editText.addTextChangedListener(watcher);
		
		addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		characterCount = new TextView(context);
		characterCount.setPadding(10, 10, 40, 10);
		characterCount.setGravity(Gravity.RIGHT);
		addView(characterCount, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
	}
	
	
	public String getComment() {
		return editText.getText().toString();
	}
	
	/**
	 * Takes effect at the next text change; the counter already shown is not recomputed.
	 */
	public void setLimit(int newLimit) {
		limit = newLimit;
	}
	
}

/*
 * A bar on a noise texture tiled in both directions, with a faint "Top" label placed left of an
 * up-arrow icon at the right edge. The getters expose the icon and the label so callers can attach
 * click handling or restyle them.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.light.R;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.StatefulImageView;

public class JumpToTopView extends RelativeLayout {

	private StatefulImageView icon;
	private TextView label;

	public JumpToTopView(Context context) {
		
		super(context);
		
		setPadding(10, 10, 10, 10);
		
		BitmapDrawable tiled = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg_noise_tile));
		tiled.setTileModeY(Shader.TileMode.REPEAT);
		tiled.setTileModeX(Shader.TileMode.REPEAT);
		setBackgroundDrawable(tiled);
				
		label = new TextView(context);
		label.setTextSize(14.0f);
		// The alpha byte 88 makes the white label semi-transparent against the texture.
		label.setTextColor(0x88ffffff);
		label.setTypeface(FontProvider.getInstance(context).getFont("sans-regular"));
		label.setText("Top");
		
		icon = new StatefulImageView(context);
		// The id must be set before labelLayout is built, because the LEFT_OF rule reads
		// icon.getId() at that moment.
		icon.setId(1);
		icon.setStateResIds(R.drawable.arrow_up, R.drawable.arrow_up_tap);
		
		LayoutParams labelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label is added before the icon but can still refer to it, because RelativeLayout
		// resolves id rules when it lays out its children.
		labelLayout.addRule(RelativeLayout.LEFT_OF, icon.getId());
		labelLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		labelLayout.rightMargin = 10;
		addView(label, labelLayout);
		
		LayoutParams iconLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(icon, iconLayout);
		
	}

	public StatefulImageView getIcon() {
		return icon;
	}


	public TextView getLabel() {
		return label;
	}
	
}

/*
 * Base class for installation content modules. A static table maps each JSON "type" string to a
 * subclass, and getModule creates that subclass by reflection and has it populate itself from the
 * same JSON. Modules are Serializable, so they can be handed to a ModuleFragment as bytes.
 * getFragment supplies the fragment that displays a module. ActionWidget is a reusable
 * right-aligned panel with a title, a caption and a tappable icon.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralio.utils.DensityManager;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.FontProvider;
import com.jalralio.widgets.StatefulImageView;
import com.jalralio.widgets.UUID;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InstallationModule implements Serializable {
	protected static final long serialVersionUID = 1L;
	/**
	 * Keys are the accepted "type" values. Any other value makes getModule return null.
	 */
	private static HashMap<String, Class<?>> classMap = new HashMap<String, Class<?>>();
	private Integer id = null;
	private static final int BASE_ID = 100000;
	public Integer installationID = null;
	
	static {
		classMap.put("text", TextModule.class);
		classMap.put("image", ImageModule.class);
		classMap.put("hunt", HuntModule.class);
		classMap.put("audio", AudioModule.class);
		classMap.put("video", VideoModule.class);
		classMap.put("stats", StatsModule.class);
		classMap.put("slideshow", SlideshowModule.class);
		classMap.put("titled_text", TitledTextModule.class);
		classMap.put("contribute_comment", ContributeCommentModule.class);
		classMap.put("contribute_photo", ContributePhotoModule.class);
	}
	
	/**
	 * Returns null when "type" is missing, unmapped, or its class cannot be created. newInstance
	 * needs an accessible no-argument constructor in each mapped class.
	 */
	public static InstallationModule getModule(JSONObject data) {
		try {
			String type = data.getString("type");
			Class<?> moduleClass = classMap.get(type);
			if(moduleClass != null) {
				try {
					InstallationModule module = (InstallationModule)moduleClass.newInstance();
					module.populate(data);
					return module;
				} catch (IllegalAccessException e) {
					Log.d(InstallationModule.class.getSimpleName(), e.toString());
				} catch (InstantiationException e) {
					Log.d(InstallationModule.class.getSimpleName(), e.toString());
				}
			}
		} catch (JSONException e) {
			Log.d(InstallationModule.class.getSimpleName(), e.toString());
		}
		return null;
	}
	
	public abstract void populate(JSONObject data);
	
	/**
	 * Fetched once from UUID with BASE_ID and then cached, so repeated calls return the same
	 * value. The cached id is also serialized with the module.
	 */
	public int getId() {
		if(id == null) {
			id = UUID.getInstance().getId(BASE_ID);
		}
		return id;
	}
	
	/**
	 * Default for modules without a display: returns null unless a subclass overrides it.
	 */
	public Fragment getFragment() {
		return null;
	}
	
	public static class ActionWidget extends RelativeLayout {
		
		private RelativeLayout textViews;
		private TextView headerView, detailView;
		private StatefulImageView buttonView;
		
		public ActionWidget(Context context) {
			super(context);
			
			FontProvider fp = FontProvider.getInstance(context);
			DensityManager.getInstance(context);
			
			textViews = new RelativeLayout(context);
			// The BELOW rules further down refer to textViews and headerView by these ids.
			textViews.setId(1);
			textViews.setPadding(10, 10, 20, 30);
			
			RelativeLayout.LayoutParams labelsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			labelsLayout.addRule(ALIGN_PARENT_RIGHT);
			addView(textViews, labelsLayout);
	      
			headerView = new TextView(context);
			headerView.setGravity(Gravity.RIGHT);
			headerView.setTextColor(Color.BLACK);
			headerView.setTypeface(fp.getFont("serif-regular"));
			headerView.setTextSize(26);       
			headerView.setId(2);
			
			RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textViews.addView(headerView, headerLayout);
			
			detailView = new TextView(context);
			detailView.setGravity(Gravity.RIGHT);
			detailView.setTextColor(Color.BLACK);
			detailView.setTypeface(fp.getFont("sans-regular"));
			detailView.setTextSize(12);
			
			RelativeLayout.LayoutParams detailLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			detailLayout.addRule(RelativeLayout.BELOW, headerView.getId());
			textViews.addView(detailView, detailLayout);
			
			buttonView = new StatefulImageView(context);
			
			RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonLayout.rightMargin = 20;
			// The negative top margin pulls the button 25 px up, so it overlaps the bottom of the
			// text panel it is placed below.
			buttonLayout.topMargin = -25;
			buttonLayout.addRule(BELOW, textViews.getId());
			buttonLayout.addRule(ALIGN_PARENT_RIGHT);
			addView(buttonView, buttonLayout);
		}
		
		public void setTitle(CharSequence text) {
			headerView.setText(text);
		}
		
		public void setCaption(CharSequence text) {
			detailView.setText(text);
		}
			
		
		public void setColor(int color) {
			textViews.setBackgroundColor(color);
			// Alpha 0xF0 is 240 of 255, leaving the panel slightly see-through. It is set after
			// the color so that it applies to the new background.
			textViews.getBackground().setAlpha(0xF0);
		}
		
		public void setIconStates(int upState, int downState) {
			buttonView.setUpImageResId(upState);
			buttonView.setDownImageResId(downState);
		}
		
		public void setAction(View.OnClickListener listener) {
			buttonView.setOnClickListener(listener);
		}
		
		
		public LayoutParams generateStandardLayout() {
			// Width is the DisplayManager value for 0.5, aligned right. Height follows the
			// widget's content.
			int width = DisplayManager.getInstance(getContext()).getWidth(0.5);
		    LayoutParams layout = new LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    return layout;
		}
	}
}

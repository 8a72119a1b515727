/*
 * A camera bar that swaps between two overlapping groups of buttons: a shoot button before a photo
 * is taken, and retake, a preview label and use after. Each click handler first switches which
 * group is visible and only then notifies the optional ControlsListener, so the listener always
 * sees the controls already in their new state. showPreAction and showPostAction are the only code
 * that changes visibility, and each one hides one group while showing the other.
 */
package com.beldario.light.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.light.R;
import com.jalralio.widgets.StatefulImageView;

public class CameraControls extends RelativeLayout {
	
	/**
	 * Callbacks for the three buttons. onRequestPhoto fires after the review group is shown.
	 * onRequestRetake and onRequestSubmit fire after the shoot group is restored.
	 */
	public interface ControlsListener {
		public void onRequestPhoto();
		public void onRequestRetake();
		public void onRequestSubmit();
	}
	
	/**
	 * Stays null until setOnActionListener is called; the buttons still switch groups without a
	 * listener, they just notify no one.
	 */
	private ControlsListener listener = null;
	
	private RelativeLayout preActionGroup;
	private RelativeLayout postActionGroup;
	
	/**
	 * Switches to the review group before calling the listener, so a listener that reads or
	 * changes the controls sees them in the post-photo state.
	 */
	private OnClickListener takePhotoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPostAction();
			if(listener != null) {
				listener.onRequestPhoto();
			}			
		}
	};
	
	private OnClickListener retakePhotoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPreAction();
			if(listener != null) {
				listener.onRequestRetake();
			}
		}
	};
	
	/**
	 * Submitting also returns to the shoot group, so the bar is ready for the next photo without a
	 * separate reset call.
	 */
	private OnClickListener submitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPreAction();
			if(listener != null) {
				listener.onRequestSubmit();
			}
		}
	};
	
	public CameraControls(Context context) {
		
		super(context);
		
		// sets 10px padding on all sides
		setPadding(10, 10, 10, 10);
		// set the background to the tiled camera background thing
		BitmapDrawable tiled = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.camera_bg));
		// Only vertical repeat is set on the tiled drawable; no horizontal tile mode is given.
		tiled.setTileModeY(Shader.TileMode.REPEAT);
		setBackgroundDrawable(tiled);
		
		preActionGroup = new RelativeLayout(context);
		// Both groups are added to this layout with the same parameters and occupy the same spot.
		// Only the visibility toggles keep them from drawing over each other.
		RelativeLayout.LayoutParams preActionLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(preActionGroup, preActionLayout);
		
		StatefulImageView shootButton = new StatefulImageView(context);
		shootButton.setStateResIds(R.drawable.camera_shoot, R.drawable.camera_shoot_tap);
		shootButton.setOnClickListener(takePhotoListener);
		RelativeLayout.LayoutParams shootButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		shootButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		preActionGroup.addView(shootButton, shootButtonLayout);
		
		postActionGroup = new RelativeLayout(context);
		RelativeLayout.LayoutParams postActionLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(postActionGroup, postActionLayout);
		
		StatefulImageView retakeButton = new StatefulImageView(context);
		retakeButton.setStateResIds(R.drawable.camera_retake, R.drawable.camera_retake_tap);
		retakeButton.setOnClickListener(retakePhotoListener);
		RelativeLayout.LayoutParams retakeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		retakeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Inside the review group, retake sits at the bottom, the label in the centre and use at
		// the top, so the three stack vertically within the full-height group.
		retakeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		postActionGroup.addView(retakeButton, retakeLayout);
		
		ImageView previewLabel = new ImageView(context);
		previewLabel.setImageResource(R.drawable.camera_label);
		RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		postActionGroup.addView(previewLabel, labelLayout);
			
		StatefulImageView submitButton = new StatefulImageView(context);
		submitButton.setStateResIds(R.drawable.camera_use, R.drawable.camera_use_tap);
		submitButton.setOnClickListener(submitListener);
		RelativeLayout.LayoutParams submitLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		submitLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		submitLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		postActionGroup.addView(submitButton, submitLayout);
		
		// Starts in the shoot state. Without this call both groups would be visible at once.
		showPreAction();
		
	}
	
	public void setOnActionListener(ControlsListener controlsListener) {
		listener = controlsListener;
	}
	
	public void showPreAction() {
		preActionGroup.setVisibility(VISIBLE);
		postActionGroup.setVisibility(GONE);
	}
	
	/**
	 * Public so a caller can force the review state without a click; it does not call the
	 * listener.
	 */
	public void showPostAction() {
		preActionGroup.setVisibility(GONE);
		postActionGroup.setVisibility(VISIBLE);
	}

}

/*
 * Shows a "Say" action widget that opens the comment form, beside a text area that cycles through
 * community comments for this installation. showComment asks the shared ContributionsData for the
 * next comment. The first one appears at once; later ones fade out, change text when the fade
 * ends, then fade back in. Each text update queues a handler message INTERVAL milliseconds ahead,
 * and the handler calls showComment again, which forms the loop. A null comment ends the loop,
 * onPause cancels it and onResume restarts it.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.light.ContributeCommentActivity;
import com.beldario.light.R;
import com.beldario.light.data.ContributionsData;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.FontProvider;
import com.jalralio.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributeCommentModuleFragment extends ModuleFragment {

	private LinearLayout textViews;
	
	private TextView commentView;
	private TextView contributorView;

	/**
	 * Set by showComment and read later by showUpdatedText, which can run after the fade-out ends.
	 */
	private JSONObject contribution = null;
	
	private ContributionsData contributionsData = ContributionsData.getInstance();
	
	/**
	 * Any message starts the next comment; only code 0 is sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showComment();
		}
	};
	
	// show new comment every few seconds
	private static final int INTERVAL = 8000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Context context = getActivity();

		// root view
		RelativeLayout root = new RelativeLayout(context);

		InstallationModule.ActionWidget widget = new InstallationModule.ActionWidget(context);
		widget.setId(1);
		widget.setTitle("Say");
		widget.setCaption("Share your thoughts with our community");
		widget.setColor(installation.lightColor);
		widget.setIconStates(R.drawable.button_say_normal, R.drawable.button_say_tapped);
		widget.setAction(contributeComment);
		root.addView(widget, widget.generateStandardLayout());
		
		int commentHeight = DisplayManager.getInstance(context).getWidth(0.5);

		textViews = new LinearLayout(context);
		textViews.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, commentHeight);
		// Placed left of the action widget, which is why the widget needs id 1.
		rp.addRule(RelativeLayout.LEFT_OF, widget.getId());
		rp.setMargins(10, 20, 10, 0);
		root.addView(textViews, rp);

		FontProvider fp = FontProvider.getInstance(context);

		commentView = new TextView(context);
		commentView.setPadding(0, 0, 0, 10);
		commentView.setTextSize(18f);
		// Alpha 0x88, which is 136 of 255, makes the white text about half transparent.
		commentView.setTextColor(0x88ffffff);
		commentView.setTypeface(fp.getFont("serif-regular"));
		textViews.addView(commentView);

		contributorView = new TextView(context);
		contributorView.setTextSize(14f);
		contributorView.setLineSpacing(0, 1.3f);
		contributorView.setTextColor(0x88ffffff);
		contributorView.setTypeface(fp.getFont("sans-regular"));
		textViews.addView(contributorView);

		// Clears any pending tick before showing the first comment, so only one cycle is queued.
		if(handler.hasMessages(0))
			handler.removeMessages(0);
		showComment();

		return root;
	}
	
	/**
	 * Only the first comment this instance shows skips the fade-out; every later one is animated.
	 */
	private boolean firstCommentView = true;
	
	private void showComment() {
		contribution = contributionsData.getNextCommentContribution(installation.installationID);
		if(contribution != null) {
			if(firstCommentView == true) {
				showUpdatedText();
				firstCommentView = false;
			} else {
				AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setDuration(500);
				fadeOut.setFillAfter(true);
				fadeOut.setAnimationListener(fadeOutListener);
				textViews.startAnimation(fadeOut);
			}
		}
	}
	
	private AnimationListener fadeOutListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			showUpdatedText();
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(500);
			fadeIn.setFillAfter(true);
			textViews.startAnimation(fadeIn);
		}
	};
	
	private void showUpdatedText() {
		try {
			// A missing content key skips both the size and the text update, so the previous
			// comment's text stays on screen.
			String content = contribution.getString("content");
			// Size drops one step per 10 characters: 40 characters give 22 and 100 give 16. It
			// stops at 12, the size of the comment form's 140-character limit.
			int size = (int) Math.max(12, 26 - (((double) content.length()) / 10));
			commentView.setTextSize(size);
			commentView.setText(StringUtils.enclose(content, "\""));
		} catch (JSONException e1) {
		}
		// A missing contributor_name leaves the attribution line empty.
		StringBuilder attribution = new StringBuilder();
		try {
			String contributorName = contribution.getString("contributor_name");
			attribution.append(contributorName);
		} catch (JSONException e) {
		}
		contributorView.setText(attribution.toString());
		
		// Scheduling happens after the text changes, so for faded comments the 8000 ms interval
		// counts from the end of the fade-out.
		if(handler.hasMessages(0))
			handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, INTERVAL);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// stop cycling comments
		if(handler.hasMessages(0))
			handler.removeMessages(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(handler.hasMessages(0))
			handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, INTERVAL);
	}
	
	/**
	 * The widget's tap opens ContributeCommentActivity from the hosting activity.
	 */
	private OnClickListener contributeComment = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getActivity();
			Intent i = new Intent(context, ContributeCommentActivity.class);
			context.startActivity(i);
		}
	};

}

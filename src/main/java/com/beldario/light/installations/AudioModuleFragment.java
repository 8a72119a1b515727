/*
 * Shows an installation image with a tinted overlay, a caption and a play button that plays an
 * audio asset with a remaining-time label. Tapping play first sends a synchronous local broadcast
 * that makes every instance stop its audio. It then opens the asset and prepares a MediaPlayer in
 * the background behind a spinner. Playing, paused and resumed states are tracked by swapping the
 * button's click listener among three listeners. Completion, a stop broadcast and onPause all tear
 * the player down through stopAudio. A Handler ticks once a second to refresh the time while a
 * player exists.
 */
package com.beldario.light.installations;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.beldario.light.R;
import com.jalralio.utils.BitmapProvider;
import com.jalralio.utils.DensityManager;
import com.jalralio.utils.DisplayManager;
import com.jalralio.utils.Encoder;
import com.jalralio.utils.FontProvider;
import com.jalralio.utils.GoogleAnalyticsSessionManager;
import com.jalralio.widgets.ExtendedImageView;
import com.jalralio.widgets.StatefulImageView;

import java.io.IOException;

public class AudioModuleFragment extends ModuleFragment {
	
	private RelativeLayout actionWidget;
	private RelativeLayout textViews;
	private RelativeLayout buttonContainer;
	private StatefulImageView buttonView;
	private TextView timeView;
	private TextView headerView;
	private TextView detailView;
	
	/**
	 * Created on each play tap and set back to null only by destroyMediaPlayer; while it is
	 * non-null, showTime keeps rescheduling itself.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Built on the first play tap and reused on later taps; it is hidden once playback starts or
	 * on an error, and dismissed in onPause.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Action of the local broadcast that each instance listens for and that each play tap sends.
	 */
	private static final String AUDIO_REQUESTED = "audioRequested";
	
	/**
	 * The play tap sends its broadcast before creating the new player, so this receiver also
	 * clears the sending instance's own previous player, not just those of other pages.
	 */
	private BroadcastReceiver audioRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopAudio();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(audioRequestReceiver, new IntentFilter(AUDIO_REQUESTED));
		
		// Paired with the decrement in onDestroy, so the session count follows this fragment's
		// lifetime.
		GoogleAnalyticsSessionManager.getInstance(getActivity().getApplication()).incrementActivityCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Context context = getActivity();

		// root view
		RelativeLayout root = new RelativeLayout(context);

		// image
		BitmapProvider bitmapProvider = BitmapProvider.getInstance(context);
		// Image names are looked up under the installations/ prefix, the same folder the play
		// listener opens the audio from.
		Bitmap bitmap = bitmapProvider.getBitmap("installations/" + ((AudioModule) module).image_url);
		ExtendedImageView imageView = new ExtendedImageView(context);
		imageView.setFillBehavior(1);
		imageView.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams iap = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		root.addView(imageView, iap);

		FontProvider fp = FontProvider.getInstance(context);
		
		actionWidget = new RelativeLayout(context);
		// The action panel is half the display width and is pinned to the right edge, over the
		// image.
		RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(DisplayManager.getInstance(context).getWidth(0.5), LayoutParams.WRAP_CONTENT);
		alp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(actionWidget, alp);

		// color overlay
		textViews = new RelativeLayout(context);
		// Id 1 is the anchor for the BELOW rule that places buttonContainer under this overlay.
		textViews.setId(1);
		textViews.setPadding(10, 10, 20, 30);
		textViews.setBackgroundColor(installation.lightColor);
		// Alpha 240 out of 255 leaves the tint nearly opaque.
		textViews.getBackground().setAlpha(240);
		RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionWidget.addView(textViews, cp);

		// header text
		headerView = new TextView(context);
		headerView.setGravity(Gravity.RIGHT);
		headerView.setTextColor(Color.BLACK);
		headerView.setTypeface(fp.getFont("serif-regular"));
		headerView.setTextSize(26f);
		headerView.setLineSpacing(-7, 1);
		headerView.setText("Listen");
		// Id 2 is the anchor for the detail text's BELOW rule.
		headerView.setId(2);
		RelativeLayout.LayoutParams hlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViews.addView(headerView, hlp);

		detailView = new TextView(context);
		detailView.setGravity(Gravity.RIGHT);
		detailView.setTextColor(Color.BLACK);
		detailView.setTypeface(fp.getFont("sans-regular"));
		detailView.setTextSize(12f);
		detailView.setText(((AudioModule) module).caption);
		RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dlp.addRule(RelativeLayout.BELOW, headerView.getId());
		textViews.addView(detailView, dlp);
		
		buttonContainer = new RelativeLayout(context);
		buttonContainer.setOnClickListener(playAudioListener);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.rightMargin = 20;
		// The negative top margin pulls the button 25 pixels up, so it overlaps the lower edge of
		// the overlay.
		tlp.topMargin = -25;
		tlp.addRule(RelativeLayout.BELOW, textViews.getId());
		tlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionWidget.addView(buttonContainer, tlp);
		
		buttonView = new StatefulImageView(context);
		// Normal and tapped drawables for the play look; showPlayingState swaps in the pause pair
		// and showPausedState restores these.
		buttonView.setStateResIds(R.drawable.button_video_normal, R.drawable.button_video_tapped);
		buttonContainer.addView(buttonView);
		
		timeView = new TextView(context);
		timeView.setTextSize(11f);
		timeView.setTextColor(Color.WHITE);
		timeView.setTypeface(fp.getFont("sans-regular"));
		timeView.setShadowLayer(3, 0, 2, Color.BLACK);
		timeView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams ltv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ltv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label sits 50 dp down inside the button container, below the button image.
		ltv.topMargin = DensityManager.getInstance(context).DIPToPixels(50);
		buttonContainer.addView(timeView, ltv);
		
		return root;
		
	}
	/**
	 * Every message runs showTime whatever its content. Only code 0 is ever sent, so the
	 * hasMessages(0) and removeMessages(0) checks elsewhere cancel any pending tick.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showTime();
		}
	};
	
	/**
	 * Drops any queued tick first, so at most one stays pending. For example, a duration of 185000
	 * ms and a position of 20000 ms give 165.0 s, which is floor 2 minutes and 45 seconds, shown
	 * as 2:45. Before playback starts the label is hidden. The method reschedules itself while a
	 * player exists, so the loop ends only when messages are removed or the field is nulled.
	 */
	private void showTime() {
		if(timeHandler.hasMessages(0))
			timeHandler.removeMessages(0);
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			double time = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000.0;
			double minutes = Math.floor(time / 60);
			double seconds = time % 60;
			String currentTime = String.format("%d:%02d", (int) minutes, (int) seconds);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(currentTime);
		} else {
			timeView.setVisibility(View.GONE);
			timeView.setText("");
		}
		if(mediaPlayer != null)
			timeHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Resets the button, then stops the player (only if it is playing), resets and releases it and
	 * drops the reference. The last step clears any queued tick so none is left waiting after
	 * teardown.
	 */
	private void destroyMediaPlayer() {
		showPausedState();
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(timeHandler.hasMessages(0))
			timeHandler.removeMessages(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(audioRequestReceiver);
		stopAudio();
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers again to match the unregister in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(audioRequestReceiver, new IntentFilter(AUDIO_REQUESTED));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Flushes the queued analytics events before this fragment's count is removed.
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}
	
	private void showPausedState() {
		buttonView.setStateResIds(R.drawable.button_video_normal, R.drawable.button_video_tapped);
		buttonView.setIsDown(false);
		timeView.setVisibility(View.GONE);
	}
	
	private void showPlayingState() {
		buttonView.setStateResIds(R.drawable.button_audio_paused, R.drawable.button_audio_paused_tap);
		buttonView.setIsDown(false);
		timeView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the play listener before releasing, so the next tap loads a fresh player instead of
	 * calling resume on a released one.
	 */
	private void stopAudio() {
		buttonContainer.setOnClickListener(playAudioListener);
		destroyMediaPlayer();
		
	}

	private OnClickListener playAudioListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// stop all currently playing audio on any fragment page
			Context context = getActivity();
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
			Intent stopAudio = new Intent(AUDIO_REQUESTED);
			// Because the send is synchronous, every registered receiver, this one included, has
			// already torn down its player before this method creates a new one.
			broadcastManager.sendBroadcastSync(stopAudio);
			
			// load spinner
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Loading...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			progressDialog.show();
			
			// start loading audio...
			buttonContainer.setOnClickListener(pauseAudio);
			
			// The button switches to the pause look and the pause listener before the file has
			// even been opened.
			showPlayingState();
			
			String audioUrl = ((AudioModule) module).audio_url;
			
			try {
				// If the asset can't be opened, the IOException is only logged and no player is
				// created, since the broadcast above has already nulled the field.
				AssetFileDescriptor afd = getActivity().getAssets().openFd("installations/" + audioUrl);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnCompletionListener(completeListener);
				mediaPlayer.setOnErrorListener(errorListener);
				try {
					// The offset and length select this asset's bytes within the descriptor, which
					// can span a larger packed file.
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// Preparation runs in the background; preparedListener starts playback and
					// errorListener handles a failure.
					mediaPlayer.prepareAsync();
				} catch(IllegalArgumentException e) {
					Log.d(AudioModuleFragment.class.getSimpleName(), e.toString());
				} catch(IllegalStateException e) {
					Log.d(AudioModuleFragment.class.getSimpleName(), e.toString());
				} catch(IOException e) {
					Log.d(AudioModuleFragment.class.getSimpleName(), e.toString());
				} 
				// the player keeps its own copy of the descriptor
				afd.close();
			} catch(IOException e) {
				Log.d(AudioModuleFragment.class.getSimpleName(), e.toString());
			}
			
			// log analytics
			GoogleAnalyticsTracker.getInstance().trackPageView("/android/audio/" + Encoder.encodeURIComponent(audioUrl));
		}
	};

	/**
	 * Cancels the tick so the time label stops updating. It then switches to resumeAudio even when
	 * the player is not yet playing, for example while it is still preparing.
	 */
	private OnClickListener pauseAudio = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(timeHandler.hasMessages(0))
				timeHandler.removeMessages(0);
			showPausedState();
			buttonContainer.setOnClickListener(resumeAudio);
			if(mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
	};
	
	/**
	 * An immediate message restarts the once-a-second loop, because showTime reschedules itself
	 * from then on.
	 */
	private OnClickListener resumeAudio = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(timeHandler.hasMessages(0))
				timeHandler.removeMessages(0);
			showPlayingState();
			buttonContainer.setOnClickListener(pauseAudio);
			if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			timeHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Starts playback and the tick once preparation finishes, using the field rather than the mp
	 * argument.
	 */
	private OnPreparedListener preparedListener = new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(timeHandler.hasMessages(0))
				timeHandler.removeMessages(0);
			if(mediaPlayer != null) {
				mediaPlayer.start();
				timeHandler.sendEmptyMessage(0);
			}
			progressDialog.hide();
		}
	};
	
	/**
	 * Releases the player and puts the play listener back, so the button starts from scratch after
	 * a track ends.
	 */
	private OnCompletionListener completeListener = new OnCompletionListener() {
	
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAudio();
		}
	};
	
	/**
	 * Returning false marks the error as unhandled, so MediaPlayer then calls the completion
	 * listener, whose stopAudio releases the player and resets the button.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if(mediaPlayer != null) {
				Toast.makeText(getActivity(), "Sorry, we can't find that audio file:", Toast.LENGTH_LONG).show();
				progressDialog.hide();
			}
			if(timeHandler.hasMessages(0))
				timeHandler.removeMessages(0);
			return false;
		}
	};
}

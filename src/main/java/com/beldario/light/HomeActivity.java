/*
 * Shows the start screen: two stacked full-height images with the top one fading in and out, a
 * logo at top left, and a loading view at the bottom that is swapped for the menu once Startup
 * reports completion. The Handler drives the fade loop. Each FRAME_IN or FRAME_OUT message starts
 * a 3000 ms fade of animationLayer, and that fade's end listener queues the opposite message after
 * a 2000 ms pause, so one full in-and-out cycle takes 10000 ms. onResume starts the loop, onPause
 * clears pending messages, and the end of the loading fade-out restarts it.
 */
package com.beldario.light;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.beldario.light.data.Startup;
import com.beldario.light.views.HomeLoadingView;
import com.beldario.light.views.HomeMenuView;
import com.jalralio.gps.GPSActivity;
import com.jalralio.utils.DataCache;
import com.jalralio.utils.FileManager;
import com.jalralio.utils.FontProvider;
import com.jalralio.utils.ImageCache;
import com.jalralio.widgets.DelayedTask;

public class HomeActivity extends FragmentActivity{
	private static final int FRAME_FADE_DURATION = 3000;
	private static final int FRAME_PAUSE_DURATION = 2000;
	/**
	 * Message codes for the handler: FRAME_OUT fades the top layer to transparent, revealing frame
	 * 1, and FRAME_IN fades it back to opaque.
	 */
	private static final int FRAME_IN = 1;
	private static final int FRAME_OUT = 2;
	private RelativeLayout container;
	private ImageView animationLayer;
	private HomeLoadingView loading;
	private HomeMenuView menu;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		Context context = getApplicationContext();
		// The shared helpers are set up with the application context before any view is built. The
		// font keys registered below are the names other screens look up, such as "sans-regular"
		// in InstallationDetailActivity.
		FileManager.getInstance( context );
		FontProvider fontProvider = FontProvider.getInstance( context );
		fontProvider.registerFont( "sans-regular", "fonts/univers.ttf" );
		fontProvider.registerFont( "sans-bold", "fonts/univers-bold.ttf" );
		fontProvider.registerFont( "serif-regular", "fonts/paradox.ttf" );
		ImageCache.initialize( context );
		
		DataCache dataCache = DataCache.getInstance( context );
		// one day, in milliseconds
		dataCache.setExpirationLength( 86400000L );
		
		container = new RelativeLayout( this );
		setContentView( container );
		
		// A RelativeLayout draws its children in the order they are added, so frame 1 sits at the
		// back, frame 2 over it, then the logo, the loading view and the menu on top.
		ImageView background = new ImageView( this );
		background.setImageResource( R.drawable.home_animation_frame_1 );
		background.setScaleType( ScaleType.CENTER_CROP );
		LayoutParams backgroundLayout = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT );
		container.addView( background, backgroundLayout );
		
		// Only this layer is animated. As its alpha goes from 1 to 0 the frame 1 image underneath
		// shows through, which gives a cross-fade between the two frames.
		animationLayer = new ImageView( this );
		animationLayer.setImageResource( R.drawable.home_animation_frame_2 );
		animationLayer.setScaleType( ScaleType.CENTER_CROP );
		LayoutParams animationLayerLayout = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT );
		container.addView( animationLayer, animationLayerLayout );
		
		ImageView rosette = new ImageView( this );
		rosette.setImageResource( R.drawable.logo_rosette );
		rosette.setAdjustViewBounds( true );
		LayoutParams rosetteLayout = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		rosetteLayout.setMargins( 10, 10, 0, 0 );
		container.addView( rosette, rosetteLayout );
		
		loading = new HomeLoadingView( this );
		LayoutParams loadingLayout = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		loadingLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		container.addView( loading, loadingLayout );
		
		// The menu takes the same bottom position as the loading view and stays GONE until the
		// completion listener reveals it.
		menu = new HomeMenuView( this );
		menu.setVisibility( View.GONE );
		LayoutParams menuLayout = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		menuLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		container.addView( menu, menuLayout );
		
		// Added with no container view, so the fragment has no UI here and is found by the tag
		// "gps". A recreated screen has it restored already.
		if( savedInstanceState == null ){
			GPSActivity gps = new GPSActivity();
			getSupportFragmentManager().beginTransaction().add( gps, "gps" ).commit();
		}

		// The completion listener is registered before load() is called; it holds the only code
		// here that makes the menu visible.
		Startup startup = Startup.getInstance( this );
		startup.setOnCompleteListener( onCompleteListener );
		startup.load();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Only pending messages are cleared; a fade that is already running is not cancelled here.
		if ( handler.hasMessages( FRAME_IN ) ){
			handler.removeMessages( FRAME_IN );
		}
		if ( handler.hasMessages( FRAME_OUT ) ){
			handler.removeMessages( FRAME_OUT );
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if ( handler.hasMessages( FRAME_IN ) ){
			handler.removeMessages( FRAME_IN );
		}
		if ( handler.hasMessages( FRAME_OUT ) ){
			handler.removeMessages( FRAME_OUT );
		}
		// Clearing first keeps at most one frame message queued, so resuming twice cannot start
		// two overlapping loops.
		handler.sendEmptyMessageDelayed( FRAME_OUT, FRAME_PAUSE_DURATION);		
	}

	
	// listen to handler events to synchronize animations 
	private Handler handler = new Handler(){
		// Each case starts a fresh 3000 ms alpha animation on the top layer. fillAfter keeps the
		// final alpha (0 or 1) after it ends, so the layer stays hidden or shown through the 2000
		// ms pause.
		public void handleMessage( Message message ) {
			switch ( message.what ){
				case FRAME_IN:
					AlphaAnimation frameInAnimation = new AlphaAnimation( 0f, 1f );
					frameInAnimation.setDuration( FRAME_FADE_DURATION );
					frameInAnimation.setFillAfter( true );
					frameInAnimation.setAnimationListener( frameInListener );
					animationLayer.startAnimation( frameInAnimation );
					break;
				case FRAME_OUT:	
					AlphaAnimation frameOutAnimation = new AlphaAnimation( 1f, 0f );
					frameOutAnimation.setDuration( FRAME_FADE_DURATION );
					frameOutAnimation.setFillAfter( true );
					frameOutAnimation.setAnimationListener( frameOutListener );
					animationLayer.startAnimation( frameOutAnimation );						
					break;
			}
		}
	};
	
	// listen for all items being loaded
	private Startup.CompleteListener onCompleteListener = new Startup.CompleteListener(){
		// Once Startup reports completion, the reveal is handed to DelayedTask with 3000. The
		// loading view then fades out over 500 ms while the menu slides and fades in over 1000 ms.
		public void onComplete(){
			new DelayedTask( new Runnable(){ 
				public void run(){
					menu.setVisibility( View.VISIBLE );
					AlphaAnimation fadeOutLoading = new AlphaAnimation( 1f, 0f );
					fadeOutLoading.setDuration( 500 );
					fadeOutLoading.setFillAfter( true );
					fadeOutLoading.setAnimationListener( menuFadeOutListener );
					loading.startAnimation( fadeOutLoading );
					
					// Each coordinate is relative to the menu's own size: it starts one full menu
					// height below its place (Y from 1 to 0) and ends at its laid-out position.
					TranslateAnimation slideIn = new TranslateAnimation( 
							TranslateAnimation.RELATIVE_TO_SELF,
							0f, 
							TranslateAnimation.RELATIVE_TO_SELF,
							0f, 
							TranslateAnimation.RELATIVE_TO_SELF,
							1f, 
							TranslateAnimation.RELATIVE_TO_SELF,  
							0f
					);
					slideIn.setInterpolator( new DecelerateInterpolator() );
					slideIn.setDuration( 1000 );
					slideIn.setFillAfter( true );
					AlphaAnimation fadeIn = new AlphaAnimation( 0f, 1f );
					fadeIn.setDuration( 1000 );
					fadeIn.setFillAfter( true );
					// false means the set does not share one interpolator, so the slide keeps its
					// decelerate curve while the fade uses the default one.
					AnimationSet set = new AnimationSet( false );
					set.addAnimation( slideIn );
					set.addAnimation( fadeIn );
					menu.startAnimation( set );
				}
			}, 3000 );
		}
	};

	// listen for loading view fade out completion
	private AnimationListener menuFadeOutListener = new AnimationListener(){
		public void onAnimationStart( Animation animation ){}	
		public void onAnimationRepeat( Animation animation ){}
		// When the loading view has faded, the frame loop restarts from a 2000 ms pause, replacing
		// any message already queued by onResume.
		public void onAnimationEnd( Animation animation ){
			if ( handler.hasMessages( FRAME_IN ) ){
				handler.removeMessages( FRAME_IN );
			}
			if ( handler.hasMessages( FRAME_OUT ) ){
				handler.removeMessages( FRAME_OUT );
			}
			handler.sendEmptyMessageDelayed( FRAME_OUT, FRAME_PAUSE_DURATION);
			// The removal is posted rather than done inside the animation callback, and the
			// indexOfChild check means a second call finds nothing to remove.
			container.post( new Runnable(){
				public void run(){
					if ( container.indexOfChild( loading ) > -1 ){
						container.removeView( loading );
					}			
				}
			});
		}
	};
	
	private AnimationListener frameOutListener = new AnimationListener(){
		public void onAnimationStart( Animation animation ){}	
		public void onAnimationRepeat( Animation animation ){}
		// After fading out, the top layer stays transparent for 2000 ms, then FRAME_IN brings it
		// back.
		public void onAnimationEnd( Animation animation ){
			if ( handler.hasMessages( FRAME_IN ) ){
				handler.removeMessages( FRAME_IN );
			}
			if ( handler.hasMessages( FRAME_OUT ) ){
				handler.removeMessages( FRAME_OUT );
			}
			handler.sendEmptyMessageDelayed( FRAME_IN, FRAME_PAUSE_DURATION);
		}		
	};

	private AnimationListener frameInListener = new AnimationListener(){
		public void onAnimationStart( Animation animation ){}	
		public void onAnimationRepeat( Animation animation ){}		
		// After fading in, the top layer stays opaque for 2000 ms, then FRAME_OUT starts the next
		// cycle.
		public void onAnimationEnd( Animation animation ){
			if ( handler.hasMessages( FRAME_IN ) ){
				handler.removeMessages( FRAME_IN );
			}
			if ( handler.hasMessages( FRAME_OUT ) ){
				handler.removeMessages( FRAME_OUT );
			}
			handler.sendEmptyMessageDelayed( FRAME_OUT, FRAME_PAUSE_DURATION );
		}	
	};
}

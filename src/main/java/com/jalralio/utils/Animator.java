/*
 * Moves a value from start to end on the main looper, recomputing it from the elapsed time every
 * 16 ms through the step runnable until the duration is over. start cancels any run in progress,
 * calls onAnimationStart and runs the first step at once on the calling thread. Every step reads
 * the values, duration, easing and listener afresh, so changes made during a run apply from the
 * next frame.
 */
package com.jalralio.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Tweens a value from start to end over a duration, reporting each step on the UI thread.
 */
public class Animator {

	public interface AnimationListener {
		public void onAnimationStart();
		public void onAnimationProgress(double percent, double value);
		public void onAnimationComplete();
	}

	/**
	 * Delay in ms between steps, roughly 60 frames a second.
	 */
	private static final int FRAME = 16;
	private double start, end;
	private int duration = 0;
	// 0 linear, 1 ease in, 2 ease out, 3 ease in and out
	private int easing = 0;
	private long startTime;
	private boolean complete = true;
	private AnimationListener listener = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setValues(double start, double end){
		this.start = start;
		this.end = end;
	}

	public void setDuration(int duration){
		this.duration = duration;
	}

	public void setEasing(int easing){
		this.easing = easing;
	}

	public void setAnimationListener(AnimationListener listener){
		this.listener = listener;
	}

	public boolean isComplete(){
		return complete;
	}

	public void start(){
		// Drops a step still queued from an earlier run, so two loops never run at once.
		handler.removeCallbacks(step);
		complete = false;
		startTime = SystemClock.uptimeMillis();
		if(listener != null){
			listener.onAnimationStart();
		}
		step.run();
	}

	/**
	 * Stops where the value is; the complete callback is not called.
	 */
	public void stop(){
		handler.removeCallbacks(step);
		complete = true;
	}

	private double ease(double t){
		switch(easing){
			case 1:
				return t * t;
			case 2:
				return t * (2 - t);
			case 3:
				// Quadratic on each half; both halves meet at t = 0.5 with value 0.5.
				return t < 0.5 ? 2 * t * t : -1 + (4 - 2 * t) * t;
			default:
				return t;
		}
	}

	private Runnable step = new Runnable(){
		public void run(){
			long elapsed = SystemClock.uptimeMillis() - startTime;
			// A zero or negative duration jumps straight to 1.0: one progress call, then
			// completion.
			double percent = duration > 0 ? Math.min(1.0, elapsed / (double)duration) : 1.0;
			double value = start + (end - start) * ease(percent);
			if(listener != null){
				listener.onAnimationProgress(percent, value);
			}
			if(percent < 1.0){
				handler.postDelayed(step, FRAME);
			} else {
				complete = true;
				if(listener != null){
					listener.onAnimationComplete();
				}
			}
		}
	};

}

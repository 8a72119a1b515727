/*
 * SurfaceView that starts a camera's preview as soon as both a camera and a surface exist,
 * whichever arrives second, and stops it when the surface goes away. hasSurface carries the
 * surface state from the SurfaceHolder callbacks to setCamera. Opening and releasing the camera is
 * left to the caller.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's live preview on its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera = null;
	private boolean hasSurface = false;

	public CameraPreview(Context context){
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * The preview starts once the surface exists; null stops the one shown.
	 */
	public void setCamera(Camera camera){
		if(this.camera != null){
			// The old preview stops before the swap, whether the new camera is null or not.
			this.camera.stopPreview();
		}
		this.camera = camera;
		if(hasSurface){
			startPreview();
		}
	}

	private void startPreview(){
		if(camera == null){
			return;
		}
		try {
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch(IOException e){
			// If the surface cannot be attached, the error is logged and the preview stays off.
			Log.d(CameraPreview.class.getSimpleName(), e.toString());
		}
	}

	public void surfaceCreated(SurfaceHolder holder){
		hasSurface = true;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	public void surfaceDestroyed(SurfaceHolder holder){
		hasSurface = false;
		if(camera != null){
			camera.stopPreview();
		}
	}

}

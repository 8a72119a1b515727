/*
 * A pannable, zoomable map on top of TouchLayout, which supplies scale, minScale, baseWidth,
 * baseHeight, scrolling and the scroller. Callers add zoom levels largest first, then call
 * initialize; it sizes everything to the largest level and stacks the downsample, tile, marker and
 * callout layers. On each scale change, ZoomManager picks the nearest level and the downsample
 * reloads if that level changed. Markers and callouts are then re-placed from their stored
 * unscaled points, and the tile layer redraws. Ready listeners wait for the first layout that has
 * a real size.
 */
package com.jalralio.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.jalralio.geom.Coordinate;
import com.jalralio.geom.Geolocator;
import com.jalralio.geom.Point;
import com.jalralio.widgets.FixedLayout;
import com.jalralio.widgets.TouchLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A tiled map that pans and zooms. Points given to it are pixels of its largest zoom level; the
 * map shows them at the current scale. Under the tiles of the level nearest that scale lies the
 * level's downsample, so the map never shows blank while tiles load.
 */
public class MapView extends TouchLayout {

	/**
	 * Side in pixels of one tile image at its own level; tileSize converts it to screen pixels.
	 */
	public static final int TILE_SIZE = 512;

	private ZoomManager zoomManager = new ZoomManager();
	/**
	 * Stays null unless registerGeolocator runs before initialize. The Coordinate overloads of
	 * addMarker, slideToAndCenter and centerTo dereference it.
	 */
	private Geolocator geolocator = null;
	private Downsample downsample;
	private TileLayer tileLayer;
	private CalloutLayer markerLayer, calloutLayer;
	// each marker's and callout's point at the largest level
	private HashMap<View, Point> positions = new HashMap<View, Point>();
	/**
	 * Queued until the first sized layout; after that, addOnReadyListener posts new runnables
	 * directly.
	 */
	private ArrayList<Runnable> readyListeners = new ArrayList<Runnable>();
	private boolean ready = false;
	private boolean scaleToFit = false;

	public MapView(Context context){
		super(context);
	}

	public void registerGeolocator(Geolocator geolocator){
		this.geolocator = geolocator;
	}

	/**
	 * Largest first; %col% and %row% in the pattern stand for a tile's indices.
	 */
	public void addZoomLevel(int width, int height, String tilePattern, String downsample){
		zoomManager.addZoomLevel(width, height, tilePattern, downsample);
	}

	/**
	 * After every zoom level is added.
	 */
	public void initialize(){
		// Must follow every addZoomLevel call. minScale is the smallest level's width over the
		// largest's, e.g. 1024 / 4096 = 0.25.
		Context context = getContext();
		ZoomManager.ZoomLevel largest = zoomManager.getLargest();
		baseWidth = largest.getMapWidth();
		baseHeight = largest.getMapHeight();
		minScale = zoomManager.getSmallest().getMapWidth() / (float)baseWidth;
		if(geolocator != null){
			geolocator.setSize(baseWidth, baseHeight);
		}
		// Children draw in the order they are added, so the downsample lies under the tiles and
		// callouts lie above markers.
		downsample = new Downsample(context);
		downsample.registerZoomManager(zoomManager);
		addView(downsample);
		tileLayer = new TileLayer(context);
		addView(tileLayer);
		markerLayer = new CalloutLayer(context);
		addView(markerLayer);
		calloutLayer = new CalloutLayer(context);
		calloutLayer.registerGeolocator(geolocator);
		addView(calloutLayer);
		// Selects the level for the starting scale before the first load, so the downsample loaded
		// is the matching one.
		zoomManager.setScale(scale);
		downsample.load();
	}

	/**
	 * With true the whole map fits the view, and it opens so.
	 */
	public void setScaleToFit(boolean scaleToFit){
		this.scaleToFit = scaleToFit;
	}

	/**
	 * The scale of the largest level.
	 */
	public void setZoom(float zoom){
		setScale(zoom);
	}

	/**
	 * Runs once the map is laid out.
	 */
	public void addOnReadyListener(Runnable runnable){
		// Once ready, post runs the runnable on a later turn of the message loop, not inline.
		if(ready){
			post(runnable);
		} else {
			readyListeners.add(runnable);
		}
	}

	public void addMarker(View view, Coordinate coordinate){
		addMarker(view, geolocator.getPoint(coordinate));
	}

	/**
	 * The marker's bottom centre sits on the point.
	 */
	public void addMarker(View view, Point point){
		// The layout params first carry the unscaled point. place records it and then overwrites
		// it with the scaled position.
		markerLayer.addView(view, new FixedLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point.x, point.y));
		place(view);
	}

	public void removeMarker(View view){
		markerLayer.removeView(view);
		positions.remove(view);
	}

	/**
	 * One callout at a time: it replaces the one shown.
	 */
	public void addCallout(View view, Coordinate coordinate){
		// Forgets the stored positions of the callouts shown now, so updatePositions stops moving
		// them.
		clearCallouts();
		// place ignores null, so a null return from the layer is not tracked.
		place(calloutLayer.addCallout(view, coordinate));
	}

	public void addCallout(View view, Point point){
		clearCallouts();
		place(calloutLayer.addCallout(view, point));
	}

	private void clearCallouts(){
		for(int i = 0; i < calloutLayer.getChildCount(); i++){
			positions.remove(calloutLayer.getChildAt(i));
		}
	}

	/**
	 * Keeps the point the view was added at (largest level) and scales it to the current zoom.
	 */
	private void place(View view){
		if(view != null){
			FixedLayout.LayoutParams lp = (FixedLayout.LayoutParams)view.getLayoutParams();
			// Reads the point before any scaling, so place must run exactly once, right after the
			// add. A later call would store an already scaled point.
			positions.put(view, new Point(lp.x, lp.y));
			updatePositions();
		}
	}

	private void updatePositions(){
		for(HashMap.Entry<View, Point> entry : positions.entrySet()){
			FixedLayout.LayoutParams lp = (FixedLayout.LayoutParams)entry.getKey().getLayoutParams();
			// Example: point (2000, 1000) at scale 0.25 lands at (500, 250), truncated toward
			// zero.
			lp.x = (int)(entry.getValue().x * scale);
			lp.y = (int)(entry.getValue().y * scale);
		}
		markerLayer.requestLayout();
		calloutLayer.requestLayout();
	}

	public void slideToAndCenter(Coordinate coordinate){
		slideToAndCenter(geolocator.getPoint(coordinate));
	}

	public void slideToAndCenter(Point point){
		slideTo((int)(point.x * scale), (int)(point.y * scale));
	}

	public void centerTo(Coordinate coordinate){
		centerTo(geolocator.getPoint(coordinate));
	}

	public void centerTo(Point point){
		// Stops any fling or slide in progress so it cannot move the view after the jump.
		scroller.forceFinished(true);
		// Subtracting half the view size puts the point at the centre. Example: point (2000, 1000)
		// at scale 0.5 in an 800x600 view scrolls to (600, 200).
		scrollTo((int)(point.x * scale) - getWidth() / 2, (int)(point.y * scale) - getHeight() / 2);
	}

	@Override
	protected void onScaleUpdated(){
		// setScale returns true only when the nearest level changed, so the downsample reloads
		// only then.
		if(zoomManager.setScale(scale)){
			downsample.load();
		}
		updatePositions();
		requestLayout();
		tileLayer.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The view takes whatever size its parent offers. Children are measured at exactly the
		// scaled map size, whether larger or smaller than the view.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec((int)(baseWidth * scale), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec((int)(baseHeight * scale), MeasureSpec.EXACTLY);
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).layout(0, 0, (int)(baseWidth * scale), (int)(baseHeight * scale));
		}
		// Waits for both sides to be nonzero, because fitting and the listeners need the real view
		// size.
		if(!ready && r - l > 0 && b - t > 0){
			ready = true;
			if(scaleToFit){
				// The smaller ratio makes the whole map visible. For example, a 1080x1920 view
				// over a 4096x2048 map gives min(0.264, 0.9375) = 0.264. This also becomes
				// minScale, so the user cannot zoom out further.
				minScale = Math.min((r - l) / (float)baseWidth, (b - t) / (float)baseHeight);
				setScale(minScale);
			}
			// Applies the current scroll again now that the view size is known.
			scrollTo(getScrollX(), getScrollY());
			for(Runnable runnable : readyListeners){
				post(runnable);
			}
			readyListeners.clear();
		}
	}

	/**
	 * The asset paths of the current level's tiles that the view shows now.
	 */
	public ArrayList<String> getTilesInView(){
		ArrayList<String> paths = new ArrayList<String>();
		ZoomManager.ZoomLevel level = zoomManager.getZoomLevel();
		int[] range = tileRange(level);
		for(int row = range[1]; row <= range[3]; row++){
			for(int col = range[0]; col <= range[2]; col++){
				paths.add(level.getTile(col, row));
			}
		}
		return paths;
	}

	/**
	 * First column, first row, last column and last row of the level's tiles in view.
	 */
	private int[] tileRange(ZoomManager.ZoomLevel level){
		float size = tileSize(level);
		// Partial edge tiles count as whole ones, e.g. a 1300 px level with 512 px tiles has 3
		// columns.
		int cols = (int)Math.ceil(level.getMapWidth() / (float)TILE_SIZE);
		int rows = (int)Math.ceil(level.getMapHeight() / (float)TILE_SIZE);
		// Start indices are clamped at 0. End indices are capped at the tile count and then
		// reduced by one, so the inclusive range never passes the last tile.
		return new int[]{
			Math.max(0, (int)(getScrollX() / size)),
			Math.max(0, (int)(getScrollY() / size)),
			Math.min(cols, (int)Math.ceil((getScrollX() + getWidth()) / size)) - 1,
			Math.min(rows, (int)Math.ceil((getScrollY() + getHeight()) / size)) - 1
		};
	}

	/**
	 * A tile's side in pixels of the content at the current scale.
	 */
	private float tileSize(ZoomManager.ZoomLevel level){
		// A level's tiles cover its own width, so one tile spans TILE_SIZE * baseWidth /
		// levelWidth largest-level pixels, times scale. Example: a 2048 level over a 4096 base at
		// scale 0.5 gives 512.
		return TILE_SIZE * scale * baseWidth / level.getMapWidth();
	}

	/**
	 * Draws the tiles in view, read from assets; a tile that can't be read is skipped.
	 */
	private class TileLayer extends View {

		/**
		 * Tiles drawn in the last frame, keyed by asset path. Entries may be null for tiles that
		 * could not be read.
		 */
		private HashMap<String, Bitmap> tiles = new HashMap<String, Bitmap>();
		private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private Rect destination = new Rect();
		private BitmapFactory.Options options = new BitmapFactory.Options();

		public TileLayer(Context context){
			super(context);
			// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}

		@Override
		protected void onDraw(Canvas canvas){
			ZoomManager.ZoomLevel level = zoomManager.getZoomLevel();
			float size = tileSize(level);
			float factor = size / TILE_SIZE;
			int[] range = tileRange(level);
			HashMap<String, Bitmap> shown = new HashMap<String, Bitmap>();
			for(int row = range[1]; row <= range[3]; row++){
				for(int col = range[0]; col <= range[2]; col++){
					String path = level.getTile(col, row);
					// Checks containsKey rather than null, so a tile that failed once is not read
					// again while it stays in view.
					Bitmap bitmap = tiles.containsKey(path) ? tiles.get(path) : read(path);
					shown.put(path, bitmap);
					if(bitmap != null){
						int left = (int)(col * size);
						int top = (int)(row * size);
						// Edge tiles narrower than TILE_SIZE get a narrower rectangle. Rounding up
						// with ceil makes neighbours touch without gaps.
						destination.set(left, top, left + (int)Math.ceil(bitmap.getWidth() * factor), top + (int)Math.ceil(bitmap.getHeight() * factor));
						canvas.drawBitmap(bitmap, null, destination, paint);
					}
				}
			}
			// only the tiles in view stay in memory
			tiles = shown;
		}

		private Bitmap read(String path){
			try {
				InputStream in = getContext().getAssets().open(path);
				try {
					return BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
			} catch(Exception e){
				return null;
			}
		}

	}

}

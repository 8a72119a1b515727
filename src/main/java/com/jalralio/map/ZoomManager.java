/*
 * Holds the zoom levels in insertion order, index 0 being the largest, plus the index of the
 * current one. MapView adds levels first and then calls setScale whenever its scale changes.
 * getLargest, getSmallest and getZoomLevel throw on an empty list, so at least one level must be
 * added first.
 */
package com.jalralio.map;

import java.util.ArrayList;

/**
 * The zoom levels of a map, largest first, and the one in use.
 */
public class ZoomManager {

	public static class ZoomLevel {

		private int mapWidth, mapHeight;
		private String tilePattern, downsample;

		public ZoomLevel(int mapWidth, int mapHeight, String tilePattern, String downsample){
			this.mapWidth = mapWidth;
			this.mapHeight = mapHeight;
			this.tilePattern = tilePattern;
			this.downsample = downsample;
		}

		public int getMapWidth(){
			return mapWidth;
		}

		public int getMapHeight(){
			return mapHeight;
		}

		public String getDownsample(){
			return downsample;
		}

		/**
		 * The asset path of the tile in that column and row.
		 */
		public String getTile(int col, int row){
			// Example: the pattern "tiles/%col%_%row%.png" with column 2 and row 5 gives
			// "tiles/2_5.png".
			return tilePattern.replace("%col%", Integer.toString(col)).replace("%row%", Integer.toString(row));
		}

	}

	private ArrayList<ZoomLevel> levels = new ArrayList<ZoomLevel>();
	/**
	 * Starts at the largest level.
	 */
	private int current = 0;

	public void addZoomLevel(int mapWidth, int mapHeight, String tilePattern, String downsample){
		levels.add(new ZoomLevel(mapWidth, mapHeight, tilePattern, downsample));
	}

	public ZoomLevel getLargest(){
		return levels.get(0);
	}

	public ZoomLevel getSmallest(){
		return levels.get(levels.size() - 1);
	}

	public ZoomLevel getZoomLevel(){
		return levels.get(current);
	}

	/**
	 * Makes current the level whose size, as a scale of the largest, is nearest the given
	 * scale of the largest; true when that changed the current level.
	 */
	public boolean setScale(float scale){
		int nearest = 0;
		float largest = getLargest().getMapWidth();
		for(int i = 1; i < levels.size(); i++){
			// Compares widths only, each as a fraction of the largest. Levels 4096, 2048 and 1024
			// at scale 0.4 give distances 0.6, 0.1 and 0.15, so index 1 wins. Strict less-than
			// keeps the earlier, larger level on ties.
			float distance = Math.abs(levels.get(i).getMapWidth() / largest - scale);
			if(distance < Math.abs(levels.get(nearest).getMapWidth() / largest - scale)){
				nearest = i;
			}
		}
		boolean changed = nearest != current;
		current = nearest;
		return changed;
	}

}

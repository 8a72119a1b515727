/*
 * Process-wide counter that hands out increasing ints starting at 1. getId(from) takes the next id
 * plus from, so the third call with from 100 returns 103.
 */
package com.jalralio.widgets;

public class UUID {

	private int id;
	private static final UUID instance = new UUID();
	
	public static UUID getInstance(){
		return instance;
	}
	
	private UUID(){
		id = 1;
	}
	
	public int getId(){
		return id++;
	}
	
	public int getId(int from){
		return getId() + from;
	}
	
	public void reset(){
		id = 1;
	}
	
}

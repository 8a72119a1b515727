/*
 * Eager singleton over a HashMap from string keys to any object. A missing key reads as null, and
 * put replaces an earlier value.
 */
package com.jalralio.utils;

import java.util.HashMap;

/**
 * One process-wide map that screens use to hand values to each other.
 */
public class Registry {

	private static final Registry instance = new Registry();
	private HashMap<String, Object> values = new HashMap<String, Object>();

	public static Registry getInstance(){
		return instance;
	}

	private Registry(){
	}

	public Object get(String key){
		return values.get(key);
	}

	public void put(String key, Object value){
		values.put(key, value);
	}

	public void remove(String key){
		values.remove(key);
	}

}

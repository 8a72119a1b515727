/*
 * Converts objects to Java serialization bytes and back, and returns null instead of throwing when
 * either step fails.
 */
package com.jalralio.widgets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer {

	/**
	 * A non-serializable object makes writeObject throw NotSerializableException, which is an
	 * IOException, so the result is null.
	 */
	public static byte[] serialize(Object object){
		
		byte[] serializedObject = null; 
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(object);
			out.close();
			serializedObject = bos.toByteArray();
		} catch (IOException e) { 
			// do nothing
		}
		
		return serializedObject;
		
	}
	
	public static Object deserialize(byte[] data){
		
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ObjectInput in;
		Object object = null;
		
		try {
			in = new ObjectInputStream(bis);
			// Unknown classes and corrupt or truncated bytes both yield null, so a failure cannot
			// be told apart from a stored null object.
			object = in.readObject();
			in.close();
		} catch (ClassNotFoundException e) {
			object = null;
		} catch (IOException e) {
			object = null;
		}
		
		return object;
		
	}
	
}

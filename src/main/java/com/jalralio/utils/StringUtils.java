package com.jalralio.utils;

import java.util.ArrayList;

public class StringUtils {

	public static final String EMPTY_STRING = "";
	public static final String ELLIPS = "...";
	public static final String DOUBLE_QUOTE = "\"";

    /* 
     ---- TEXT VALIDATION
    */
    
    /*
      returns true iff the text passed is "empty"
      This test will return true iff all of the following apply:
      	a) text is not null
      	b) text.toString() is ""
    */
    public static boolean isEmpty( CharSequence text ){
    	// A null text is not counted as empty, so this returns false for null.
    	return ( text != null && text.toString().equals( EMPTY_STRING ) );	
    }
    
    /*
      runs a trim on the string passed before running isEmpty by the same name
    */
    public static boolean isEmptyTrimmed( String string ){
    	// A null string throws NullPointerException from trim().
    	return isEmpty( string.trim() );	
    }
    
	/*
	 * returns a String from the Object passed
	 * basically a wrapper for toString() that has no chance of
	 * throwing a NullPointerException if a null Object is passed
	 */
    public static String toString( Object object ){
    	// Concatenation turns null into the four-letter text "null", not "".
    	return EMPTY_STRING + object;
    }

	/*
	 * returns true iff every object passed is equal to every other, as strings
	 */
    public static boolean areEqual( CharSequence... args ){

    	// Zero or one argument yields true; a null argument throws.
    	for (int index = 0, count = args.length; index < count; index++) {
    		CharSequence arg = args[index];
			String a = arg.toString();
			for (int j = index + 1; j < count; j++) {
            	CharSequence cs = args[j];
				String b = cs.toString();
				if( !a.equals( b ) ){    	    			
	    			return false;
				}    			
			}
		}
        return true;
    }

    /*
      ellipsizes a string if it's length is greater than that passed as "size"
      ellipsis passed as an argument
    */
	public static String ellipsize( String buffer, int size, String ellips ){
		// Keeps the first size characters, so ("abcdef", 3) gives "abc...", six characters long; a
		// negative size throws.
		return ( buffer.length() > size )? buffer.substring( 0, size ) + ellips : buffer;
	}

	/*
	  ellipsizes the string passed at the size passed
	*/
	public static String ellipsize( String buffer, int size ){
		return ellipsize( buffer, size, ELLIPS );
	}

	/*
	 * returns an ArrayList of Integers gleaned from
	 * a string with comma separated values
	 */
	public static ArrayList<Integer> toIntegerList( String string ){
				
		// Segments that are not integers, including blanks, are dropped silently: "1, x,3" gives
		// [1, 3] and "" gives an empty list.
		String[] segments = string.split(",");		
    	ArrayList<Integer> numbers = new ArrayList<Integer>();
    	int i;
    	for( String segment : segments ){
    		String trimmed = segment.trim();
			try{
    			i = Integer.parseInt( trimmed );  
    			numbers.add( i );    		
    		}
			catch( NumberFormatException e ){				
				// not proper integer 
			}
    	}
    	return numbers;
	}
	
	/*
	 * repeats any given string any number of times
	 * joined by any string passed
	 * - useful for creating comma separated strings on the fly,
	 *   when items of similar length are required
	 */
	public static String repeat( String string, int count, String join ){		
		StringBuilder	builder = new StringBuilder();		
		// A count of zero or less gives ""; the join goes only between copies, so ("?", 3, ",")
		// gives "?,?,?".
		for( int index = 0; index < count; index++ ){
			builder.append( string );
			if( index < count - 1 ){
				builder.append( join );
			}
		}
		return builder.toString();
	}

	public static String repeat( String string, int count ){
		return repeat( string, count, EMPTY_STRING );
	}

	/*
	 * performs a case insensitive "contains" test
	 * on any two strings passed
	 */
	public static boolean containsNoCase( String haystack, String needle ){
		return haystack.toLowerCase().contains( needle.toLowerCase() );
	}

	/*
	 * Returns a string surrounded on both sides by
	 * any two given strings
	 */
	public static String enclose( String subject, String front, String back ){
		return front + subject + back;
	}

	/*
	 * Overload for enclosing a string in identical "caps"
	 */
	public static String enclose( String subject, String caps ){
		return caps + subject + caps;
	}
}

/*
 * Declares an empty public class Line with no fields or methods.
 */
package com.jalralio.widgets;

public class Line {

}

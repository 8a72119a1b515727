package com.jalralio.widgets;

/**
 * Declares an empty class that has no members.
 */
public class GoogleImageLoader {
}

/*
 * Declares an empty class that has no members.
 */
package com.jalralio.utils;

public class ResourceProvider {
}

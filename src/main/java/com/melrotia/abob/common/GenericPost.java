package com.melrotia.abob.common;

/**
 * Marker interface for post messages
 */
public interface GenericPost {
	/**
	 * Declares no members; implementing it only marks a type.
	 */
	;
}

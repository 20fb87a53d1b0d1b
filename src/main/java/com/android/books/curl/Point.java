/*
 * Holds one hotspot: its action id, its value text and its screen rectangle.
 */
package com.android.books.curl;

class Point {
	int id;
	String value;
	float x;
	float y;
	float right;
	float bottom;

}

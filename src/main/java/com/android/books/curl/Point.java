package com.android.books.curl;

class Point {
	int id;
	String bit;
	float x;
	float y;
	float regionWidth;
	float regionHeight;

}

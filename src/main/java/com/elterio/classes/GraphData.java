/*
 * Process-wide static holder for graph input: two reading series, date labels, a title and
 * padding. Values persist until some code overwrites them, since nothing here resets them.
 */
package com.elterio.classes;

import java.util.ArrayList;

public class GraphData {

	public static ArrayList<Double> reading1 = new ArrayList<Double>();
	public static ArrayList<Double> reading2 = new ArrayList<Double>();
	public static ArrayList<String> dates1 = new ArrayList<String>();
	public static String title = "untitled";
	public static float leftPadding = 0;
	public static float rightPadding = 0;
		
	public static int b1 = 0;
	
	public static int b2 = 0;
	
	public static int b3 = 0;
	
	public static int b4 = 0;
	
}

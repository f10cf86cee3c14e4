/*
 * Holds a single public static string field whose value is "up".
 */
package com.nhn.android.nstore.main;

public class AppstoreUpConst {

	public static String UP = "up";

}

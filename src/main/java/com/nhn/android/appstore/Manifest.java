/*
 * Holds the permission name string used for NNI push messages.
 */
package com.nhn.android.appstore;

/**
 * 		퍼미션 클래스
 */
public final class Manifest {
	public static final class permission {
		public static final String NNI_MESSAGE="com.nhn.android.appstore.permission.NNI_MESSAGE";
	}
}

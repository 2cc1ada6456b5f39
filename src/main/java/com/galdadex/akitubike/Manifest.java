/*
 * Holds the app's custom permission names as string constants, under a nested permission class.
 */
package com.galdadex.akitubike;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.galdadex.akitubike.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.galdadex.akitubike.permission.MAPS_RECEIVE";
	}
}

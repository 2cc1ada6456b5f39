package com.galdadex.akitubike;

public final class BuildConfig {
	
	public static final boolean DEBUG = false;
	
}

package com.fennovik.car;

public final class BuildConfig {
	public final static boolean DEBUG=true;
}

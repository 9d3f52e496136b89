package com.ixrevio.locationreminder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

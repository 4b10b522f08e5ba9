package com.dallevio.looxcieapp.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.actions.ipush2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.quabevik.apps.plusone.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

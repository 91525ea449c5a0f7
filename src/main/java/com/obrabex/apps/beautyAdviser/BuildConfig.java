package com.obrabex.apps.beautyAdviser;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

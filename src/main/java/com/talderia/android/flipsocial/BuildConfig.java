package com.talderia.android.flipsocial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.syvetra.drawcal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

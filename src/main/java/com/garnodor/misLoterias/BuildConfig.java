package com.garnodor.misLoterias;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

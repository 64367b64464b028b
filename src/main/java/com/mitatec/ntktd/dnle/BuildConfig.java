package com.mitatec.ntktd.dnle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

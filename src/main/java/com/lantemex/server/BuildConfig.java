package com.lantemex.server;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

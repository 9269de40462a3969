package com.alvenia.roottoolbox.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

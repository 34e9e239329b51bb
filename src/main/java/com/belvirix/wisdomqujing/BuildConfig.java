package com.belvirix.wisdomqujing;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

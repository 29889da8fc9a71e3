package com.leanbitlab.leantype;

/** Written by hand: the build fields the code reads. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "standard";
}

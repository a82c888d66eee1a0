package com.melvadex.musictj;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

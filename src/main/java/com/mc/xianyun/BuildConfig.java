package com.mc.xianyun;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

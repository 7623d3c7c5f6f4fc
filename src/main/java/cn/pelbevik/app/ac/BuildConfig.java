package cn.pelbevik.app.ac;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

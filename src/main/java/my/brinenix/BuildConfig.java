package my.brinenix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

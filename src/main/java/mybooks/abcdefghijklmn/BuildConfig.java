package mybooks.abcdefghijklmn;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

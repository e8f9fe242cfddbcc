package bkp.game3824;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

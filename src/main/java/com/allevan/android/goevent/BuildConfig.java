package com.allevan.android.goevent;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.coditramuntana.android.sonar";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 46;
	public static final String VERSION_NAME = "4.2.0";
	public static final int SERVER_MODE = 0;
	public static final boolean IS_DEBUG = false;
	public static final boolean IS_RELEASE = true;
	public static final String SPOTIFY_AUTH_REDIRECT_URI = "spotify-sonarbarcelona-2019://";
	public static final String[] LANGUAGE_CODE = new String[] {"en","ca","es"};
}

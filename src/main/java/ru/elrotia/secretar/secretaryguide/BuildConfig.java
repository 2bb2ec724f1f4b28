package ru.elrotia.secretar.secretaryguide;

public final class BuildConfig {

    public static final String APPLICATION_ID = "ru.elrotia.secretar.secretaryguide";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 12401;
    public static final String VERSION_NAME = "3.8.7";
}

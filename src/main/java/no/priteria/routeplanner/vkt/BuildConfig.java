package no.priteria.routeplanner.vkt;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "no.priteria.routeplanner.vkt";
    public final static String BUILD_TYPE = "release";
    public final static String VERSION_NAME = "2.7.4";
    public final static int VERSION_CODE = 274010;
}

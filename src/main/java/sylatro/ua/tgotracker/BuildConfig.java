package sylatro.ua.tgotracker;

public final class BuildConfig {
    public static final String APPLICATION_ID = "neurosys.tgotracker";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "live";
    public static final int VERSION_CODE = 607;
    public static final String VERSION_NAME = "6.0.7";
    public static final boolean DEBUG = false;
    public static final String SERVER_URL = "http://live.api.tracker-service.example/v2/Tracker/";
}

package app.state;

/**
 * Attribution state shared by the trackers for this run.
 */
public class AppState {
    public static boolean nonOrganic = false;
    public static boolean attributionReady = false;
    public static boolean noWithTheWindSent = false;
}

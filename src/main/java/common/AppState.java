package common;

/**
 * State of one car screen creation. NavigationSession creates a new one each time it creates its
 * first screen and publishes it as the global instance.
 */
public final class AppState {

    public static AppState instance;

    public static void setInstance(AppState appState) {
        instance = appState;
    }
}

// Stand-in for an outside library's start-up call; that library is not part of this project.
package startup;

import android.app.Application;

/** Starts the library for the application. */
public class ApplicationInitializer {
    /** The application the library was started for. */
    public static Application application;

    public static void initialize(Application app) {
        application = app;
    }
}

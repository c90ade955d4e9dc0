package unnamed;

import com.fenterex.h5.App;

public class StartupInitializer {

    /** Closes every activity on an uncaught error, then hands the error on to the handler that was there. */
    public static void init(App app) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            app.finishAll();
            if (previous != null)
                previous.uncaughtException(thread, error);
        });
    }
}

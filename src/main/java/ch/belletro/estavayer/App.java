package ch.belletro.estavayer;

import android.app.Application;
import android.content.Context;

/**
 * Application class. Gives the singletons a Context that lives as long as the process.
 */
public class App extends Application {

    /**
     * Null until onCreate below has run. ContentProviders are created before Application.onCreate,
     * so they cannot rely on getContext.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}

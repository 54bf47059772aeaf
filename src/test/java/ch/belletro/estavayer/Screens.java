package ch.belletro.estavayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Lets the main looper run while the app's background threads (downloads, data building) work.
 */
public class Wait {

    public static <T> T until(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextStartedActivity(final Activity activity) throws Exception {
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }
}

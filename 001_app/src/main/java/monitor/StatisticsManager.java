/*
 * Records app launches in the private "statistics" preferences by adding one to a "launches" count
 * and storing the time of the latest launch.
 */
package monitor;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the app's launches. */
public class StatisticsManager {
    private final SharedPreferences stats;

    private StatisticsManager(Context context) {
        stats = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new object, but all of them share the same preference file.
     */
    public static StatisticsManager getInstance(Context context) {
        return new StatisticsManager(context);
    }

    public void start() {
        // Reads the old count, defaulting to 0, and writes count plus one along with the current
        // time in milliseconds. apply saves asynchronously.
        stats.edit().putInt("launches", stats.getInt("launches", 0) + 1).putLong("last", System.currentTimeMillis()).apply();
    }
}

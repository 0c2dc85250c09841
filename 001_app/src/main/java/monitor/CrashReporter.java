/*
 * Logs any uncaught exception's stack trace to its own file under the app's files folder, then
 * passes the exception to whichever default handler was installed before. A single shared instance
 * is used. getInstance must run before init so the context is set when a crash arrives.
 */
package monitor;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/** Writes an uncaught exception to the app's files, then hands it on to the previous handler. */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter instance = new CrashReporter();
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashReporter getInstance(Context context) {
        // The application context is kept, not the caller's, and each call replaces it on the
        // shared instance.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void init() {
        // Without this guard a second init would record this handler as its own previous one, and
        // a crash would then recurse forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The millisecond timestamp gives each crash its own file name, for example
        // crash-1700000000000.log.
        try (PrintWriter out = new PrintWriter(new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log"))) {
            e.printStackTrace(out);
        } catch (IOException ignored) {
        }
        // This is null when no default handler existed before init.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}

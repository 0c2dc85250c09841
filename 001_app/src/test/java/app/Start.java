/*
 * Runs Launch through JUnitCore from a main method and prints each failure's stack trace. It exits
 * with 0 on success and 1 otherwise, so the calling shell or build step sees the outcome.
 */
package app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under its host (Robolectric) with the stand-in server: mvn -q test-compile exec:exec@run-app */
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

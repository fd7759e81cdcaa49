// The start command's entry point (the device's launcher here): runs AppLauncher under Robolectric and ends the JVM.
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (`mvn -q test-compile exec:java [-Dstart.loggedIn=true]`): runs {@link AppLauncher} under
 * Robolectric outside surefire, then ends the JVM. start.loggedIn starts with a fresh user logged in. (exec.args
 * would also reach the build's aapt step, so the options are system properties.)
 */
public class Launch {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        // Robolectric and the backend leave threads that exec:java would wait for forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

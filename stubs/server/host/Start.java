/*
 * The start command: brings up the stand-in back end and the app's launcher under Robolectric
 * (the host that runs the app on this machine), then reads one command a line from standard input
 * until its end. See README.md.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import backend.Backend;

public final class Start {

    private Start() {
    }

    public static void main(String[] args) {
        Backend.start();
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

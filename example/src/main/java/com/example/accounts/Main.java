package com.example.accounts;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * The start: runs ExampleActivity under Robolectric, the Android host here, with the command
 * given in the system property example.args, and prints what its screen shows.
 */
public class Main {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(ExampleRun.class, "run"));
        // On failure each stack trace goes to stderr and the process exits with status 1, so
        // callers can tell.
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
            System.exit(1);
        }
        System.exit(0);
    }
}

package com.example.accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opens ExampleActivity, runs the command of example.args on it and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args", "screen").trim().split("\\s+");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        switch (args[0]) {
            case "screen":
                break;
            default:
                activity.show("unknown command: " + args[0]);
        }
        System.out.println(activity.getScreen());
    }
}

package com.example.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The host app's one screen: it shows what the SDK calls gave back, a line each. */
public class ExampleActivity extends Activity {

    private TextView mScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView is the whole content, so everything show() adds lands in it.
        mScreen = new TextView(this);
        mScreen.setText("Account SDK example");
        setContentView(mScreen);
    }

    /** Adds a line to the screen. */
    public void show(String line) {
        // Each line starts with a newline, so the heading stays on the first line.
        mScreen.append("\n" + line);
    }

    public CharSequence getScreen() {
        return mScreen.getText();
    }
}

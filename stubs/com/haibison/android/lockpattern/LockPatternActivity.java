// Stand-in for the lock-pattern library's com.haibison.android.lockpattern.LockPatternActivity (not
// served here): a small pattern screen built in code. A pattern is drawn by tapping dots of a 3x3
// grid in order and then Done (at least 4 dots). ACTION_CREATE_PATTERN asks for it twice; when both
// match it is stored (if Settings.Security auto-save is on) and the screen ends with RESULT_OK and
// EXTRA_PATTERN. ACTION_COMPARE_PATTERN ends with RESULT_OK when the pattern equals EXTRA_PATTERN
// (or the stored one), else asks to try again. On success the EXTRA_PENDING_INTENT_OK PendingIntent,
// if given, is sent. "Forgot pattern?" starts the EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN intent and
// ends with RESULT_CANCELED.
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;

/**
 * Builds its screen in code from nine buttons that are tapped, whereas the library's activity
 * draws a pattern view that the user swipes across. A pattern here is the tapped dots written in
 * order as the digits 1 to 9. A wrong compare only asks the user to try again, with no retry
 * limit, where the library ends with RESULT_FAILED after its maximum number of retries.
 */
public class LockPatternActivity extends Activity {

    private static final String CLASSNAME = LockPatternActivity.class.getName();
    public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".compare_pattern";
    public static final String EXTRA_PATTERN = CLASSNAME + ".pattern";
    public static final String EXTRA_PENDING_INTENT_OK = CLASSNAME + ".pending_intent_ok";
    public static final String EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN = CLASSNAME + ".intent_activity_forgot_pattern";

    private static final String STORED_PATTERN = "pattern";
    private static final int MIN_DOTS = 4;

    private final StringBuilder drawing = new StringBuilder();
    private final Button[] dots = new Button[9];
    private TextView label;
    private boolean creating;
    /** While creating: the first drawing, waiting to be confirmed by a second one. */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creating = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        label = new TextView(this);
        label.setTextSize(18);
        label.setGravity(Gravity.CENTER);
        label.setText(creating ? "Draw an unlock pattern" : "Draw your unlock pattern");
        root.addView(label);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < 9; i++) {
            final Button dot = new Button(this);
            final char number = (char) ('1' + i);
            dot.setText("\u25CB");
            dot.setTextSize(28);
            dot.setContentDescription("dot " + number);
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawing.indexOf(String.valueOf(number)) < 0) {
                        drawing.append(number);
                        dot.setText("\u25CF");
                    }
                }
            });
            dots[i] = dot;
            grid.addView(dot);
        }
        root.addView(grid);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(button("Clear", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDrawing();
            }
        }));
        buttons.addView(button("Done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        }));
        root.addView(buttons);
        final Intent forgot = getIntent().getParcelableExtra(EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN);
        if (!creating && forgot != null) {
            root.addView(button("Forgot pattern?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(forgot);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }));
        }
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void clearDrawing() {
        drawing.setLength(0);
        for (Button dot : dots) {
            dot.setText("\u25CB");
        }
    }

    private void done() {
        String drawn = drawing.toString();
        clearDrawing();
        if (drawn.length() < MIN_DOTS) {
            label.setText("Connect at least " + MIN_DOTS + " dots, try again");
        } else if (creating && firstPattern == null) {
            firstPattern = drawn;
            label.setText("Draw the pattern again to confirm");
        } else if (creating && !firstPattern.equals(drawn)) {
            firstPattern = null;
            label.setText("Patterns don't match, try again");
        } else if (creating) {
            if (Settings.Security.isAutoSavePattern(this)) {
                Settings.prefs(this).edit().putString(STORED_PATTERN, drawn).apply();
            }
            succeed(drawn);
        } else {
            char[] given = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            String expected = given != null ? new String(given) : Settings.prefs(this).getString(STORED_PATTERN, null);
            if (drawn.equals(expected)) {
                succeed(drawn);
            } else {
                label.setText("Wrong pattern, try again");
            }
        }
    }

    private void succeed(String pattern) {
        PendingIntent ok = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
        if (ok != null) {
            try {
                ok.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern.toCharArray()));
        finish();
    }
}

package com.calderio.cqts.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calderio.cqts.AppTest;

/** Shared steps of the screen tests. */
public abstract class Screens extends AppTest {

    /** Taps the view and returns the screen it started (null if none). */
    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Class name of the started screen, or null when none started, so the results of tap compare
     * directly.
     */
    static String target(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }
}

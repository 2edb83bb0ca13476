package com.calderio.cqts.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.utils.Constants;

/** Shared steps of the screen tests. */
public abstract class Screens extends AppTest {

    /** Waits until the guest user that the application asks for at its start has arrived. */
    static void guestArrived() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("$GetFirstUser")));
    }

    /** The state LoginActivity leaves behind (see LoginTest). */
    static void loggedIn(String userid, String tel) {
        Constants.user = new User();
        Constants.user.userid = userid;
        Constants.user.tel = tel;
    }

    /** Taps the view and returns the screen it started (null if none). */
    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }
}

package com.calderio.cqts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.User;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import tsserver.TsServer;

/**
 * Shared host for the tests: starts the server replacement once, before the application reads
 * Constants, and gives every test mounted external storage, a connected Wi-Fi network and a
 * MediaPlayer that plays any source.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static TsServer server;

    @BeforeClass
    public static void startServer() {
        // Constants takes its save path from the external storage once, when the application loads it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // server is static, so one server serves every test class in the JVM.
        if (server == null) {
            server = TsServer.start(0);
            // Set before the application first loads Constants, which the class comment relies on.
            System.setProperty("serviceIP", "127.0.0.1");
            System.setProperty("servicePort", String.valueOf(server.getPort()));
        }
    }

    @Before
    public void setUpHost() throws InterruptedException {
        // Set again for each test, because a test may change it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setWiFi(true);
        // Every source reports 60 000 ms (one minute) and prepares without delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // no chapter files from earlier tests, as on a fresh install
        File[] left = new File(DownLoadManager.PATH_DIR).listFiles();
        for (int i = 0; left != null && i < left.length; i++)
            left[i].delete();
        // the application fetches a guest user on a thread at its start: each test begins with it
        join("GetFirstUser");
    }

    /** Loads that a test started and did not wait for end with it, not in the next test. */
    @After
    public void finishLoads() throws InterruptedException {
        // Each wait lasts at most 10 s. A thread still running after that does not fail the test.
        join("RunTaskThread");
    }

    protected static void join(String threadClass) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads match by the end of their class name. Others are left running.
            if (t.getClass().getName().endsWith(threadClass)) {
                t.join(10000);
            }
        }
    }

    /** The requests that wait for the server while a test holds it (synchronized (server)). */
    protected static long held() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("tsserver") && t.getState() == Thread.State.BLOCKED).count();
    }

    protected static void setWiFi(boolean on) {
        setNetwork(on ? ConnectivityManager.TYPE_WIFI : -1);
    }

    /** A connected network of the type (ConnectivityManager.TYPE_...), none for -1. */
    protected static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the state, the type, a subtype of 0, and available. null leaves the
        // device with no active network.
        shadowOf(cm).setActiveNetworkInfo(type >= 0
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** The state LoginActivity leaves behind (see LoginTest). */
    protected static void loggedIn(String userid, String tel) {
        Constants.user = new User();
        Constants.user.userid = userid;
        Constants.user.tel = tel;
    }

    /**
     * Lets BookDetailActivity (an ActivityGroup) run its two child screens on the host: see
     * build-notes.md. The returned Runnable undoes it.
     */
    protected static Runnable hostActivityGroups() throws ClassNotFoundException {
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        Object old = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
        // Only sandboxActivitySdkBasedContext is forced to false. Every other flag still answers
        // from the object saved in old.
        ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(ff.getClassLoader(),
                new Class<?>[] {ff}, (p, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext")
                        ? Boolean.FALSE : m.invoke(old, args)));
        Application app = RuntimeEnvironment.getApplication();
        Application.ActivityLifecycleCallbacks parents = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Application.ActivityLifecycleCallbacks.class.getClassLoader(),
                new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (p, m, args) -> {
                    // Equality by identity lets unregisterActivityLifecycleCallbacks find this
                    // same proxy.
                    if (m.getName().equals("equals")) {
                        return p == args[0];
                    } else if (m.getName().equals("onActivityPreCreated")) {
                        // A child screen's mParent is copied to its shadow before it is created.
                        Activity parent = ReflectionHelpers.getField(args[0], "mParent");
                        if (parent != null) {
                            shadowOf((Activity) args[0]).setParent(parent);
                        }
                    }
                    return null;
                });
        app.registerActivityLifecycleCallbacks(parents);
        // Undone in reverse order: first the callbacks, then the saved flags object.
        return () -> {
            app.unregisterActivityLifecycleCallbacks(parents);
            ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", old);
        };
    }

    protected static ClientTools api() {
        return ClientTools.getInstance();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The book list of a page. */
    protected static ListView list(View page) {
        return page.findViewById(R.id.List_view);
    }

    /** Waits until the list has n rows, all of them drawn. */
    protected static void rowsShown(ListView l, int n) {
        // A child count of n means every row has also been laid out on screen, not just counted by
        // the adapter.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n && l.getChildCount() == n);
    }

    /** The row texts (id) of a list, as its adapter gives them. */
    protected static String rows(ListView l, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            s.append(text(l.getAdapter().getView(i, null, l), id)).append(';');
        return s.toString();
    }

    protected static String names(Iterable<Book> books) {
        StringBuilder s = new StringBuilder();
        for (Book b : books)
            s.append(b.shuming).append(';');
        return s.toString();
    }

    /** True when a shown text view in view contains text. */
    protected static boolean shows(View view, String text) {
        // A hidden text view never matches, even if its text contains the string.
        if (view instanceof TextView)
            return view.isShown() && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** The screen a started last, which must be target. */
    protected static Intent started(Activity a, Class<?> target) {
        // This takes the intent off the shadow's queue, so the next call sees the one after. With
        // nothing started, i is null.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), i.getComponent().getClassName());
        return i;
    }

    protected static Book book(Intent i) {
        return i.getParcelableExtra("book");
    }

    /** A finger pulling the view down by dy and letting go. */
    protected static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The pull starts at y = 5 and moves in ten equal steps 10 ms apart. For example, dy 300
        // moves through 35 to 305 and lets go at 305.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, 5 + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 5 + dy, 0));
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 10 s have passed without the condition holding.
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            // Runs what background threads have posted to the main looper, so the condition can
            // change.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

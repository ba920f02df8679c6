package com.android.ip.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import site.SiteStub;

/** Runs the site stand-in for each test, with MainActivity.urlWebsite pointed at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SiteCase {
    HttpServer site;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system pick a free port, so tests never depend on a fixed one.
        site = SiteStub.start(0);
        MainActivity.urlWebsite = "http://localhost:" + site.getAddress().getPort();
        // reports is static and outlives a test; clearing it keeps each test's reports its own.
        SiteStub.reports.clear();
    }

    @After
    public void stopSite() {
        site.stop(0);
    }

    /** Starts MainActivity as the launcher does and lets its requests and downloads finish. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until no AsyncTask is left running or queued. */
    static void settle() throws InterruptedException {
        // The cast relies on AsyncTask's shared pool being a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // The pause lets worker threads pick up and finish tasks; idle then runs the results
            // they posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // One last idle delivers results from tasks that finished during the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to two seconds for work on other threads, such as the search filter. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 40 rounds of at least 50 ms come to about two seconds; on timeout it returns quietly and
        // the caller's assert fails.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** Presses a button of the latest dialog and lets what it starts finish. */
    static void answer(int button) throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    static View row(Adapter adapter, int position) {
        // A null convertView makes the adapter build a fresh row on every call.
        return adapter.getView(position, null, null);
    }

    static int star(View row) {
        // Gives the drawable resource the star was set from, e.g. R.drawable.star02 for a
        // favourite.
        return shadowOf(((ImageView) row.findViewById(R.id.tvImageFavorite)).getDrawable()).getCreatedFromResId();
    }
}

/*
 * Starts the local site on the port of MainActivity.urlWebsite and launches MainActivity as
 * SiteCase does. It then prints each adapter's rows with star and hidden marks and draws the
 * window into a PNG. RunApp does not extend SiteCase, so urlWebsite is not rewritten. The site
 * must bind the port named in that address: 8080 by default, or the one from the urlWebsite system
 * property.
 */
package com.android.ip.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

import site.SiteStub;

/**
 * The start: runs the site stand-in at MainActivity.urlWebsite and MainActivity under Robolectric,
 * prints the four lists and writes the screen to target/screen.png. Run with
 * mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class RunApp {

    @Test
    public void start() throws Exception {
        // An address without a port gives getPort() -1, which the socket address rejects.
        HttpServer site = SiteStub.start(URI.create(MainActivity.urlWebsite).getPort());
        try {
            // The static launch and row helpers need no SiteCase instance.
            MainActivity activity = SiteCase.launch();
            print("Каналы", MainActivity.tListBoxAdapter);
            print("Избранное", MainActivity.tListBoxAdapterFavorite);
            print("Каналы (плитка)", MainActivity.tListBoxAdapter2);
            print("Избранное (плитка)", MainActivity.tListBoxAdapterFavorite2);

            View screen = activity.getWindow().getDecorView();
            // The window is measured and laid out at its current size, fixed here by the
            // w400dp-h720dp qualifier, so that draw() paints laid-out views.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), screen.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Экран: target/screen.png");
        } finally {
            // Stopping in finally frees the port even when launch or drawing fails.
            site.stop(0);
        }
    }

    /**
     * Builds a fresh view for each row. A filled star (star02) is printed as ★, and rows laid out
     * as GONE are marked hidden.
     */
    static void print(String title, BaseAdapter adapter) {
        System.out.println(title + ":");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = SiteCase.row(adapter, i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvChanelName)).getText()
                    + (SiteCase.star(row) == R.drawable.star02 ? "  ★" : "  ☆")
                    + (row.getVisibility() == View.GONE ? "  (скрыт)" : ""));
        }
    }
}

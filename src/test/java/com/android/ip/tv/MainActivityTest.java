/*
 * Checks start-up against the local site: the settings values, five channels with logo addresses
 * built from the site's own address, and favourites rebuilt from the stored flags. Also covers the
 * offline path, which shows a toast and sets no adapter, and the search field, which filters names
 * case-insensitively and restores all five channels when cleared.
 */
package com.android.ip.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SiteCase {

    @Test
    public void startLoadsChanelsSettingsAndStoredFavorites() throws Exception {
        settings().edit().putBoolean("pos3", true).commit();
        MainActivity activity = launch();

        // Both values come from the site's settings.properties.
        assertEquals(1, MainActivity.ag);
        assertEquals(1, MainActivity.countMyChanels);
        assertEquals(5, ((ListView) activity.findViewById(R.id.lvChanels)).getAdapter().getCount());
        // The logo address is built from the host the site was reached at, so it follows the port
        // SiteCase chose.
        assertEquals(MainActivity.urlWebsite + "/logos/1.png", MainActivity.taskListAL.get(0).ImageLink);
        ListView favorites = activity.findViewById(R.id.lvFavorites);
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("Спорт", MainActivity.taskListFavorite.get(0).name);
        // The only stored flag is pos3, so channel 3 gets position 1.
        assertEquals(Integer.valueOf(1), MainActivity.taskListFavorite.get(0).posID);
    }

    @Test
    public void offlineStartShowsToastAndLoadsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the start-up connectivity check fail.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        assertEquals(app.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.taskListAL.isEmpty());
        // No adapter at all, because onCreate returned before any setAdapter call.
        assertNull(((ListView) activity.findViewById(R.id.lvChanels)).getAdapter());
    }

    @Test
    public void searchFiltersByNameIgnoringCase() throws Exception {
        MainActivity activity = launch();
        EditText search = activity.findViewById(R.id.etSearch);
        ListView chanels = activity.findViewById(R.id.lvChanels);

        search.setText("кИ");
        // Filtering finishes on another thread, and waitFor does not fail on timeout, so the count
        // is asserted separately.
        waitFor(() -> chanels.getAdapter().getCount() == 1);
        assertEquals(1, chanels.getAdapter().getCount());
        assertEquals("Кино", MainActivity.taskListALN.get(0).name);

        search.setText("нет такого");
        waitFor(() -> chanels.getAdapter().getCount() == 0);
        assertEquals(0, chanels.getAdapter().getCount());

        // An empty query brings back all five channels.
        search.setText("");
        waitFor(() -> chanels.getAdapter().getCount() == 5);
        assertEquals(5, chanels.getAdapter().getCount());
    }
}

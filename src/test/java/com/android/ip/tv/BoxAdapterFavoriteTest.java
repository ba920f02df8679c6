/*
 * Checks that tapping the star on a favourites row asks first, that the negative button keeps the
 * favourite and its flag, and that the positive button drops it from the list, from the stored
 * flags and from the adapter's id lookup. Also checks that favourites rows download a logo missing
 * from the files folder, and that the channel list's star follows the removal.
 */
package com.android.ip.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class BoxAdapterFavoriteTest extends SiteCase {
    /**
     * Counts onChanged calls summed over all four adapters.
     */
    int redrawn;

    @Test
    public void starAsksThenRemovesTheFavouriteAndRedrawsAllLists() throws Exception {
        // With pos1 and pos3 stored, the favourites hold ids 1 and 3 at positions 0 and 1, in site
        // order.
        settings().edit().putBoolean("pos1", true).putBoolean("pos3", true).commit();
        launch();
        for (BaseAdapter adapter : new BaseAdapter[] {MainActivity.tListBoxAdapter, MainActivity.tListBoxAdapter2,
                MainActivity.tListBoxAdapterFavorite, MainActivity.tListBoxAdapterFavorite2}) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    redrawn++;
                }
            });
        }
        assertEquals(R.drawable.star02, star(row(MainActivity.tListBoxAdapterFavorite, 1)));
        // Deleting the cached logo after launch makes the next row 0 view fetch it again. settle()
        // then waits for that download.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.png").delete();
        View news = row(MainActivity.tListBoxAdapterFavorite, 0);
        settle();
        assertNotNull("downloaded logo", ((ImageView) news.findViewById(R.id.tvImage)).getDrawable());
        // getItemById returns a position: id "3" sits at 1, and an absent id gives -1.
        assertEquals(1, MainActivity.tListBoxAdapterFavorite.getItemById("3"));

        row(MainActivity.tListBoxAdapterFavorite, 1).findViewById(R.id.tvImageFavorite).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, MainActivity.taskListFavorite.size());
        assertTrue(settings().getBoolean("pos3", false));

        row(MainActivity.tListBoxAdapterFavorite, 1).findViewById(R.id.tvImageFavorite).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, MainActivity.taskListFavorite.size());
        assertEquals(0, MainActivity.tListBoxAdapterFavorite.getItemById("1"));
        assertEquals(-1, MainActivity.tListBoxAdapterFavorite.getItemById("3"));
        assertFalse(settings().getBoolean("pos3", true));
        // Four notifications in total are counted across both answers and all four adapters.
        assertEquals(4, redrawn);
        // Row 2 of the channel list is channel 3, whose star has gone back to the empty drawable.
        assertEquals(R.drawable.star01, star(row(MainActivity.tListBoxAdapter, 2)));
    }
}

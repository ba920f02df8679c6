/*
 * Checks channel rows: name, a logo taken from the files folder or downloaded into it under the
 * channel id, the star drawable from the stored flag, and the row's visibility. It also checks a
 * reused row, star taps that toggle the favourite, and the popup menu on row 0. That menu adds to
 * favourites, reports a channel to the site after confirmation, or shows a plain toast.
 */
package com.android.ip.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import site.SiteStub;

public class BoxAdapterTest extends SiteCase {

    /**
     * Compares images by their top-left pixel only, after decoding, rather than byte for byte.
     */
    static int pixel(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    @Test
    public void rowsShowNameCachedOrDownloadedLogoStarAndVisibility() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File cached = new File(files, "1.png");
        // Logo 2's picture saved as 1.png lets the test tell a cached logo from a downloaded one.
        // Row 0 must show logo 2, and the file size must stay that of 2.png.
        Files.copy(Paths.get("stubs/site/logos/2.png"), cached.toPath());
        settings().edit().putBoolean("pos3", true).commit();
        launch();

        View first = row(MainActivity.tListBoxAdapter, 0);
        assertEquals("Новости", ((TextView) first.findViewById(R.id.tvChanelName)).getText().toString());
        assertEquals(Files.size(Paths.get("stubs/site/logos/2.png")), cached.length());
        ImageView logo = first.findViewById(R.id.tvImage);
        assertEquals(pixel(cached), ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
        // 3.png did not exist before launch, so it was downloaded and must match the site's file.
        assertEquals(pixel(new File("stubs/site/logos/3.png")), pixel(new File(files, "3.png")));
        // The file is named by channel id (4.png), yet its picture matches noLogo.png.
        assertEquals(pixel(new File("stubs/site/logos/noLogo.png")), pixel(new File(files, "4.png")));

        assertEquals(R.drawable.star01, star(first));
        assertEquals(R.drawable.star02, star(row(MainActivity.tListBoxAdapter, 2)));
        assertEquals(View.VISIBLE, first.getVisibility());
        // Row 4, the fifth channel, is laid out as GONE.
        assertEquals(View.GONE, row(MainActivity.tListBoxAdapter, 4).getVisibility());

        // A row reused for a cached channel while its earlier logo is still downloading keeps the new logo.
        new File(files, "3.png").delete();
        View reused = row(MainActivity.tListBoxAdapter, 2);
        // Passing the row view as convertView reuses it for row 0 while row 2's download is still
        // pending.
        MainActivity.tListBoxAdapter.getView(0, reused, null);
        settle();
        logo = reused.findViewById(R.id.tvImage);
        assertEquals(pixel(cached), ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void starTapTogglesTheFavourite() throws Exception {
        MainActivity activity = launch();
        ListView favorites = activity.findViewById(R.id.lvFavorites);
        // Row 3 is "Музыка" with id 4. On this row the star toggles directly, with no menu or
        // dialog, and shows a toast each way.
        View music = row(MainActivity.tListBoxAdapter, 3);

        music.findViewById(R.id.tvImageFavorite).performClick();
        assertEquals("4", MainActivity.taskListFavorite.get(0).IDFromBase);
        assertTrue(settings().getBoolean("pos4", false));
        assertEquals(R.drawable.star02, star(music));
        assertEquals(activity.getString(R.string.chanellAddedToFavorits, "Музыка"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favorites.getCount());

        music.findViewById(R.id.tvImageFavorite).performClick();
        assertTrue(MainActivity.taskListFavorite.isEmpty());
        assertFalse(settings().getBoolean("pos4", true));
        assertEquals(R.drawable.star01, star(music));
        assertEquals(activity.getString(R.string.chanellDeletedFromFavorits, "Музыка"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites.getCount());
    }

    /**
     * On row 0 the same star click opens a popup menu instead, so the latest popup is returned for
     * inspection.
     */
    static Menu openPopup(View row) {
        row.findViewById(R.id.tvImageFavorite).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * Calls the menu's listener with the item found by id, as a tap on that item would.
     */
    static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void popupMenuOnTheFirstRows() throws Exception {
        launch();
        View news = row(MainActivity.tListBoxAdapter, 0);

        // The first item's title follows the favourite state: add before, remove after choosing
        // it.
        assertEquals("Добавить в избранное", openPopup(news).getItem(0).getTitle());
        choose(R.id.item1);
        assertTrue(settings().getBoolean("pos1", false));
        assertEquals("Удалить из избранного", openPopup(news).getItem(0).getTitle());

        choose(R.id.item2);
        // Cancelling the report dialog sends nothing to the site.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SiteStub.reports.isEmpty());

        openPopup(news);
        choose(R.id.item2);
        long tapped = System.currentTimeMillis();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The measured time includes answer()'s settle, so the whole report round trip must finish
        // within two seconds.
        assertTrue("the screen stays responsive", System.currentTimeMillis() - tapped < 2000);
        assertEquals(Collections.singletonList("1"), SiteStub.reports);
        // The toast shows the site's reply for id 1 as received.
        assertEquals("Спасибо! Сообщение о канале «Новости» принято", ShadowToast.getTextOfLatestToast());

        openPopup(news);
        choose(R.id.item3);
        assertEquals("Вы выбрали PopupMenu 3", ShadowToast.getTextOfLatestToast());
    }
}

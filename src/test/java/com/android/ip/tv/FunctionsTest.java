/*
 * Checks the helpers in Functions. GetRandomValue covers an inclusive range. GetHTTP returns the
 * response body, or "" when nothing listens. ShowToast maps any nonzero duration to long and zero
 * to short. The progress dialog hides after its delay, or only on request when the delay is 0.
 */
package com.android.ip.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class FunctionsTest extends SiteCase {
    /**
     * JUnit makes a new instance per test method, so the dialog state is not shared between tests.
     */
    Functions FN = new Functions();

    @Test
    public void randomValueStaysWithinAndReachesBothBounds() {
        Set<Integer> seen = new HashSet<>();
        // 300 draws over three values: the chance of never seeing one of them is about
        // 3·(2/3)^300, so a missing bound means the range is not inclusive.
        for (int i = 0; i < 300; i++) {
            int value = FN.GetRandomValue(2, 4);
            assertTrue(value >= 2 && value <= 4);
            seen.add(value);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void httpReturnsTheBodyOrNothing() throws Exception {
        // An id the site does not know gets its fallback sentence, returned as the body.
        assertEquals("Канал 99 не найден", FN.GetHTTP(MainActivity.urlWebsite + "/settings.php?badChanelID=99"));
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it,
        // so the request below fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", FN.GetHTTP("http://localhost:" + closedPort + "/settings.php"));
    }

    @Test
    public void toastIsLongForNonzeroDurationAndShortForZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 5 is neither LENGTH_SHORT (0) nor LENGTH_LONG (1), yet it gives LENGTH_LONG.
        FN.ShowToast(activity, "long", Gravity.TOP, 5);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        FN.ShowToast(activity, "short", Gravity.BOTTOM, 0);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogHidesAfterItsDelayOrWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Hiding before any dialog was shown must not throw.
        FN.progressdialogHide();

        FN.progressDialogShow(activity, "Загрузка", 500);
        assertTrue(FN.dialog.isShowing());
        // Idling exactly the 500 ms delay is enough for the scheduled hide to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(FN.dialog.isShowing());

        FN.progressDialogShow(activity, "Загрузка", 0);
        // With delay 0, ten seconds of idling leave the dialog up, so no hide was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(FN.dialog.isShowing());
        FN.progressdialogHide();
        assertFalse(FN.dialog.isShowing());
    }
}

/*
 * Drives the list screen through Launcher.start against the schedule server that StandInCase runs,
 * with the clock set to 17:40 before each test, and checks the rows, the taps, the failure toasts
 * and the exit dialog. Two tests swap in their own one-answer HttpServer by overwriting naver.url,
 * which StandInCase clears after each test. Rows are read by asking the adapter for fresh views,
 * and started activities and toasts are read from Robolectric's shadows.
 */
package com.ixdetra.movieschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list screen's jobs, with the schedule stand-in (stubs/server/naver) as the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest extends StandInCase {
    @Before
    public void setTime() {
        // Fixes local time at 17:40 so the server's window and the current-film choice are known:
        // on 시네마1, the 17:30 ~ 19:20 film is the one on air at 17:40, so it comes first in the
        // row.
        setClock(17, 40);
    }

    /**
     * Passing null as the recycled view makes the adapter build a new row on each call, so a row a
     * test clicks on is never a view reused from another position.
     */
    private static View row(MainAct act, int position) {
        return act.lvChannel.getAdapter().getView(position, null, act.lvChannel);
    }

    /**
     * Reads, through the drawable's shadow, which resource the image was made from, so the
     * empty_movie placeholder can be told apart from a poster loaded from the server.
     */
    private static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Searches depth-first and returns the first AdView found, or null; a view that is not a
     * ViewGroup ends the loop at once through the instanceof check in its condition.
     */
    private static AdView adIn(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdView ad = adIn(((ViewGroup) view).getChildAt(i));
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    @Test
    public void launchListsEachChannelWithItsCurrentAndNextFilm() throws Exception {
        // Returns once the loading overlay is gone, or after 60 seconds, so the asserts below see
        // the finished list.
        MainAct act = Launcher.start();

        assertEquals(View.GONE, act.llLoading.getVisibility());
        assertEquals(4, act.lvChannel.getAdapter().getCount());
        assertEquals("시네마1\n  - 황금광 시대 | 17:30 ~ 19:20 | 코미디 미국 95분 | 1925.06.26."
                + "\n  - 메트로폴리스 | 19:20 ~ 22:10 | SF 독일 153분 | 1927.01.10.", Launcher.describe(row(act, 0)));
        // Neither programme on this row has a summary or release date, so both fields print as
        // empty text after the separators.
        assertEquals("무비플러스\n  - 무제 단편선 | 17:30 ~ 19:00 |  | \n  - 뉴스 | 19:00 ~ 20:00 |  | ",
                Launcher.describe(row(act, 1)));
        assertEquals("필름채널\n  - 뉴스 | 17:00 ~ 18:00 |  | \n  - 시민 케인 | 18:00 ~ 20:30 | 드라마 미국 119분 | 1941.05.01.",
                Launcher.describe(row(act, 2)));
        assertEquals("클래식무비\n  - 카사블랑카 | 17:00 ~ 19:00 | 멜로/로맨스 미국 102분 | 1942.11.26."
                + "\n  - 노스페라투 | 19:00 ~ 20:40 | 공포 독일 94분 | 1922.03.04.", Launcher.describe(row(act, 3)));
        // The first film has a page with a poster, so its image is not the placeholder; 뉴스 has no
        // page, so its image stays empty_movie.
        assertNotEquals(R.drawable.empty_movie, imageRes(row(act, 1), R.id.iv_image1));
        assertEquals(R.drawable.empty_movie, imageRes(row(act, 1), R.id.iv_image2));
    }

    /** Starts a server that answers every request with body, and points naver.url at it. */
    private static HttpServer serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server on
        // this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the response chunked, so the body can be written without giving
            // its size first.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // Overwrites the naver.url that StandInCase set before this test; the app then reads this
        // server instead.
        System.setProperty("naver.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void aScheduleWithNoFilmsListsTheChannelsAlone() throws Exception {
        // A callback-wrapped answer with one channel, A, in the left list and no programmes in the
        // right list.
        HttpServer empty = serve("cb({\"statusCode\":\"200\",\"baseScheduleDateTime\":\"\",\"dataHtml\":\"<div class='list_left'>"
                + "<ul><li class='item'><a href='?query=A'>A</a></li></ul></div><div class='list_right'><ul></ul></div>\"})");
        MainAct act = Launcher.start();
        // Stopping here is possible because start has already waited for the load to finish.
        empty.stop(0);

        assertEquals(View.GONE, act.llLoading.getVisibility());
        // No toast: an empty schedule counts as a success, not a failure.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, act.lvChannel.getAdapter().getCount());
        assertEquals("A", Launcher.describe(row(act, 0)));
    }

    @Test
    public void unreachableOrBrokenServerShowsTheFailureToast() throws Exception {
        HttpServer broken = serve("<html>broken</html>");
        // Pass 1 gets a body that is not a schedule; after the stop, pass 2 finds nothing
        // listening on that port. Each pass adds one toast, so the count is 1 and then 2, with the
        // same message.
        for (int shown = 1; shown <= 2; shown++) {
            MainAct act = Launcher.start();
            assertEquals(View.GONE, act.llLoading.getVisibility());
            assertEquals(shown, ShadowToast.shownToastCount());
            assertEquals("인터넷 또는 서버에 연결 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
            // No adapter means the list was never filled.
            assertNull(act.lvChannel.getAdapter());
            broken.stop(0);
        }
    }

    @Test
    public void tappingAChannelOpensItsPage() throws Exception {
        MainAct act = Launcher.start();
        row(act, 0).findViewById(R.id.ll_channel).performClick();

        // Takes the next activity start that Robolectric recorded, so a second call only sees a
        // later start.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), intent.getComponent().getClassName());
        // page builds the server's search URL with the channel name URL-encoded as its query.
        assertEquals(page("시네마1"), intent.getStringExtra("URL"));
    }

    @Test
    public void tappingAFilmOpensItsPageOrTellsThereIsNone() throws Exception {
        MainAct act = Launcher.start();
        View row = row(act, 1);
        row.findViewById(R.id.ll_movie1).performClick();
        assertEquals(page("무제 단편선"), shadowOf(act).getNextStartedActivity().getStringExtra("URL"));

        row.findViewById(R.id.ll_movie2).performClick();
        // Null: the first call already consumed the earlier start, so tapping 뉴스, which has no
        // page, started nothing and showed a toast instead.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("상세정보가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheExitDialogAndNoClosesIt() throws Exception {
        MainAct act = Launcher.start();
        act.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("앱을 종료하시겠습니까?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(adIn(dialog.getWindow().getDecorView()));
        assertEquals("예", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the dismissal takes effect before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Choosing no only closes the dialog; the activity keeps running.
        assertFalse(act.isFinishing());
    }

    @Test
    public void bannerShowsAndEachExitDialogTakesTheSharedRectangle() throws Exception {
        MainAct act = Launcher.start();
        assertEquals(View.VISIBLE, act.findViewById(R.id.adview_admob).getVisibility());

        act.onBackPressed();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        AdView rectangle = adIn(first.getWindow().getDecorView());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        act.onBackPressed();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();

        // Each back press builds a new dialog.
        assertNotSame(first, second);
        // The one rectangle AdView is moved into the new dialog. A view can have only one parent,
        // so it has to leave the first dialog, which the next assert checks.
        assertSame(rectangle, adIn(second.getWindow().getDecorView()));
        assertNull(adIn(first.getWindow().getDecorView()));
    }
}

package com.ixdetra.movieschedule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs MainAct the way Android would, in Robolectric, and prints what the list screen
 * shows. Not a test (mvn test leaves it out); the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        MainAct act = start();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("Toast: " + toast);
        }
        ListAdapter adapter = act.lvChannel.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            System.out.println("* " + describe(adapter.getView(i, null, act.lvChannel)));
        }
    }

    /** Builds MainAct through its lifecycle and lets the main looper run until the overlay is gone. */
    static MainAct start() throws InterruptedException {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        long end = System.currentTimeMillis() + 60000;
        while (act.llLoading.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return act;
    }

    /** A row as the screen shows it: the channel, then each shown film's title, time, summary and release date. */
    static String describe(View row) {
        return text(row, R.id.tv_channel)
                + film(row, R.id.tv_title1, R.id.tv_time1, R.id.tv_summary1, R.id.tv_pub_date1)
                + film(row, R.id.tv_title2, R.id.tv_time2, R.id.tv_summary2, R.id.tv_pub_date2);
    }

    private static String film(View row, int... ids) {
        if (row.findViewById(ids[0]).getVisibility() != View.VISIBLE) {
            return "";
        }
        return "\n  - " + text(row, ids[0]) + " | " + text(row, ids[1]) + " | " + text(row, ids[2]) + " | " + text(row, ids[3]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Opens WebAct with a URL extra and checks, through Robolectric's ShadowWebView, that the URL is
 * loaded, that the loading overlay hides when the page finishes, and that up and back step through
 * the history before the activity finishes.
 */
package com.ixdetra.movieschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActTest {
    @Test
    public void showsTheUrlAndStepsBackThroughItsHistoryBeforeClosing() {
        // WebAct reads the page to open from the URL extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAct.class).putExtra("URL", "http://127.0.0.1/a");
        WebAct act = Robolectric.buildActivity(WebAct.class, intent).setup().get();
        ShadowWebView web = shadowOf(act.wvTv);

        assertEquals("http://127.0.0.1/a", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, act.llLoading.getVisibility());
        // Robolectric loads no page, so the test calls the client's onPageFinished itself to
        // trigger hiding the overlay.
        web.getWebViewClient().onPageFinished(act.wvTv, "http://127.0.0.1/a");
        assertEquals(View.GONE, act.llLoading.getVisibility());

        // The host's part: the first page and then a link followed from it go into the history.
        web.pushEntryToHistory("http://127.0.0.1/a");
        web.pushEntryToHistory("http://127.0.0.1/b");
        // With two entries in the history, up goes back to the first page and does not finish the
        // activity.
        shadowOf(act).clickMenuItem(android.R.id.home);
        assertEquals("http://127.0.0.1/a", act.wvTv.getUrl());
        assertFalse(act.isFinishing());

        // Now at the first entry there is nowhere to go back to, so back finishes the activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}

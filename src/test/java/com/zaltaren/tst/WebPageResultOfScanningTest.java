/*
 * Starts the scan-result screen with a scanned address and checks that its WebView loads it. It
 * also checks that going back steps through the page's history before the screen closes.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageResultOfScanningTest {

    @Test
    public void loadsTheScannedAddressAndBackGoesBackInThePageThenCloses() {
        Intent intent = new Intent().putExtra("data", "example.com/item?id=7");
        WebPageResultOfScanning activity = Robolectric.buildActivity(WebPageResultOfScanning.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webView_result_scanning));
        assertEquals("http://example.com/item?id=7", page.getLastLoadedUrl());

        page.setCanGoBack(true);
        // With history available, the back button calls goBack once and leaves the activity open.
        activity.findViewById(R.id.imagebutton_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page.setCanGoBack(false);
        // Without history, the system back key finishes the activity and does not call goBack
        // again.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}

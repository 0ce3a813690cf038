/*
 * Opens the help screens of both packages, the web screen and the QR result screen, and checks
 * that each shows its input: the explanation text, the web_url extra loaded in the WebView, and
 * the qr_content extra as text.
 */
package com.priberio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixletra.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    @Test
    public void helpWebAndQrResultScreensShowWhatTheyAreGiven() {
        // Both HelpActivity classes use the explanation string and view id from the camera
        // library's resources.
        for (Class<? extends Activity> help : List.of(HelpActivity.class, com.priberio.sdk.ui.HelpActivity.class)) {
            Activity screen = Robolectric.buildActivity(help).setup().get();
            assertEquals(screen.getString(R.string.string_explanation_desc),
                    ((TextView) screen.findViewById(R.id.help_explanation_desc_tv)).getText().toString());
        }

        String page = "http://erp.example/detail?id=7&scantype=0";
        Activity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("web_url", page)).setup().get();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        Activity qr = Robolectric.buildActivity(QrcodeResultActivity.class,
                new Intent().putExtra("qr_content", "WIFI:S:home;;")).setup().get();
        // The QR screen's content root is expected to be the TextView itself, the first child of
        // android.R.id.content.
        TextView shown = (TextView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("WIFI:S:home;;", shown.getText().toString());
    }
}

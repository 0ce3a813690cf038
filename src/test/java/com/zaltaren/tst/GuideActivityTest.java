/*
 * Walks the guide screen through three saved images, one per tap, and then checks that it opens
 * the web app. The images are first copied into the app's files directory under the names the
 * activity reads. After setup, each of the three rounds compares one pixel of the shown image with
 * its expected colour and checks that the screen has not finished yet, then taps it.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void tapsWalkThroughTheSavedImagesThenOpenTheWebApp() throws Exception {
        // what StartActivity saved
        Context context = RuntimeEnvironment.getApplication();
        File images = new File(context.getFilesDir(), "images");
        images.mkdirs();
        // Expected colours of the pixel at (18, 32) in yindao1, yindao2 and yindao3, in that
        // order; round i of the tap loop compares against colours[i].
        int[] colours = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
        for (int i = 1; i <= 3; i++) {
            Files.copy(new File(AppServer.DATA, "screens/yindao" + i + ".png").toPath(), new File(images, "yindao" + i + ".png").toPath());
        }

        // setup() runs create, start and resume, so the first image is already shown and the
        // activity has registered itself in the static guideActivity.
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertSame(activity, GuideActivity.guideActivity);
        ImageView shown = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(18, 32));
            assertFalse(activity.isFinishing());
            // The first two taps only swap the image; the third starts SDK_WebApp and finishes the
            // screen.
            shown.performClick();
        }
        assertEquals(SDK_WebApp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

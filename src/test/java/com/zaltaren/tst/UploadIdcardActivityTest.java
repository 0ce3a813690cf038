/*
 * Robolectric tests of the ID card upload that Work.uploadIdcard starts. With the stored
 * uploadidcard flag at 1 and the SYSTEM_CAMERA source, the GuideActivity kept for Work opens
 * UploadIdcardActivity. That activity asks the system camera for a photo and sends it to the
 * AppServer test server under the given ID. MediaScanner is registered under the "media" authority
 * before each test so the camera intent's file address can be resolved.
 */
package com.zaltaren.tst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import appserver.AppServer;
import appserver.ScreenEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadIdcardActivityTest {

    /** Robolectric has no media provider; a camera intent's file address goes through its scanner, which gives it back. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every call is answered by taking arg as a file path and returning its file Uri under
         * EXTRA_STREAM; the method name is ignored.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The other provider operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void startServer() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        AppServer.start();
    }

    @After
    public void stopServer() {
        AppServer.stop();
    }

    /** GuideActivity as the start left it (it keeps itself for Work), and the stored flag. */
    private static GuideActivity guideWithFlag(int flag) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Consumes the intent GuideActivity started during setup, so the next
        // getNextStartedActivity shows only what uploadIdcard starts.
        shadowOf(guide).getNextStartedActivity();
        // commit writes the flag before uploadIdcard reads it.
        PreferenceManager.getDefaultSharedPreferences(guide).edit().putInt("uploadidcard", flag).commit();
        return guide;
    }

    @Test
    public void cameraPhotoReachesTheServerWithTheUuid() throws Exception {
        File stored = new File(ScreenEndpoints.IDCARDS, "uuid-42.jpg");
        // The file is deleted first, so the later wait on exists() sees only this test's upload.
        stored.delete();
        GuideActivity guide = guideWithFlag(1);
        Work.uploadIdcard("SYSTEM_CAMERA", "uuid-42");
        Intent start = shadowOf(guide).getNextStartedActivity();
        assertEquals(UploadIdcardActivity.class.getName(), start.getComponent().getClassName());
        UploadIdcardActivity activity = Robolectric.buildActivity(UploadIdcardActivity.class, start).setup().get();

        // the system camera writes the photo where it was asked to
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        // The test writes the photo to the Uri that the camera intent asked for, as the camera
        // would.
        Files.write(new File(output.getPath()).toPath(), photo);
        // The result is RESULT_OK with no data intent, so the activity must read the photo from
        // the file it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The activity finishes as soon as the result comes in, and the upload continues in the
        // background; the loop waits up to five seconds for the stored file.
        assertTrue(activity.isFinishing());
        for (int i = 0; i < 100 && !stored.exists(); i++) {
            Thread.sleep(50);
        }
        // The server stores exactly the written bytes, in a file named after the ID that was
        // passed in.
        assertArrayEquals(photo, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void onlyTheSystemCameraWithTheStoredFlagOpensTheScreen() {
        GuideActivity guide = guideWithFlag(0);
        Work.uploadIdcard("SYSTEM_CAMERA", "uuid-42");
        // With flag 0, the camera source opens nothing.
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide = guideWithFlag(1);
        Work.uploadIdcard("ALBUM", "uuid-42");
        // With the flag set, a source other than SYSTEM_CAMERA also opens nothing.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}

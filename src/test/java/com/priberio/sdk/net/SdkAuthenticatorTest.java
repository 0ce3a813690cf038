/*
 * Starts SDK setup with no key configured, waits for an empty task on ExecutorHolder's pool, then
 * checks that SDKManager.bool stays false.
 */
package com.priberio.sdk.net;

import static org.junit.Assert.assertFalse;

import com.priberio.sdk.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkAuthenticatorTest {

    @Test
    public void withNoKeyConfiguredTheSdkStaysLocked() throws Exception {
        SdkAuthenticator.initSdk(RuntimeEnvironment.getApplication());
        ExecutorHolder.getInstance().getThreadPool().submit(() -> { }).get();
        assertFalse(SDKManager.bool);
    }
}

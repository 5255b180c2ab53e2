package com.calvizo.framework.ads.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvizo.launcher.listener.IdGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void withoutPlayServicesRemoteConfigStaysOffAndStartGoesOn() {
        // No Play services package on the device: the start has run init() and gone on.
        assertTrue(RemoteConfigManager.stub.apiUnavailable);
        assertNotNull(IdGenerator.getInstance());
    }
}

/*
 * Waits until the app's setting holds a VIP address, then checks its about address starts with the
 * store.base_url system property.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void settingsArriveFromTheServerAtStart() throws Exception {
        waitFor(() -> MyApplication.getInstance().setting.getVip_url() != null);
        assertTrue(MyApplication.getInstance().setting.getAbout_url().startsWith(System.getProperty("store.base_url")));
    }
}

/*
 * Drives the app's link receiver under Robolectric. A helper sends an intent carrying APCS_URL and
 * APCS_VERSION, then drains the main looper so the receiver has run before anything is checked.
 * One test checks three effects of BPAS_LINK: an MMS switch-on broadcast, the URL and version
 * copied into RPCSLinkConfig's static fields, and a start of RPCSLinkClient. The other test checks
 * that a different action starts no service.
 */
package com.almero.app.rpcslinkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RPCSLinkClientReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action, String version) {
        app.sendBroadcast(new Intent(action).putExtra("APCS_URL", "localhost").putExtra("APCS_VERSION", version));
        // Broadcast delivery is queued on the main looper, so without idle() the receiver would
        // not yet have run when the asserts read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkRequestSwitchesMmsOnStoresTheServerAndStartsTheService() {
        send("com.almero.action.BPAS_LINK", "2.1.0.0");

        boolean mmsOn = false;
        // Any of the recorded broadcasts may be the switch; the flag ends true once one has action
        // CSP_MMS_ONOFF with onoff true, and the default false keeps a missing extra from passing.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            mmsOn |= sent.getAction().equals("com.almero.CSP_MMS_ONOFF") && sent.getBooleanExtra("onoff", false);
        }
        assertTrue(mmsOn);
        assertEquals("localhost", RPCSLinkConfig.APCS_URL);
        assertEquals("2.1.0.0", RPCSLinkConfig.APCS_VER);
        assertEquals(RPCSLinkClient.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second request with an empty version must leave the version stored by the first
        // request in place.
        send("com.almero.action.BPAS_LINK", "");
        assertEquals("2.1.0.0", RPCSLinkConfig.APCS_VER);
    }

    @Test
    public void otherActionStartsNothing() {
        send("com.almero.action.BPAS_LINK_OTHER", "2.1.0.0");
        // getNextStartedService gives null when the receiver started nothing for this action.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

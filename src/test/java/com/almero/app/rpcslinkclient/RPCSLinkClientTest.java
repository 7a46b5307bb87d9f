/*
 * Runs the whole link exchange end to end. A class-wide ApcsServer answers the client's HTTPS
 * requests and records each status code in answers. AndroidHost.link sends BPAS_LINK, runs the
 * started RPCSLinkClient until it kills its process, and returns the result broadcast. setPhone
 * resets the server settings and the telephony values before each test, so each test differs only
 * in what it changes itself. The tests cover digest provisioning, a service status other than on,
 * 503 with Retry-After, refused or unexpected digest answers, and failures before any request.
 */
package com.almero.app.rpcslinkclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import apcs.ApcsServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import host.AndroidHost;
import phone.Phone;
import phone.ShadowImsConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class RPCSLinkClientTest {
    /**
     * The line number is sent as the user id, picks the subscriber's document LINE_ON.xml under
     * APCS_DATA, and maps to an IMSI in subscribers.properties; the phone's IMSI must equal that
     * mapped IMSI for the digest response to match.
     */
    private static final String LINE_ON = "01012345678";
    private static final String IMSI_ON = "450081234567890";
    /**
     * Used by the test that expects a success broadcast with OnOff false.
     */
    private static final String LINE_OFF = "01098765432";
    private static final String IMSI_OFF = "450089876543210";
    /** Getter name = parm name, or characteristic type/parm name, where they differ. */
    private static final List<String> PARM_NAMES = Arrays.asList("Version=version", "Validity=validity",
            "OnOff=ServiceStatus", "RegRetry_Interval_1=Interval1", "RegRetry_Interval_2=Interval2",
            "RegRetry_Interval_3=Interval3", "CSCF_Address=LBO_P-CSCF_Address/Address",
            "CSCF_Address_Type=LBO_P-CSCF_Address/AddressType", "SBC_Address=SBC_Address/Address",
            "SBC_Address_Type=SBC_Address/AddressType");

    private static ApcsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApcsServer(AndroidHost.APCS_DATA);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void setPhone() {
        // The server outlives each test, so every setting goes back to its default here: no
        // recorded answers, no busy answer, 200 for a matching digest, no extra header and no
        // stall.
        server.answers.clear();
        server.setBusy(null);
        server.digestCode = 200;
        server.header = "";
        server.stall = false;
        Phone.set(app, LINE_ON, IMSI_ON, "8982300000000000001", "359000000000001");
    }

    /**
     * Asserts the failure broadcast with the given ErrorCode and OnOff false; the defaults -1 and
     * true make a missing extra fail the assert rather than pass it.
     */
    private Intent fail(int errorCode) throws InterruptedException {
        Intent result = AndroidHost.link("localhost");
        assertEquals("com.almero.action.BPAS_LINK_FAIL", result.getAction());
        assertEquals(errorCode, result.getIntExtra("ErrorCode", -1));
        assertFalse(result.getBooleanExtra("OnOff", true));
        return result;
    }

    @Test
    public void subscriberIsProvisionedThroughTheDigestExchange() throws Exception {
        List<Intent> withoutPermission = new ArrayList<>();
        // Registered with no permission; after the looper has run, this receiver must have seen no
        // success broadcast even though the link succeeded.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                withoutPermission.add(intent);
            }
        }, new IntentFilter("com.almero.action.BPAS_LINK_SUCCESS"));
        Intent result = AndroidHost.link("localhost");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withoutPermission.isEmpty());

        assertEquals("com.almero.action.BPAS_LINK_SUCCESS", result.getAction());
        assertTrue(result.getBooleanExtra("OnOff", false));
        // A single attempt: the 401 challenge, then 200 for the digest reply.
        assertEquals(Arrays.asList(401, 200), server.answers);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(AndroidHost.APCS_DATA, LINE_ON + ".xml"));
        XPath xpath = XPathFactory.newInstance().newXPath();
        RPCSLinkConfigParameter parameter = result.getParcelableExtra("RPCSLinkConfigParameter");
        // Each String getter is checked against the document. The name after "get" is the parm
        // name unless PARM_NAMES maps it, and a mapped value containing "/" names a characteristic
        // type and parm. For example getCSCF_Address becomes
        // //characteristic[@type='LBO_P-CSCF_Address']/parm[@name='Address']/@value, while
        // getVersion becomes //parm[@name='version']/@value. A parm that is absent must give a
        // null getter value.
        for (Method getter : RPCSLinkConfigParameter.class.getDeclaredMethods()) {
            if (!getter.getName().startsWith("get") || getter.getReturnType() != String.class) continue;
            String field = getter.getName().substring(3);
            String parm = field;
            for (String name : PARM_NAMES) {
                if (name.startsWith(field + "=")) parm = name.substring(field.length() + 1);
            }
            String[] path = parm.split("/");
            Node value = (Node) xpath.evaluate((path.length == 2 ? "//characteristic[@type='" + path[0] + "']" : "/")
                    + "/parm[@name='" + path[path.length - 1] + "']/@value", doc, XPathConstants.NODE);
            // The field name is the assert message, so a failure says which getter differed.
            assertEquals(field, value == null ? null : value.getNodeValue(), getter.invoke(parameter));
        }
        NodeList ports = (NodeList) xpath.evaluate("//characteristic[@type='RTPPort']/parm/@value", doc, XPathConstants.NODESET);
        List<String> expectedPorts = new ArrayList<>();
        for (int i = 0; i < ports.getLength(); i++) expectedPorts.add(ports.item(i).getNodeValue());
        // Null slots are dropped before comparing, so the document's RTPPort values must match the
        // non-null entries of getRTP_Port in order.
        assertArrayEquals(expectedPorts.toArray(), Arrays.stream(parameter.getRTP_Port()).filter(Objects::nonNull).toArray());
        assertEquals("2.0.1.7", RPCSLinkConfig.APCS_VER);
    }

    @Test
    public void serviceStatusOtherThanOnGivesOnOffFalse() throws Exception {
        Phone.set(app, LINE_OFF, IMSI_OFF, "8982300000000000002", "359000000000002");
        Intent result = AndroidHost.link("localhost");
        assertEquals("com.almero.action.BPAS_LINK_SUCCESS", result.getAction());
        assertFalse(result.getBooleanExtra("OnOff", true));
    }

    @Test
    public void busyServerEndsTheAttemptsAtOnceAndSetsTheRetryAlarm() throws Exception {
        // " 30" makes the header "Retry-After: 30"; the client must turn that into 30 × 1000 =
        // 30000 ms, stop after this one request, and leave RetryAfter at 0.
        server.setBusy(" 30");
        assertEquals(30000, fail(503).getIntExtra("retryAfter", -1));
        assertEquals(Collections.singletonList(503), server.answers);
        assertEquals(0, RPCSLinkConfig.RetryAfter);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Exact equality needs the clock to be where it was when the alarm was set, 30000 ms
        // earlier than the trigger.
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
        assertEquals("com.almero.action.APCS_RETRYAFTER_TIMER", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void retryAfterIsReadWithoutSpacesAndADateIsSkipped() throws Exception {
        // "30 " gives "Retry-After:30 " with no space after the colon and one after the number,
        // and still yields 30000 ms.
        server.setBusy("30 ");
        assertEquals(30000, fail(503).getIntExtra("retryAfter", -1));
        assertEquals(Collections.singletonList(503), server.answers);

        server.answers.clear();
        // A date instead of a number gives retryAfter 0 and does not stop the attempts, so all
        // four requests get 503.
        server.setBusy(" Fri, 31 Dec 2027 23:59:59 GMT");
        assertEquals(0, fail(503).getIntExtra("retryAfter", -1));
        assertEquals(Arrays.asList(503, 503, 503, 503), server.answers);
    }

    @Test
    public void refusedDigestUsesUpFourAttempts() throws Exception {
        // LINE_ON paired with IMSI_OFF makes every digest response mismatch, so each of four
        // attempts is a challenge followed by 403.
        Phone.set(app, LINE_ON, IMSI_OFF, "8982300000000000001", "359000000000001");
        fail(403);
        assertEquals(Arrays.asList(401, 403, 401, 403, 401, 403, 401, 403), server.answers);
    }

    @Test
    public void unlistedCodeOrStalledAnswerToTheDigestUsesUpFourAttempts() throws Exception {
        // A matching digest now gets 404 plus an extra Expires header in every answer, and this
        // code ends as ErrorCode 0 after four attempts.
        server.digestCode = 404;
        server.header = "Expires: Sat, 01 Jan 2000 00:00:00 GMT\r\n";
        fail(0);
        assertEquals(Arrays.asList(401, 404, 401, 404, 401, 404, 401, 404), server.answers);

        server.answers.clear();
        server.digestCode = 200;
        // With stall set, the 200 headers arrive but the body never does until the client hangs
        // up; the failure reports ErrorCode 200 after four attempts.
        server.stall = true;
        fail(200);
        assertEquals(Arrays.asList(401, 200, 401, 200, 401, 200, 401, 200), server.answers);
    }

    @Test
    public void airplaneModeFailsWithCodeZeroBeforeAnyRequest() throws Exception {
        // With airplane mode on, the link fails with code 0 and the server sees no request.
        ShadowSettings.setAirplaneMode(true);
        fail(0);
        assertTrue(server.answers.isEmpty());
    }

    @Test
    public void imsNetworkThatCannotStartFailsWithoutAnAttempt() throws Exception {
        ShadowImsConnectivityManager ims = Shadow.extract(app.getSystemService(ConnectivityManager.class));
        // startUsingNetworkFeature now answers 3 instead of 0, and the link fails with code 0
        // before any request.
        ims.setFeatureResult(3);
        fail(0);
        assertTrue(server.answers.isEmpty());
    }

    @Test
    public void emptyUrlOrNullIntentJustEndsTheProcess() throws Exception {
        // An empty URL yields no BPAS_LINK_ broadcast at all, only the ended process.
        assertNull(AndroidHost.link(""));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        // The service is started directly with a null intent, bypassing the receiver; it must
        // still end its process, and neither case reaches the server.
        Robolectric.buildService(RPCSLinkClient.class).create().get().onStartCommand(null, 0, 1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(server.answers.isEmpty());
    }
}

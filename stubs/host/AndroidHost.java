/*
 * Stand-in for the Android host that runs the app here: Robolectric. start() is the README's
 * start command: with the APCS stand-in up and the phone stand-in set, the phone's other app
 * sends BPAS_LINK through the application context, the manifest's receiver gets it, the service
 * that the receiver started runs, and the broadcast that the service sends is printed with the
 * app's log.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import apcs.ApcsServer;

import com.almero.app.rpcslinkclient.RPCSLinkClient;
import com.almero.app.rpcslinkclient.RPCSLinkConfigParameter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {
    public static final File APCS_DATA = new File("stubs/apcs");

    /**
     * Sends BPAS_LINK with APCS_URL through the application context, runs the service that the
     * receiver started until it ends its process, and returns the result broadcast, if any.
     */
    public static Intent link(String apcsUrl) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowProcess.clearKilledProcesses();
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.almero.action.BPAS_LINK").putExtra("APCS_URL", apcsUrl));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(RPCSLinkClient.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int waited = 0; !ShadowProcess.wasKilled(Process.myPid()) && waited < 600; waited++) {
            Thread.sleep(100);
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().startsWith("com.almero.action.BPAS_LINK_")) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        try (ApcsServer server = new ApcsServer(APCS_DATA)) {
            Phone.set(RuntimeEnvironment.getApplication(), "01012345678", "450081234567890", "8982300000000000001", "359000000000001");
            Intent result = link("localhost");
            System.out.println("process ended: " + ShadowProcess.wasKilled(Process.myPid()));
            if (result == null) {
                System.out.println("no result broadcast");
                return;
            }
            System.out.println(result.getAction() + " OnOff=" + result.getBooleanExtra("OnOff", false)
                    + " ErrorCode=" + result.getIntExtra("ErrorCode", -1) + " retryAfter=" + result.getIntExtra("retryAfter", -1));
            RPCSLinkConfigParameter parameter = result.getParcelableExtra("RPCSLinkConfigParameter");
            if (parameter != null) {
                Method[] getters = RPCSLinkConfigParameter.class.getMethods();
                Arrays.sort(getters, (a, b) -> a.getName().compareTo(b.getName()));
                for (Method getter : getters) {
                    if (getter.getName().startsWith("get") && getter.getDeclaringClass() == RPCSLinkConfigParameter.class) {
                        Object value = getter.invoke(parameter);
                        System.out.println("  " + getter.getName().substring(3) + " = "
                                + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
                    }
                }
            }
        }
    }
}

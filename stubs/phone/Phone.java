/*
 * Stand-in for the phone itself, on top of Robolectric's own shadows: its line number, IMSI,
 * ICCID and IMEI, and Android's default host name check (OkHostnameVerifier, in android-all),
 * where the JVM's default refuses every name. ShadowImsConnectivityManager beside it stands in
 * for the IMS network.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.okhttp.internal.tls.OkHostnameVerifier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.shadows.ShadowTelephonyManager;

public final class Phone {
    private Phone() {
    }

    public static void set(Context context, String lineNumber, String imsi, String iccid, String imei) {
        // TelephonyManager.getDefault() is an instance of its own, apart from getSystemService's.
        ShadowTelephonyManager byDefault = shadowOf(TelephonyManager.getDefault());
        byDefault.setLine1Number(lineNumber);
        byDefault.setSimSerialNumber(iccid);
        ShadowTelephonyManager service = shadowOf(context.getSystemService(TelephonyManager.class));
        service.setSubscriberId(imsi);
        service.setDeviceId(imei);
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
}

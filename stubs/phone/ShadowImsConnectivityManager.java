/*
 * Stand-in for the phone's IMS network, which Robolectric lacks: startUsingNetworkFeature
 * answers 0 (the network is up) unless a test's own call sets another answer.
 * robolectric.properties names this shadow, so every run has it.
 */
package phone;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class ShadowImsConnectivityManager extends ShadowConnectivityManager {
    private int featureResult;

    public void setFeatureResult(int result) {
        featureResult = result;
    }

    @Implementation
    protected int startUsingNetworkFeature(int networkType, String feature) {
        return featureResult;
    }
}

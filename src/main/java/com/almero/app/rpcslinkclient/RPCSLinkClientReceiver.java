/*
 * Handles one broadcast action and ignores all others. On a match it first broadcasts an on/off
 * intent carrying true. It then copies the APCS URL and version extras into the static fields of
 * RPCSLinkConfig, and only after that starts the RPCSLinkClient service. Because the shared config
 * is written before startService, the new values are already in place when the service is started.
 */
package com.almero.app.rpcslinkclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class RPCSLinkClientReceiver extends BroadcastReceiver {
    private final String LOG_TAG = "RPCSLinkClient";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must match this string exactly; a receiver registered for other actions does
        // nothing for them.
        if (intent.getAction().equals("com.almero.action.BPAS_LINK")) {
            try {
                Intent intentOnOff = new Intent("com.almero.CSP_MMS_ONOFF");
                intentOnOff.putExtra("onoff", true);
                context.sendBroadcast(intentOnOff);
                Log.e(LOG_TAG, "[RPCSLink] Sending voidcall protection 'onoff', true....");
                Log.e(LOG_TAG, "[RPCSLink] +++++++++++++++++++ RPCSLinkClientReceiver START ++++++++++++++++++++++++");
                Log.d(LOG_TAG, "[RPCSLink] Received APCS URL is " + intent.getStringExtra("APCS_URL"));
                // A missing URL extra keeps the previous or default URL, but an empty string still
                // overwrites it, unlike the version check below.
                if (intent.getStringExtra("APCS_URL") != null) {
                    RPCSLinkConfig.APCS_URL = intent.getStringExtra("APCS_URL");
                }
                if (intent.getStringExtra("APCS_VERSION") != null) {
                    String strAPCSvar = intent.getStringExtra("APCS_VERSION");
                    if (!TextUtils.isEmpty(strAPCSvar)) {
                        RPCSLinkConfig.APCS_VER = strAPCSvar;
                        Log.d(LOG_TAG, "Received APCS_VERSION is " + RPCSLinkConfig.APCS_VER);
                    }
                }
                Intent ServiceIntent = new Intent(context, RPCSLinkClient.class);
                context.startService(ServiceIntent);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "[RPCSLink] RuntimeException", e);
            }
        }
    }
}

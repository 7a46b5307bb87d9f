/*
 * Holds process-wide settings as static fields: fixed constants for the connection and request
 * codes, and mutable strings that other classes overwrite at run time, as the receiver does with
 * APCS_URL and APCS_VER. Some fields are initialised from other fields when the class loads, so
 * they keep those first values even if the source field is reassigned later.
 */
package com.almero.app.rpcslinkclient;

import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

public class RPCSLinkConfig {
    public static final byte COMPLETE_CODE_FAIL = 49;
    public static final byte COMPLETE_CODE_OK = 48;
    public static final int DEST_PORT = 443;
    public static final int EUI_64_VERSION = 2;
    public static final String HTTP_VERSION = "HTTP/1.1";
    public static final String INTENT_APCS_LINK_FAIL = "com.almero.action.BPAS_LINK_FAIL";
    public static final String INTENT_APCS_LINK_SUCCESS = "com.almero.action.BPAS_LINK_SUCCESS";
    public static final int MAC_48_VERSION = 1;
    public static final byte REQ_TYPE_401 = 2;
    public static final byte REQ_TYPE_407 = 3;
    public static final byte REQ_TYPE_INIT = 1;
    public static final String SOFTWARE_VERSION = Build.MODEL;
    /**
     * Read once when the class loads, so a SIM change afterwards is not reflected here.
     */
    public static final String ICCID_NUM = TelephonyManager.getDefault().getSimSerialNumber();
    public static String HTTP_URL = "/VoLTE/Config";
    public static String APCS_VER = "1.0.0.0";
    public static String APCS_URL = "apcs.provider.example";
    public static String RPCSIpAddress = "203.0.113.22";
    public static String RPCSType = "VOLTE";
    public static String XVoLTEUserID = "00000000000";
    public static String AuthHeader = "";
    public static String AuthRealm = "";
    public static String AuthNonce = "";
    /**
     * Copies XVoLTEUserID at class load; assigning XVoLTEUserID later leaves AuthName unchanged,
     * and Authuri and XServiceID behave the same way.
     */
    public static String AuthName = XVoLTEUserID;
    public static String Authuri = HTTP_URL;
    public static String AuthResponse = "";
    public static String XServiceID = RPCSType;
    public static String XIMSAUTHTYPE = "";
    /**
     * Joins the model and baseband property, e.g. model "X1" with the property unset gives
     * "X1/unknown".
     */
    public static String UserAgent = SOFTWARE_VERSION + "/" + SystemProperties.get("ro.product.baseband_ver", "unknown");
    public static int RetryAfter = 0;
    public static String ABCAddPort = "";
    public static String AUTHUserName = "";
    public static String AUTHUserPwd = "";
}

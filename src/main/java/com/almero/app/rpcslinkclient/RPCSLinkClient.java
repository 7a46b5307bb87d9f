/*
 * Runs a one-shot provisioning exchange with a configuration server each time the service is
 * started, on a background AsyncTask. The task resolves the server name, requests routes over the
 * IMS mobile network and opens a fresh TLS socket for each of two HTTP GET requests. The first
 * request must draw a 401 digest challenge, whose realm and nonce feed a response hash built from
 * the SIM subscriber id. The second request's 200 reply carries XML that is parsed into a
 * parameter object. Results are broadcast under a permission, and the run ends by killing the
 * process. State moves between steps through static RPCSLinkConfig fields and the task's fields,
 * and a 503 with a retry delay arms a wake-up alarm.
 */
package com.almero.app.rpcslinkclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.LinkProperties;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;


import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An unbound service: work begins in onStartCommand and ends in exit(), which kills the whole
 * process rather than stopping the service, so onDestroy is not reached on that path.
 */
public class RPCSLinkClient extends Service {
	private static final String TAG = "RPCSLinkClient";
	/**
	 * Action of the broadcast that the retry-after alarm fires; the intent carries no extras.
	 */
	private static final String INTENT_APCS_RETRYAFTER_TIMER = "com.almero.action.APCS_RETRYAFTER_TIMER";
	static int actionCode = 0;
    static int seq = 0;
    
    Timer Rx_timer = null;

	/**
	 * The system creates the service through this constructor, which records the instance in the
	 * static mRPCSLinkClient.
	 */
	public RPCSLinkClient()
	{
		mRPCSLinkClient = this;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[RPCSLink] == RPCSLinkClient  onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private static RPCSLinkClient mRPCSLinkClient;

	/**
	 * Counts start commands for the log; it is read before the increment, so the first start logs
	 * 0.
	 */
	static int startCount = 0;
    static boolean tapsprovisioning = false;
    /**
     * A null intent ends the process at once. Otherwise each start launches a new RPCSLinkStart;
     * the default AsyncTask executor runs such tasks one after another, not in parallel.
     * START_NOT_STICKY keeps the system from recreating the service after the process dies.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	 super.onStart(intent, startId);
         if(intent == null)
         {
         	Log.d(TAG,"[RPCSLink] RPCSLinkClient onStartCommand, intent is null ");
         	// exit kills the process, so the return below is not expected to run on this path.
         	exit();
         }else
         {
         	Log.d(TAG, "[RPCSLink] RPCSLinkClient  onStartCommand" + " startCount: " + startCount++);
         	tapsprovisioning = false;
         	new RPCSLinkStart().execute();
         }
        return START_NOT_STICKY;
    }

    /**
     * Killing the process ends the running task and everything else in it. An alarm already handed
     * to AlarmManager is held by the system and still fires.
     */
    public void exit() {
		Log.d(TAG, "[RPCSLink] " + "exit()");
		
		/** process kill */
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onDestroy() {
		// Cancels the retry alarm only if this instance still holds its PendingIntent; an alarm
		// set by an earlier process is not touched.
		stopAPCSRetryAfterAlarm();
		super.onDestroy();
		Log.d(TAG, "[RPCSLink] RPCSLinkClient onDestroy");
	}
	/**
	 * PendingIntent of the retry-after alarm set by this instance, or null when none is pending.
	 */
	private PendingIntent mAPCSRetryAfterAlarmIntent = null;

	/**
	 * Arms a one-shot alarm that wakes the device RetryAfter milliseconds from now on the
	 * elapsed-realtime clock. For example, RetryAfter 30000 fires the broadcast 30 seconds later,
	 * even across a clock change.
	 */
	private void startAPCSRetryAfterAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Log.d(TAG, "startAPCSRetryAfterAlarm:" + RPCSLinkConfig.RetryAfter);
		
		Intent intent = new Intent(INTENT_APCS_RETRYAFTER_TIMER);
		
		// Any earlier alarm is cancelled first, so repeated calls while one reply is read leave
		// only the latest alarm pending.
		if(mAPCSRetryAfterAlarmIntent != null)
		{
			am.cancel(mAPCSRetryAfterAlarmIntent);
			mAPCSRetryAfterAlarmIntent = null;
		}
		// Request code 0 with the same action yields the same PendingIntent each time, and
		// FLAG_UPDATE_CURRENT reuses it instead of creating a second one.
		mAPCSRetryAfterAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+RPCSLinkConfig.RetryAfter, mAPCSRetryAfterAlarmIntent);
	}

	protected void stopAPCSRetryAfterAlarm(){
		Log.d(TAG, "stopAPCSRetryAfterAlarm");
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if(mAPCSRetryAfterAlarmIntent != null)
		{
			am.cancel(mAPCSRetryAfterAlarmIntent);
			mAPCSRetryAfterAlarmIntent = null;
		}
	}
	
	
	/**
	 * One provisioning run; its fields carry state across the retries of doInBackground and
	 * between the request and reply helpers, so a new instance is needed per run.
	 */
	private class RPCSLinkStart extends AsyncTask <Void, Void, Void> {
	
		/**
		 * All addresses resolved for the server name on the latest attempt.
		 */
		InetAddress[] ia = null;
		
		/**
		 * Socket of the request in progress; the second request replaces it with a new connection.
		 */
		SSLSocket sendSocket = null;
		SSLSocket receiveSocket = null;
		/**
		 * Socket most recently built by RPCSSocketOpenSSL, set to null on every failure path
		 * there.
		 */
		SSLSocket ssl = null;
		/**
		 * Reply text gathered line by line, joined without line breaks.
		 */
		String Response = "";
		/**
		 * Set when the first reply's status line holds 401; RPCSCheckConfig continues to the
		 * second request only when it is true.
		 */
		boolean Error401 = false;
		boolean isSuccess = false;
		/**
		 * Status taken from the latest reply's status line, or 0 when none of the watched codes
		 * matched.
		 */
		int ErrorCode = 0;
	    int retryCount = 0;// for checking re-CheckConfig
	    /**
	     * Doubled before each sleep, so the waits between the four attempts are 2000, 4000 and
	     * 8000 ms.
	     */
	    int retryTime = 1000;
	    boolean authInfo = false;
	    HttpURLConnection sendMsg = null;
	    /**
	     * Filled by parseXML on a 200 reply and sent in the success broadcast.
	     */
	    RPCSLinkConfigParameter ConfigParam = null;
	    /**
	     * Obtained when the task object is constructed, on the thread that calls execute.
	     */
	    ConnectivityManager cm= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		/**
		 * Runs off the main thread: checks configuration and airplane mode, makes up to four
		 * attempts at the two-request exchange, then broadcasts success or failure and kills the
		 * process.
		 */
		@Override
		protected Void doInBackground(Void... arg) {
			
			int airplane = 0;
			
			// With no server name configured the process ends without any broadcast.
			if ( TextUtils.isEmpty(RPCSLinkConfig.APCS_URL) )
			{
				exit();
				return null;
			}

	    	// Only a result of 0 goes on to the exchange; any other result skips it and reaches
	    	// the failure broadcast with ErrorCode 0.
	    	int result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableIMS");
	    	if ( result == 0 )
	    	{
	    		// A value of 1 means airplane mode is on: the retry alarm is cancelled, a failure
	    		// with code 0 and no delay is broadcast and the process ends.
	    		airplane = Settings.System.getInt(RPCSLinkClient.this.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	    		if(airplane == 1) {
	    			
	    			Log.d(TAG, "[RPCSLink] airplane mode");
	    			stopAPCSRetryAfterAlarm();
	                sendResult(false, false, 0, 0);
	                exit();
	    			return null;
	    		}
			    // Each pass resolves the name, routes the addresses and runs the whole exchange.
			    // The loop ends early on a 200 reply, or on a 503 that set a nonzero RetryAfter;
			    // any other outcome retries, up to four passes in all.
			    do {
				    try {
						// On UnknownHostException, RPCSIpAddress keeps its earlier value and the
						// attempt still goes ahead with it.
						ia = InetAddress.getAllByName(RPCSLinkConfig.APCS_URL);
						for (int i = 0; i < ia.length; i++) {
							// A route is requested for every resolved address.
							cm.requestRouteToHostAddress(ConnectivityManager.TYPE_MOBILE_IMS, ia[i]);
					        // use the server address of the same IP family as the local address
					        if (getIpAddrType(ia[i].getHostAddress()).equals(getIpAddrType(getLocalIpAddress()))) {
					        	RPCSLinkConfig.RPCSIpAddress = ia[i].getHostAddress();
					        }
					        Log.d(TAG, "[RPCSLink] RouteToHost : URL=" + RPCSLinkConfig.APCS_URL + " , IP Address=" + ia[i].getHostAddress());
						}
				        Log.d(TAG, "[RPCSLink] RPCSIpAddress = " + RPCSLinkConfig.RPCSIpAddress);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}

			        // A true result with a code other than 200 is not success and falls through to
			        // another attempt.
			        if ( RPCSCheckConfig(RPCSLinkConfig.RPCSType)) {
			        	if (ErrorCode  == 200){
			        		Log.d(TAG, "[RPCSLink] RPCSCheckConfig()= true, 200");
			        		isSuccess = true;
			        		break;
			        	}
			        } else {
			        	// check re-request when other error occurs
			        	if (ErrorCode == 503) {
			        		if (RPCSLinkConfig.RetryAfter != 0) {
			        			Log.d(TAG, "[RPCSLink] RPCSCheckConfig()= false, 503");
			        			isSuccess = false;
			        			break;
			        		}
			        	}
			        }
			        Log.d(TAG, "[RPCSLink] retry = " + retryCount);
			        retryCount = retryCount + 1;
			        retryTime = retryTime * 2;
			        try {
				        if (retryCount < 4) {
				        	// No sleep follows the fourth pass, so a run that fails four times
				        	// waits 14 seconds in total between attempts.
				        	Thread.sleep(retryTime);
				        }
			        } catch(InterruptedException e) {
			        	e.printStackTrace();
			        }
			    } while (retryCount < 4 );
	
			    // Releases the network feature once the loop ends, whether it succeeded or not.
			    cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableIMS");
	    	}
		    // send broadcast
			if (isSuccess) {
				Log.e(TAG, "[RPCSLink] send com.almero.action.BPAS_LINK_SUCCESS");
				// OnOff is true only for the exact, case-sensitive value "ON" read from
				// ServiceStatus.
				if(ConfigParam.getOnOff().equals("ON")) {
					
					sendResult(true, true, 0, 0);					
				} else {
					sendResult(true, false, 0, 0);					
				}
			} else {
				// The failure broadcast reports the last status and the delay in milliseconds;
				// RetryAfter is cleared once it has been reported.
				sendResult(false, false, ErrorCode, RPCSLinkConfig.RetryAfter);
				RPCSLinkConfig.RetryAfter = 0; // initialised
			}
			
			// The process ends here whatever the outcome.
			exit();
			
			return null;
		}

		// XVoLTEUserID and AuthName from the line number
	    private boolean RPCSLinkSetPersonality() {
	    	boolean ret = true;
	    	
	    	// The line number read from the SIM becomes the user id header.
	    	RPCSLinkConfig.XVoLTEUserID = TelephonyManager.getDefault().getLine1Number();
	        if (RPCSLinkConfig.XVoLTEUserID != null && RPCSLinkConfig.XVoLTEUserID.length() > 1) {
	        	// Requires at least two characters and drops the first one; for example "0123"
	        	// gives AuthName "123", which the Authorization header later sends as username
	        	// "82123". Null, empty or one-character numbers return false.
	        	RPCSLinkConfig.AuthName = RPCSLinkConfig.XVoLTEUserID.substring(1, RPCSLinkConfig.XVoLTEUserID.length());
	        } else
	        	ret = false;
		
	        return ret;
	    }

		// Calculate Response
		private void CalculateAuthResponse(String nonce) {     
		    // Computes the digest response from the static AuthNonce, which RPCSLinkRxStart filled
		    // from the challenge.
		    TelephonyManager tm = (TelephonyManager)RPCSLinkClient.this.getSystemService(Context.TELEPHONY_SERVICE);	
		    
		    Log.d(TAG, "[RPCSLink] CalculateAuthResponse entrance");
		    
		    // The subscriber id is null when the SIM cannot be read; HashData then returns "", so
		    // for nonce "abc" the hashed text is just "abc:".
		    String IMSI = tm.getSubscriberId();

		    Log.d(TAG, "CalculateAuthResponse : IMSI read");
		    
		    Log.d(TAG, "AuthNonce : AuthNonce =" + RPCSLinkConfig.AuthNonce);
 
		    // The subscriber id is hashed to 64 lowercase hex digits, then "nonce:" plus that hex
		    // is hashed again into 32 hex digits.
		    RPCSLinkConfig.AuthResponse = HashData(RPCSLinkConfig.AuthNonce + ":" + HashData(IMSI, "SHA256"), "MD5");
		    Log.d(TAG, "Response calculated");
		    Log.d(TAG, "[RPCSLink] CalculateAuthResponse end");
		}
		
		/**
		 * Returns the digest as lowercase hex, or "" for null input or an algorithm the platform
		 * lacks. Input bytes use the platform default charset.
		 */
		private String HashData (String DATA, String Algorithm) {
			String HashDATA = "";
			
			if (DATA != null) {
		    	try{
		    		Log.e(TAG, "DATA length = " + DATA.length());
		    		MessageDigest md = MessageDigest.getInstance(Algorithm);
		    		md.update(DATA.getBytes());
		    		byte[] Digest = md.digest();
		    		
		    		// Only the exact name "SHA256" gets 64 digits; every other name is formatted
		    		// to 32.
		    		if (Algorithm.equals("SHA256")) {		    			
		    			// BigInteger drops leading zero bytes, and the zero-padded width restores
		    			// them; a digest starting with 0x00 would otherwise print two digits
		    			// short.
		    			HashDATA = String.format("%064x",new BigInteger(1,Digest));
		    		} else {
		    			HashDATA = String.format("%032x",new BigInteger(1,Digest));
		    		}
		    		
		    	} catch (NoSuchAlgorithmException e) {
		    		Log.e(TAG, "[RPCSLink] Hash "+ Algorithm +" Fail!!!!!!");
		    	}
		    	Log.d(TAG, "DATA for Algorithm =" + Algorithm + "   HashData done");
			}
			return HashDATA;
		}
	        
	    /**
	     * Runs the challenge-response exchange on two connections and returns true only when the
	     * second reply was read successfully. It returns false when a socket cannot be opened,
	     * when the line number is missing, when the first reply cannot be read or is not a 401, or
	     * when the second reply fails.
	     */
	    private boolean RPCSCheckConfig(String serviceType){
	    	boolean ret = true;   	
	    	// A challenge or response text from an earlier attempt must not carry over.
	    	Error401 = false;
	    	Response = "";
	    	
	        // A new TLS connection is opened per request, because each request asks the server to
	        // close the stream after replying.
	        sendSocket = tRPCSSocketOpenSSL();
	    	if (sendSocket == null) {
	    		ret = false;
	    	} else {
	    		Log.d(TAG, "[RPCSLink] [1] alloc sendSocket the end");
	    		
		        if (sendSocket != null && sendSocket.isConnected() == true) {
		        	Log.e(TAG, "[RPCSLink] [1] Startup_Req - First HTTP GET");
			        RPCSLinkMessage.RPCSLinkStReqMsg txGetReq = new RPCSLinkMessage().new RPCSLinkStReqMsg();
	
			        TelephonyManager telephonyManager = (TelephonyManager) RPCSLinkClient.this.getSystemService(Context.TELEPHONY_SERVICE);
			        
			        // The device id is passed to the header builders for both requests.
			        String imei = telephonyManager.getDeviceId();
	
			        BufferedOutputStream bos;
			        DataOutputStream dos;
				    try{   	
				        bos = new BufferedOutputStream(sendSocket.getOutputStream());
				        dos = new DataOutputStream(bos);    
						// Checked after the streams are set up; on failure the connection is
						// closed before returning.
						if (RPCSLinkSetPersonality() == false) {
							sendSocket.close();
							return false;
						}
						
						// The auth type header is built from ICCID_NUM with a trailing "f".
						RPCSLinkConfig.XIMSAUTHTYPE = "AKA;"+RPCSLinkConfig.ICCID_NUM+"f";
				        Log.d(TAG, "[RPCSLink] [1] doAKA add X-IMS-AUTH-TYPE Header");
				        
				        // Request line "GET <HTTP_URL>?vers=<APCS_VER> <HTTP_VERSION>"; APCS_VER
				        // can have been replaced by a version parsed from an earlier reply in this
				        // process.
				        txGetReq.setRPCSLinkStReqHdr("GET "+ RPCSLinkConfig.HTTP_URL +
				        		"?vers="+ RPCSLinkConfig.APCS_VER +" " + RPCSLinkConfig.HTTP_VERSION,
				        		"Host: "+ RPCSLinkConfig.RPCSIpAddress,
				        		"User-Agent: " + RPCSLinkConfig.UserAgent,
				        		"X-VOLTE-USER-ID: " + RPCSLinkConfig.XVoLTEUserID,
				        		"X-SERVICE-ID: " + RPCSLinkConfig.XServiceID,
				        		"X-IMS-AUTH-TYPE: " + RPCSLinkConfig.XIMSAUTHTYPE,
				        		"X-IMEI: " + imei
				        		);
						
				        // writeBytes sends only the low byte of each char, so header values must
				        // be ASCII to go out unchanged.
				        dos.writeBytes(txGetReq.httpURL);
				        dos.writeBytes(txGetReq.Host);
				        dos.writeBytes(txGetReq.UA);
				        dos.writeBytes(txGetReq.XVoLTEUID);
				        dos.writeBytes(txGetReq.ServiceID);
				        dos.writeBytes(txGetReq.IMSAuthType);
				        // "Connection: close" makes the server end the stream after its reply.
				        // RPCSLinkRxStart treats end of stream (a null readLine) as the end of the
				        // response.
				        dos.writeBytes("Connection: close\r\n");
				        dos.writeBytes("Content-Length: 0\r\n");
				        dos.writeBytes("\r\n");		

				        // Without this flush the request could sit in the BufferedOutputStream,
				        // and the read below would give up after the 3000 ms socket timeout.
				        dos.flush();
					        
					    txGetReq.printRPCSLinkStReq(txGetReq);
					    
					    if (RPCSLinkRxStart() == false)
					    {
					    	Log.d(TAG, "[RPCSLink] [2] Receive Rx fail");
					    	sendSocket.close();
					    	return false;
					    }
		
					    // An IOException in this block skips to the 401 check, which returns false
					    // unless a 401 was already read.
					    sendSocket.close();
				        
				    } catch (IOException e1) {
				        Log.d(TAG, "[RPCSLink] [RPCSLinkStart][1][2] Trying Tx/Rx fail");
				        Log.e(TAG, "IOException =" + e1);
				    } 
				    
					// A 503 first reply also returns false here, leaving ErrorCode and RetryAfter
					// for doInBackground to act on.
					if (Error401 == false)
					{
						Log.d(TAG, "[RPCSLink] RPCSLinkClient exit because 1st Response is not 401!!!!!!!!!!");
						return false;
					}

					// This must run after RPCSLinkRxStart, which fills in AuthNonce and AuthRealm
					// from the 401 challenge.
					CalculateAuthResponse(RPCSLinkConfig.AuthNonce);
	
				    Log.d(TAG, "[RPCSLink] [1,2] First HTTP GET success");
					Log.d(TAG, "[RPCSLink] [2] Receive Rx for Startup_Req - 401");
					// The first connection was closed above; this new one carries the
					// authenticated request.
					sendSocket = tRPCSSocketOpenSSL();
			        if (sendSocket != null && sendSocket.isConnected() == true) {
			        	Log.d(TAG, "[RPCSLink] [3] SIPConf_Req <-> SIPConf_Cnf -- second HTTP GET");
			        	
					    RPCSLinkMessage.RPCSLinkSIPCnfReqMsg txSIPReq = new RPCSLinkMessage().new RPCSLinkSIPCnfReqMsg();
	
					    try{	
					    	Log.d(TAG, "[RPCSLink] [RPCSLinkStart]"+ " -- second GET entrance");
					        bos = new BufferedOutputStream(sendSocket.getOutputStream());
					        dos = new DataOutputStream(bos);
							if (RPCSLinkSetPersonality() == false) {
								sendSocket.close();
								return false;
							}
					        RPCSLinkConfig.XIMSAUTHTYPE = "AKA;"+RPCSLinkConfig.ICCID_NUM+"f";
					        Log.d(TAG, "[RPCSLink] [1] doAKA add X-IMS-AUTH-TYPE Header");
					        
					        
					        // The Authorization pieces are the realm and nonce from the challenge,
					        // username "82" plus AuthName, Authuri and the computed response.
					        txSIPReq.setRPCSLinkSIPCnfReqMsgHdr("GET "+ RPCSLinkConfig.HTTP_URL +
					        		"?vers="+ RPCSLinkConfig.APCS_VER +" " + RPCSLinkConfig.HTTP_VERSION,
					        		"Host: "+ RPCSLinkConfig.RPCSIpAddress,
					        		"User-Agent: " + RPCSLinkConfig.UserAgent,
					        		"X-VOLTE-USER-ID: " + RPCSLinkConfig.XVoLTEUserID,
					        		"X-SERVICE-ID: " + RPCSLinkConfig.XServiceID,
					        		"X-IMS-AUTH-TYPE: " + RPCSLinkConfig.XIMSAUTHTYPE,
					        		"X-IMEI: " + imei,
					        		"Authorization: " + "Digest realm=\"" + RPCSLinkConfig.AuthRealm + "\"",
					        		"nonce=\"" + RPCSLinkConfig.AuthNonce + "\"",
					        		"username=\"" + "82" + RPCSLinkConfig.AuthName + "\"",
					        		"uri=\"" + RPCSLinkConfig.Authuri + "\"",
					        		"response=\"" + RPCSLinkConfig.AuthResponse + "\""
					        	);
						        
					        dos.writeBytes(txSIPReq.httpURL);
					        dos.writeBytes(txSIPReq.Host);
					        dos.writeBytes(txSIPReq.UA);
					        dos.writeBytes(txSIPReq.AuthHeader);
					        dos.writeBytes(txSIPReq.XVoLTEUID);
					        dos.writeBytes(txSIPReq.ServiceID);
					        dos.writeBytes(txSIPReq.IMSAuthType);
					        dos.writeBytes("Connection: close\r\n");
					        dos.writeBytes("Content-Length: 0\r\n");
					        dos.writeBytes("\r\n");
					        dos.flush();
						    txSIPReq.printRPCSLinkSIPCnfReqMsg(txSIPReq);
		
						    // True only for a 200 reply with well-formed XML, or for another code
						    // once an XML declaration line was read.
						    if (RPCSLinkReqIndStart() == false)
						    {
								Log.d(TAG, "[RPCSLink] [4] Receive Rx fail");
								sendSocket.close();
								return false;
							}
						    
						    sendSocket.close();
					    } catch (IOException e1) {
					        Log.d(TAG, "[RPCSLink] [RPCSLinkStart] [2] Trying Rx fail");
					        Log.e(TAG, "IOException =" + e1);
					        // Unlike the first exchange, an IOException on the second returns
					        // false at once.
					        return false;
					    }
			        }
					 else {
							Log.e(TAG, "[RPCSLink] sendSocket.isConnected() == false");
							ret = false;
					 }
		        } else {
	        		Log.e(TAG, "[RPCSLink] sendSocket.isConnected() == false");
	        		ret = false;
		        }
	    	}
	        return ret;
	    }
	    
	    /**
	     * Reads the first reply until the server closes the stream, appending every line to
	     * Response and taking the status code, realm, nonce and Retry-After from it. Returns true
	     * if at least one line was read; a read error or the 3000 ms timeout gives false.
	     */
	    public boolean RPCSLinkRxStart() {
	    	Log.d(TAG, "[RPCSLink] [2]:[RPCSLinkRxStart] Startup_Res entrance");
	    	
	    	boolean ret = false;
		    	    
		    BufferedInputStream isr = null;
			try {
				// On failure to get the input stream the socket is closed here, and the caller
				// closes it again.
				isr = new BufferedInputStream(sendSocket.getInputStream());
			} catch (IOException e) {
				try {
					sendSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				return false;
			}
			DataInputStream br = new DataInputStream(isr);
			ErrorCode = 0;
	
			while(true) {			
				String input_data = null;
				try {
					
						// readLine strips the line terminator and maps each byte to one char, so
						// non-ASCII bytes are not decoded as UTF-8.
						input_data = br.readLine();
						
						if(input_data == null) {
							
							// No line at all before end of stream counts as a failed read.
							if (Response == "")
							{
								ret = false;
								break;
							}
							ret = true;
							break;
						}
						Log.e(TAG, "[RPCSLink] input_data = " + input_data);
						Response = Response + input_data;
						
						// The code is taken from the status line alone, when it holds "401" or
						// "503", so a header that holds those digits cannot set it. Clearing it
						// to 0 beforehand keeps a code from an earlier response from blocking this.
						if ( ErrorCode == 0 && input_data.startsWith("HTTP/") ) {
							// status code from the status line
							if (input_data.matches(".*401.*")) {
								Error401 = true;
								ErrorCode = 401;
							} else if (input_data.matches(".*503.*")) {
								ErrorCode = 503;
							}
						}
						
						if ( input_data.matches(".*realm.*") ) {
							// For the line `WWW-Authenticate: Digest realm="r1", nonce="n1"`, the
							// first quote after the last "realm" and the next quote bound "r1";
							// nonce is found the same way and gives "n1".
							int startPoint = input_data.indexOf("\"",  input_data.lastIndexOf("realm"));
							int endPoint = input_data.indexOf("\"",  startPoint + 1);
							RPCSLinkConfig.AuthRealm = input_data.substring(startPoint + 1, endPoint);
							Log.e(TAG, "[RPCSLink] RPCSLinkConfig.AuthRealm = " + RPCSLinkConfig.AuthRealm);
						}
						
						if ( input_data.matches(".*nonce.*") ) {
							int startPoint = input_data.indexOf("\"",  input_data.lastIndexOf("nonce"));
							int endPoint = input_data.indexOf("\"",  startPoint + 1);
							RPCSLinkConfig.AuthNonce = input_data.substring(startPoint + 1, endPoint);
							Log.e(TAG, "[RPCSLink] RPCSLinkConfig.AuthNonce = " + RPCSLinkConfig.AuthNonce);
						}
						if ( ErrorCode == 503 ) {
							if ( input_data.matches(".*Retry-After.*") ) {
								int startPoint = input_data.indexOf(":",  input_data.lastIndexOf("Retry-After:"));
								// The value is read after the ":" that follows the header name,
								// without spaces, and converted from seconds to milliseconds. For
								// example, "Retry-After: 30" gives 30000. A value that is not a
								// number, such as a date, leaves RetryAfter as it was.
								RPCSLinkConfig.RetryAfter = Integer.parseInt(input_data.substring(startPoint + 1).trim()) * 1000;
								Log.e(TAG, "[RPCSLink] RPCSLinkConfig.RetryAfter = " + RPCSLinkConfig.RetryAfter);
							} else if ( input_data.matches(".*RetryAfter.*") ) {
								int startPoint = input_data.indexOf(":",  input_data.lastIndexOf("RetryAfter:"));
								RPCSLinkConfig.RetryAfter = Integer.parseInt(input_data.substring(startPoint + 1).trim())* 1000;
								Log.e(TAG, "[RPCSLink] RPCSLinkConfig.RetryAfter = " + RPCSLinkConfig.RetryAfter);
							}
							// Checked on every line once the code is 503, so the alarm is re-armed
							// for each later line, and each call cancels the one before.
							if (RPCSLinkConfig.RetryAfter > 0) {
								startAPCSRetryAfterAlarm();
							}
						}
					
				} catch(IOException e) {
					e.printStackTrace();
					ret = false;
					break;
				} catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
			}
	
			return ret;
	    }
	    
	    /**
	     * Reads the second reply to the end of stream, sets ErrorCode from its status line and
	     * keeps only the XML part of the body in Response.
	     */
	    public boolean RPCSLinkReqIndStart() {
	    	Log.d(TAG, "[RPCSLink] [4]:[RPCSLinkReqIndStart] Startup_Res entrance");
	    	boolean ret = false;
	    	
	    	// RPCSCheckConfig calls this only after its own connection check; the test guards
	    	// direct calls.
	    	if ( sendSocket == null || sendSocket.isConnected() == false )
	    	{
	    		Log.e(TAG, "[RPCSLink] sendSocket.isConnected() == false");
	    		return false;
	    	}
	    	
		    BufferedInputStream isr = null;
			try {
				isr = new BufferedInputStream(sendSocket.getInputStream());
			} catch (IOException e) {
				try {
					sendSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				return false;
			}
			
			DataInputStream br = new DataInputStream(isr);
			String input_data = null;
			// The first reply's text is dropped here so only the second reply's body is parsed.
			Response = "";
			// Clears the 401 left from the first reply, so the status line of this reply can set
			// the code.
			ErrorCode = 0;
	
			while(true) {
				try {
					input_data = br.readLine();
						if(input_data == null) {
							// Response stays the empty literal until an XML declaration line is
							// appended, so this is true only once that line was seen.
							ret = Response != "";
							break;
						}
						Log.e(TAG, "[RPCSLink] input_data2 = " + input_data);
					
						// The status line alone sets the code, when it holds one of these
						// substrings. When it holds several, the earlier test wins, so a line
						// with both "200" and "503" gives 200.
						if (ErrorCode == 0 && input_data.startsWith("HTTP/")) {
							// status code from the status line
							if (input_data.matches(".*200.*")) {
								ErrorCode = 200;
							} else if (input_data.matches(".*400.*")) {
								ErrorCode = 400;
							} else if (input_data.matches(".*403.*")) {
								ErrorCode = 403;
							} else if (input_data.matches(".*500.*")){
								ErrorCode = 500;
							} else if (input_data.matches(".*503.*")){
								ErrorCode = 503;
							}
							Log.e(TAG, "[RPCSLink] ErrorCode = " + ErrorCode);
						}
						
						// Same Retry-After handling as in RPCSLinkRxStart, including re-arming the
						// alarm on each later line.
						if ( ErrorCode == 503 ) {
							
							
							if ( input_data.matches(".*Retry-After.*") ) {
								int startPoint = input_data.indexOf(":",  input_data.lastIndexOf("Retry-After:"));
								RPCSLinkConfig.RetryAfter = Integer.parseInt(input_data.substring(startPoint + 1).trim()) * 1000;
								Log.e(TAG, "[RPCSLink] RPCSLinkConfig.RetryAfter = " + RPCSLinkConfig.RetryAfter);
							} else if ( input_data.matches(".*RetryAfter.*") ) {
								int startPoint = input_data.indexOf(":",  input_data.lastIndexOf("RetryAfter:"));
								RPCSLinkConfig.RetryAfter = Integer.parseInt(input_data.substring(startPoint + 1).trim())* 1000;
								Log.e(TAG, "[RPCSLink] RPCSLinkConfig.RetryAfter = " + RPCSLinkConfig.RetryAfter);
							}
							if (RPCSLinkConfig.RetryAfter > 0) {
								startAPCSRetryAfterAlarm();
							}
						}
						// Lines before the XML declaration are dropped, so the status line and
						// headers never reach the parser; from the declaration on, each line is
						// appended.
						if (Response != "") {
							Response = Response + input_data;
						}
						// The declaration line is appended by this test, since Response is still
						// empty when it arrives.
						if (input_data.matches(".*xml version.*")) {
							Response = Response + input_data;
						}
					
				} catch (IOException e) {
					// A read timeout or a dropped connection ends the response as failed.
					e.printStackTrace();
					return false;
				} catch (NullPointerException | NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
			}
			// The XML is parsed only for a 200 response, which succeeds only if it parses. Any
			// other code leaves ConfigParam unchanged and keeps the end-of-stream result.
			if (ErrorCode == 200) {
				ret = parseXML(Response);
			}
			
			return ret;
	    }
	    
	    // parses the provisioning XML into ConfigParam; false if it is not well-formed XML
	    boolean parseXML(String Response) {
	    	 DocumentBuilder t_db = null;
	     	 InputSource t_is = new InputSource();
	     	 Element t_element = null;
	     	 // A new parameter object is created on every parse, so values from an earlier
	     	 // response never carry over. A parse exception leaves it partly filled and gives false.
	     	 ConfigParam = new RPCSLinkConfigParameter();
	     	 try{
	     		 // Turning off external general and parameter entities stops the parser from
	     		 // resolving references to outside resources named in the document.
	     		 DocumentBuilderFactory t_dbf = DocumentBuilderFactory.newInstance();
	     		 try {
	     			 t_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     			 t_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     		 } catch (ParserConfigurationException e) {
	     			 // feature not supported by this parser
	     		 }
	     		 t_db = t_dbf.newDocumentBuilder();   		 
	     		
		     	 // Parsing uses the already decoded text, so the XML's declared encoding is not
		     	 // applied to the bytes.
		     	 t_is.setCharacterStream(new StringReader(Response));
	     		
		     	 t_element = t_db.parse(t_is).getDocumentElement(); // get XML

	     		// Any other root name still returns true, with nothing set in the new ConfigParam.
	     		if(t_element.getNodeName().equals("wap-provisioningdoc")) {
	     			Log.i(TAG, "[RPCSLink] wap-provisioningdoc");
	     			
	     			NodeList nodes = t_element.getChildNodes();
	     			for (int i = 0; i < nodes.getLength(); i++){
	 	     			
	     				// Whitespace between elements comes back as text nodes; the instanceof
	     				// test skips them.
	     				if (nodes.item(i) instanceof Element){
			     			Element element = (Element) nodes.item(i);
			     			
			     			// getAttribute returns "" for an absent attribute, so these equals
			     			// calls do not see null.
			     			String type = element.getAttribute("type");
			     			
			     			if(type.equals("VERS") == true) {
				     			NodeList nodes2 = element.getChildNodes();
				     			
				     			for (int a = 0; a < nodes2.getLength(); a++) {
				     				
				     				if (nodes2.item(a) instanceof Element) {
				     					Element element2 = (Element) nodes2.item(a);
				     					String name = element2.getAttribute("name");
				     					
				     					if(name.equals("version") == true) {
					     					ConfigParam.setVersion(element2.getAttribute("value"));
					     					// The parsed version is copied into APCS_VER, which
					     					// later request lines send as the vers parameter.
					     					RPCSLinkConfig.APCS_VER = ConfigParam.getVersion();

					     					} else if (name.equals("validity") == true) {
					     						ConfigParam.setValidity(element2.getAttribute("value"));
					     					}

				     				}
				     			}
			     			} else if(type.equals("APPLICATION") == true) {
				     			NodeList nodes2 = element.getChildNodes();
				     			
				     			for (int a = 0; a < nodes2.getLength(); a++) {
				     				
				     				if (nodes2.item(a) instanceof Element) {
				     					Element element2 = (Element) nodes2.item(a);
				     					String type2 = element2.getAttribute("type");
				     					
				     					if(type2.equals("SIPTimer") == true) {
				     						
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("Timer_T1") == true) {
				     		     						ConfigParam.setTimer_T1(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_T2") == true) {
				     		     						ConfigParam.setTimer_T2(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_T4") == true) {
				     		     						ConfigParam.setTimer_T4(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_A") == true) {
				     		     						ConfigParam.setTimer_A(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_B") == true) {
				     		     						ConfigParam.setTimer_B(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_C") == true) {
				     		     						ConfigParam.setTimer_C(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_D") == true) {
				     		     						ConfigParam.setTimer_D(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_E") == true) {
				     		     						ConfigParam.setTimer_E(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_F") == true) {
				     		     						ConfigParam.setTimer_F(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_G") == true) {
				     		     						ConfigParam.setTimer_G(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_H") == true) {
				     		     						ConfigParam.setTimer_H(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_I") == true) {
				     		     						ConfigParam.setTimer_I(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_J") == true) {
				     		     						ConfigParam.setTimer_J(element3.getAttribute("value"));
				     		     					} else if (name.equals("Timer_K") == true) {
				     		     						ConfigParam.setTimer_K(element3.getAttribute("value"));
				     		     					}
				     		     				}
				     	         			}
				     		     			
				     		     			
				     					} else if (type2.equals("RTPPort") == true) {
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			// Sized by all child nodes, text included, and filled
				     		     			// at each child's own index. For children text, Port,
				     		     			// text, Port, text, the array has length 5, with
				     		     			// values at 1 and 3 and null elsewhere.
				     		     			String[] RTP_Port = new String[nodes3.getLength()];
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("Port") == true) {
				     		     						RTP_Port[b] = element3.getAttribute("value");
				     		     					}
				     		     				}
				     	         			}
				     		     			ConfigParam.setRTP_Port(RTP_Port);
				     			        } else if (type2.equals("RegRetry") == true) {
				     			        	
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("Interval1") == true) {
				     		     						ConfigParam.setRegRetry_Interval_1(element3.getAttribute("value"));
				     		     					} else if (name.equals("Interval2") == true) {
				     		     						ConfigParam.setRegRetry_Interval_2(element3.getAttribute("value"));
				     		     					} else if (name.equals("Interval3") == true) {
				     		     						ConfigParam.setRegRetry_Interval_3(element3.getAttribute("value"));
				     		     					}
				     		     				}
				     	         			}				     			        	
				     			        } else if (type2.equals("Public_User_Identity_List") == true) {
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("Public_User_Identity") == true) {
				     		     						ConfigParam.setPublic_User_Identity(element3.getAttribute("value"));
				     		     					}
				     		     				}
				     	         			}
				     		     			
				     		     			
				     					} else if (type2.equals("LBO_P-CSCF_Address") == true) {
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("Address") == true) {
				     		     						ConfigParam.setCSCF_Address(element3.getAttribute("value"));
				     		     					} else if(name.equals("AddressType") == true) {
				     		     						ConfigParam.setCSCF_Address_Type(element3.getAttribute("value"));
				     		     					}
				     		     				}
				     	         			}
				     		     			
				     		     			
				     					} else if (type2.equals("SBC_Address") == true) {
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("Address") == true) {
				     		     						ConfigParam.setSBC_Address(element3.getAttribute("value"));
				     		     					} else if(name.equals("AddressType") == true) {
				     		     						ConfigParam.setSBC_Address_Type(element3.getAttribute("value"));
				     		     					}
				     		     				}
				     	         			}
				     		     			
				     		     			
				     					} else if (type2.equals("APPAUTH") == true) {
				     		     			NodeList nodes3 = element2.getChildNodes();
				     		     			
				     		     			for (int b = 0; b < nodes3.getLength(); b++) {
				     		     				
				     		     				if (nodes3.item(b) instanceof Element) {
				     		     					Element element3 = (Element) nodes3.item(b);
				     		     					String name = element3.getAttribute("name");
				     		     					
				     		     					if(name.equals("AuthType") == true) {
				     		     						ConfigParam.setAuthType(element3.getAttribute("value"));
				     		     					} else if(name.equals("Realm") == true) {
				     		     						ConfigParam.setRealm(element3.getAttribute("value"));
				     		     					} else if(name.equals("UserName") == true) {
				     		     						ConfigParam.setUserName(element3.getAttribute("value"));
				     		     					} else if(name.equals("UserPwd") == true) {
				     		     						ConfigParam.setUserPwd(element3.getAttribute("value"));
				     		     					}
				     		     				}
				     	         			}
				     					}
				     					
				     					// These names are checked on every child of an APPLICATION
				     					// element, whatever its type attribute, so one element can
				     					// match both a type branch above and a name here.
				     					String name = element2.getAttribute("name");
				     					if(name.equals("ServiceStatus") == true) {
				     						ConfigParam.setOnOff(element2.getAttribute("value"));
				     						Log.i(TAG, "[RPCSLink] OnOff = " + ConfigParam.getOnOff());
						     			}
							     			
				     					if(name.equals("Private_User_Identity") == true) {
				     						ConfigParam.setPrivate_User_Identity(element2.getAttribute("value"));
						     			}
				
								     	if(name.equals("Home_network_domain_name") == true) {
								     		ConfigParam.setHome_network_domain_name(element2.getAttribute("value"));
						     			}
				     				}
				     			}

	     		        }
	     			}
	     		}
	     		}

	     	}catch(Exception ex) {
	        	// Any failure while parsing or walking the tree, such as malformed XML or an I/O
	        	// error from the reader, gives false.
	        	ex.printStackTrace();
	        	return false;
	        }     
	     	return true;
	    }
	    
		/**
		 * The ErrorCode parameter shadows the task field; callers pass the value explicitly.
		 */
		public void sendResult(boolean linkResult, boolean onoff, int ErrorCode, int retryAfter) {
	    	// RPCS Link Result [Success / Fail] 
        	Log.e(TAG, "[RPCSLink] sendResult = " + linkResult + " onoff = " + onoff + "ErrorCode = " + ErrorCode);

	    	Intent intent_BPAS = null;
	    	if (linkResult) {
	    		// Only the success intent carries ConfigParam. The failure intent carries the
	    		// error code and retryAfter in milliseconds. Either reaches only receivers that
	    		// hold the result permission, as ConfigParam holds the user name and password.
	    		intent_BPAS = new Intent(RPCSLinkConfig.INTENT_APCS_LINK_SUCCESS);
		        intent_BPAS.putExtra("RPCSLinkConfigParameter", ConfigParam);		        
			} else {
				intent_BPAS = new Intent(RPCSLinkConfig.INTENT_APCS_LINK_FAIL);
			}
	    	// OnOff, ErrorCode and retryAfter are put on both intents; a success sends code 0 and
	    	// delay 0.
	    	intent_BPAS.putExtra("OnOff", onoff); 
	    	intent_BPAS.putExtra("ErrorCode", ErrorCode); 
	    	intent_BPAS.putExtra("retryAfter", retryAfter);
	    	sendBroadcast(intent_BPAS, "com.almero.permission.BPAS_LINK_RESULT");
	    	
	    }
	    
	    private String getSwVersion(){
	        // Reads the version name of the package named "VT" and falls back to "1.0" when that
	        // package is not installed.
	        String packageForVersion = "VT";
	        String mStrVersion;
	        String result;
	        int i;
	        
	        
	        PackageManager pm = getPackageManager();
	        PackageInfo pi = null;
	        try {
				pi = pm.getPackageInfo(packageForVersion, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	        try {
	            // pi is null when the lookup failed, and the NullPointerException below selects
	            // the fallback.
	            mStrVersion = pi.versionName;
	            
	        } catch (NullPointerException npe) {
	        	 Log.d(TAG, "[RPCSLink] mStrVersion NullPointerException");
	        	 mStrVersion = "1.0";
	        }
	        
	        String mModelName = Build.MODEL;
	        for (i = 0; i < mModelName.length(); i++) {
	        	if(mModelName.charAt(i) == '-') {
	        		mModelName = mModelName.substring(0, i) + mModelName.substring(i + 1, mModelName.length());
	                break;
	            }
	        }
	        
	        result = mStrVersion;
	        Log.d(TAG, "[RPCSLink] getSwVersion result: " + result);
	        return result;
	    }
	    
	    /**
	     * Wraps RPCSSocketOpenSSL, turning any unchecked exception into a null result; the
	     * connection test only logs.
	     */
	    private SSLSocket tRPCSSocketOpenSSL() {
	    	SSLSocket soc = null;
	    	Log.d(TAG,"[RPCSLink] tRPCSSocketOpenSSL");
	    	try {
	    		soc = RPCSSocketOpenSSL();
	    		if (soc != null && soc.isConnected() == true) {
	    			Log.d(TAG,"[RPCSLink] soc.isConnected() == true");
	    		} 
	    	} catch(Exception e) {
	    		Log.e(TAG,"tRPCSSocketOpenSSL Exception =" + e);
	    	}
	    	return soc;
	    }

	    /**
	     * Builds a TLS client socket to RPCSIpAddress on DEST_PORT, then binds, connects,
	     * handshakes and checks the certificate and host name in that order. Each failure logs,
	     * sets ssl to null and returns it.
	     */
	    private SSLSocket RPCSSocketOpenSSL() {
	    	Log.d(TAG,"[RPCSLink] RPCSSocketOpenSSL");
	
	       SSLContext sc = null;
			try {
				
				sc = SSLContext.getInstance("TLS");
				// Null key and trust managers select the platform defaults, so the server chain is
				// checked against the system CA store during the handshake.
				sc.init(null, null, new SecureRandom());
				// Replaces the process-wide default factory for every HttpsURLConnection, not only
				// for this socket.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());	
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"[RPCSLink] setDefaultSSLSocketFactory, IllegalArgumentException");
				return null;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
	
	        try {
	        	if (sc != null) {
	        		ssl = (SSLSocket) sc.getSocketFactory().createSocket();
	        		Log.d(TAG,"[RPCSLink] ssl" + ssl);
	        		Log.d(TAG,"[RPCSLink] socket timeout1 : " + ssl.getSoTimeout());
	        	}
		        
		        // Takes a numeric literal only, with no DNS lookup; any other text throws
		        // IllegalArgumentException, which the outer catch turns into null.
		        InetAddress serverAddr = InetAddresses.parseNumericAddress(RPCSLinkConfig.RPCSIpAddress);

		        Log.d(TAG,"[RPCSLink] serverAddr" + serverAddr);
		        try {
		        	// Binding to null picks an ephemeral port on any local address before the
		        	// connect.
		        	ssl.bind(null);
		        	Log.d(TAG,"[RPCSLink] ssl.bind");
		        } catch(IOException e) {
		        	Log.e(TAG,"[RPCSLink] ssl.bind, IOException");
		        	ssl = null;
		        	return ssl;
		    	} catch(IllegalArgumentException e) {
		    		Log.e(TAG,"[RPCSLink] ssl.bind, IllegalArgumentException");
		    		ssl = null;
		    		return ssl;
		    	} 
		        
		        try {
		        	// This read timeout is 3000 ms and also covers reads during the handshake; it
		        	// is set again below with the same value.
		        	ssl.setSoTimeout(3000);
		        } catch(SocketException e) {
		        	Log.e(TAG,"[RPCSLink] connect timeout exception");
		        	ssl = null;
		    		return ssl;
		        }
		        Log.d(TAG,"[RPCSLink] connect socket timeout : " + ssl.getSoTimeout());
	            
		        try {
	               	// The second argument of connect is the timeout in milliseconds, so the
	               	// connect gives up after 443 ms. It is not the port; the port is DEST_PORT
	               	// inside the InetSocketAddress.
	               	ssl.connect(new InetSocketAddress(serverAddr, RPCSLinkConfig.DEST_PORT), 443);
	               	Log.d(TAG,"[RPCSLink] ssl.connect");
		        } catch (SocketTimeoutException e) {
		    		Log.e(TAG,"[RPCSLink] ssl.connect, SocketTimeoutException");
		    		ssl = null;
		    		return ssl;
		    	}catch(IOException e) {
		        	Log.e(TAG,"[RPCSLink] ssl.connect, IOException");
		        	ssl = null;
		    		return ssl;
		    	} catch(IllegalBlockingModeException e) {
		    		Log.e(TAG,"[RPCSLink] ssl.connect, IllegalBlockingModeException");
		    		ssl = null;
		    		return ssl;
		    	} catch(IllegalArgumentException e) {
		    		Log.e(TAG,"[RPCSLink] ssl.connect, IllegalArgumentException");
		    		ssl = null;
		    		return ssl;
		    	}
		        if (ssl.isConnected() == false) {
		        	Log.e(TAG,"[RPCSLink] ssl.connected fail.");
		        	ssl = null;
		        	return ssl;
		        }
		
		        try {
		        	ssl.setSoTimeout(3000);
		        } catch(SocketException e) {
		        	Log.e(TAG,"[RPCSLink] Handshake timeout exception");
		        	ssl = null;
		    		return ssl;
		        }
		        Log.d(TAG,"[RPCSLink] handshake socket timeout : " + ssl.getSoTimeout());
	
		        	try {
		              // The handshake is started explicitly so that certificate or protocol
		              // failures surface here and not on the first write.
		              ssl.startHandshake();
		              Log.d(TAG,"[RPCSLink] ssl.startHandshake");
		        	} catch (SocketTimeoutException e) {
		        		Log.e(TAG,"[RPCSLink] ssl.startHandshake, SocketTimeoutException");
		        		ssl = null;
		        		return ssl;
		        	} catch(IOException e) {
		        		Log.e(TAG,"[RPCSLink] ssl.startHandshake, IOException");
		        		ssl = null;
		        		return ssl;
		        	} 
		        try {
		              	// Throws when the session did not verify a peer, so a socket without a
		              	// checked certificate is not returned.
		              	ssl.getSession().getPeerCertificates();
		              Log.d(TAG,"[RPCSLink] ssl.getSession");
		        } catch(SSLPeerUnverifiedException e) {
		        	Log.e(TAG,"[RPCSLink] ssl.getPeerCertificates, SSLPeerUnverifiedException");
		        	ssl = null;
		        	return ssl;
		        }
		        // The connection was made to a bare IP, and SSLSocket does not check host names
		        // itself, so the certificate is matched here against the configured server name.
		        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(RPCSLinkConfig.APCS_URL, ssl.getSession())) {
		        	Log.e(TAG,"[RPCSLink] ssl host name verification fail.");
		        	ssl.close();
		        	ssl = null;
		        	return ssl;
		        }
		
		        Log.d(TAG,"[RPCSLink] ssl.isConnected(): " + ssl.isConnected());
	        
	    	} catch (Exception e) {
	    		Log.e(TAG,"[RPCSLink] RPCSSocketOpenSSL Exception: " + e);
	    		ssl = null;
	    	}
			Log.d(TAG,"[RPCSLink] return ssl: " + ssl);
	    	return ssl;
	    	
	    }
	    
	    public String getIpAddrType(String addr) {
			String type = null;
			
			if (addr != null) {
				if (addr.contains(":")) {	// ipv6 address includes ":"
					type = "IPV6";
				} else {
					type = "IPV4";
				}
			}
			
			Log.d(TAG, "[RPCSLink] [getIpAddrType] end return " + type);
			return type;
		}
	    
	    public  String getLocalIpAddress(){
			
			String ip = "127.0.0.1";
			LinkProperties prop = cm.getLinkProperties(ConnectivityManager.TYPE_MOBILE_IMS);
			if (prop == null){
				Log.i(TAG, "[RPCSLink] getLocalIpAddress : " + ip);
				return ip;
			}
			else {
				Iterator<InetAddress> iter = prop.getAddresses().iterator();			
				if (iter.hasNext() == false){
					Log.i(TAG, "[RPCSLink] getLocalIpAddress : " + ip);
					return ip;
				}
				while (iter.hasNext() == true){
					InetAddress inetAddress = iter.next();
					ip = inetAddress.getHostAddress();
					if (!TextUtils.isEmpty(ip)) break;
				}			
				Log.i(TAG, "[RPCSLink] getLocalIpAddress : " + ip);
				return ip;
			}
			
		}
    

	    /**
	     * Only calls the base implementation.
	     */
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();

	    }
	    
	    private int addrToInt(InetAddress inetAddress)
	    {
	        byte[] addrBytes; 
	        int addr;
	        addrBytes=inetAddress.getAddress();
	        addr=((addrBytes[3] & 0xff)<<24  |
	                            (addrBytes[2] & 0xff)<<16  |
	                            (addrBytes[1] & 0xff)<<8   |
	                            (addrBytes[0] & 0xff)   );
	        return addr;
	    }
	    

	}
}

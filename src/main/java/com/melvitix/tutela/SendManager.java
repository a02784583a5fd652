/*
 * Brings up a mobile network feature, either MMS or high-priority data, and uses it to send an MMS
 * or a mail with an attachment. Send must run first. It picks the feature and server, registers
 * the inner receiver, requests the feature, waits for the network, and routes the server host over
 * it. The receiver then sends once a broadcast reports that network type as connected. The
 * receiver and Send share the flags and connection fields. The parent handler learns the outcome
 * from endConnectivity or errorClose, and a wake lock is held while the feature is active.
 */
package com.melvitix.tutela;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SendManager 
{
	private static final String TAG = "Tutela";
	public static final int TYPE_MMS = 2;
	public static final int TYPE_MAIL = 5;

	private int mServiceType;
	protected String mBody;
	protected String[] mFile;
    private String mServerUrl;
    private String mFeatureService;
    /**
     * The network type that the receiver and the polling loop check. It is TYPE_MOBILE_MMS for MMS
     * and TYPE_MOBILE_HIPRI otherwise, always paired with the matching mFeatureService name.
     */
    private int mNetworkType;
    private SendMultiMessages mMMS;
    private SendGMail mMail;
	private ConnectivityManager mConnMgr = null;
	private PowerManager.WakeLock mWakeLock = null;
    private ConnectState mState;
    private NetworkInfo mNetworkInfo;
    /**
     * Set only when Send switched mobile data on itself, so that it is switched off again later.
     * setDataNetwork returns its argument, so this mirrors the last requested state rather than a
     * confirmed one.
     */
    private boolean mSetDataNetwork = false;

	/**
	 * mListening admits broadcasts at all, and mSending drops repeats while a send runs. The
	 * receiver clears both after one attempt, so later broadcasts are ignored.
	 */
	private boolean mSending;
	private boolean mListening;
	private ConnectivityBroadcastReceiver mReceiver;
	private Handler parentHandler;
	private Context mContext;

	public SendManager(Context context, Handler iHandle)
	{
		mFile = new String[2];
		mContext = context;
		parentHandler = iHandle;
	}
	
	/**
	 * Any type other than TYPE_MMS is handled as mail.
	 */
	public boolean Send(int type, String body, String[] iFile)
	{
		if(type == TYPE_MMS) {
		    mServiceType = TYPE_MMS;
			mNetworkType = ConnectivityManager.TYPE_MOBILE_MMS;
			mFeatureService = "enableMMS";
			mMMS = new SendMultiMessages(mContext);
		    mServerUrl = mMMS.getServerUrl();
		}
		else {
			mServiceType = TYPE_MAIL;
			mNetworkType = ConnectivityManager.TYPE_MOBILE_HIPRI;
			mFeatureService = "enableHIPRI";
			mMail = new SendGMail();
		    mServerUrl = mMail.getServerUrl();
		}
			
		mBody = body;
		for(int i=0; i < mFile.length; i++)
			mFile[i] = null;
		// From here on the caller's array itself is used; it is not copied.
		mFile = iFile;
		mListening = true;
		mSending = false;
		int result;
		boolean bParam = false;

        mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mReceiver = new ConnectivityBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered before the feature is requested, so the connected broadcast
		// can't arrive unheard.
		mContext.registerReceiver(mReceiver, intentFilter);

	    try {
	    	result = beginConnectivity();
		    // Results 0 and 1 are accepted; -1 or anything above 1 is a failure. Mail fails at
		    // once, while MMS gets one retry after switching mobile data on and waiting 5 s.
		    if (result == -1 || result > 1) {
				if(mServiceType != TYPE_MMS) {
					errorClose();
					return false;
				}
				mSetDataNetwork = setDataNetwork(mContext, true);
				Utils.Delayed(5000);

			    result = beginConnectivity();
				if (result == -1 || result > 1) {
					if(mSetDataNetwork == true)
						mSetDataNetwork = setDataNetwork(mContext, false);
					errorClose();
					return false;
				 }
			 }

		    // Polls at most 30 times, one second apart, so about 30 s in total. It goes on whether
		    // or not the network came up, and an interrupt ends the wait early.
		    for(int i=0; i < 30; i++) {
			 	try {
			 		State checkState = mConnMgr.getNetworkInfo(mNetworkType).getState();
				 	if(checkState.compareTo(State.CONNECTED) == 0)
				 		break;
				 	Thread.sleep(1000);
			 	}
			 	catch (InterruptedException e) {
			 		break;
			 	}
		    }

		    // The server host must be routable over mNetworkType; if it isn't, errorClose reports
		    // the error and tears down.
		    bParam = RequestForceRoute(mServerUrl);
		    if(bParam == false) {
		    	errorClose();
				return false;
			}

				// Only result 0 gets past this check. Result 1 returns false with the receiver
				// still registered and listening, so a later broadcast can still send.
				if (result != 0) {
                Log.v(TAG, "Extending connectivity returned " + result +
            	    " instead of APN_ALREADY_ACTIVE");
				return false;
		    }
	    } catch (IOException ex) {
            ex.printStackTrace();
        }

		return true;
	}

	// Sends the message once the requested network type reports connected
	public class ConnectivityBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || mListening == false) {
                Log.w(TAG, "onReceived() called with " + mState.toString() + " and " + intent);
                return;
            }

            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, 
            	    false);
            if (noConnectivity) {
                mState = ConnectState.NOT_CONNECTED;
            } else {
                mState = ConnectState.CONNECTED;
            }
            mNetworkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        
            // Broadcasts for other network types are ignored, so only the type chosen in Send can
            // trigger a send.
            if (mNetworkInfo == null || mNetworkInfo.getType() != mNetworkType)	
            	return;

            if (!mNetworkInfo.isConnected()) {
    	        Log.v(TAG, "   TYPE_MOBILE not connected, bail");
    	        return;
    	    }
            if(mSending == true)
            	return;
        
            mSending = true;
            // The branch is chosen by feature name: "enableMMS" sends the MMS and anything else
            // sends mail. Success defers endConnectivity, while failure calls errorClose at once.
            if(mFeatureService.compareTo("enableMMS") == 0) {
				if(SendMessage() == true) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							endConnectivity();
						}
					}, 5000);  // 5초후에 실행하라는 의미. 단위는 milliseconds
				}
				else
					errorClose();
				
				mSending = false;
				mListening = false;
            }
        
            else{
            	if(SendMail() == true) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							endConnectivity();
						}
					}, 70000);  // 70초후에 실행하라는 의미. 단위는 milliseconds
				}
				else
					errorClose();
				
				mSending = false;
				mListening = false;
            }
            // errorClose has unregistered the receiver already when the send failed.
            if (mReceiver != null)
                mContext.unregisterReceiver(mReceiver);
        }
	}
	
	/**
	 * Reports 1006 to the parent and stops the feature. If Send turned mobile data on, it turns it
	 * off again 10 s later, without holding this thread. The wake lock is released in every case.
	 */
	protected void endConnectivity() 
	{
		try {
		    Log.v(TAG, "endConnectivity");
		    Message msg = Message.obtain(parentHandler, DownloadActivity.MESSAGE_SEND_COMPLETE, 0, 0);
			parentHandler.sendMessage(msg);
		    // Check if we've been torn down already
		    if (mConnMgr != null) {
		    	mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, mFeatureService);
			}
			mConnMgr = null;
		} 
		finally
		{
			if(mSetDataNetwork == true) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mSetDataNetwork = setDataNetwork(mContext, false);
					}
				}, 10000);
		    }
			releaseWakeLock();
        }
	}
	
	protected int beginConnectivity() throws IOException
	{
		// The wake lock is created every time, but it is acquired only for results 0 and 1.
		// releaseWakeLock drops it in either case.
		createWakeLock();
		int result = mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, 
		    mFeatureService);
	    Log.v(TAG, "beginConnectivity:  result=" + result);
		switch (result) {
		case 0:
		case 1:
		    acquireWakeLock();
		    break;
		default:
		    break;
		}
		return result;
	}

	private synchronized void createWakeLock() 
	{
		if (mWakeLock == null) {
		    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS Connectivity");
		    // With reference counting off, one release frees the lock however often it was
		    // acquired, such as after Send's retry.
		    mWakeLock.setReferenceCounted(false);
		}
	}

	private void acquireWakeLock() 
	{
		mWakeLock.acquire();
	}

	private void releaseWakeLock() 
	{
		if (mWakeLock != null && mWakeLock.isHeld()) {
		    mWakeLock.release();
		}
		// Nulling makes createWakeLock build a fresh lock on the next call.
		mWakeLock = null;
	}
	
	/**
	 * Returns false for an unresolved host or a refused route, and true otherwise.
	 */
	public boolean RequestForceRoute(String url)
	{
		boolean result = true;

		ConnectivityManager conn = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		int inetAddr = lookupHost(url);
        if (inetAddr == -1) {
        	Log.d(TAG, "Cannot establish route for " + url + ": Unknown host");
        	result = false;
        } 
        else {
        	if(conn.requestRouteToHost(mNetworkType, inetAddr) == false)
        	{
        		Log.d(TAG,"Route Error");
        		result = false;
        	}
        }
        return result;
	}
	
	public int lookupHost(String hostname) 
	{
		 InetAddress inetAddress;
		 try {
			 if(mServiceType == TYPE_MMS) {
				 // For MMS the server value is a full URI, so only its host is resolved; for mail
				 // it is used as a host name directly.
				 Uri uri = Uri.parse(hostname);
				 inetAddress = InetAddress.getByName(uri.getHost());
			 }
			 else
				 inetAddress = InetAddress.getByName(hostname);
		 } 
		 catch (UnknownHostException e) {
			 Log.d(TAG, "Host Unknown");
			 return -1;
		 }
		 byte[] addrBytes;
		 int addr;
		 addrBytes = inetAddress.getAddress();
		 addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8)	 | (addrBytes[0] & 0xff);
		 return addr;   
	}

	/**
	 * Reports MESSAGE_SEND_ERROR, stops the feature, releases the wake lock and unregisters the
	 * receiver. mReceiver is then nulled, so onReceive skips a second unregister.
	 */
	private void errorClose()
	{
		Message msg = Message.obtain(parentHandler, DownloadActivity.MESSAGE_SEND_ERROR, 0, 0);
	    parentHandler.sendMessage(msg);
		mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, mFeatureService);
		releaseWakeLock();
		mContext.unregisterReceiver(mReceiver);
		mReceiver = null;
	}
	
   public boolean SendMessage()
    {
		// Sends only to the number stored under "event_telno1"; an empty number returns false
		// without trying.
		String mTelNo = Utils.ReadString(mContext, "event_telno1");
		boolean isOk = false;

    	SendMultiMessages mSendMMS = new SendMultiMessages(mContext);;
    	if (mTelNo.length() > 0)
    		isOk = mSendMMS.SendMessage(mTelNo, mBody, mFile);

    	return isOk;
    }
    
    public boolean SendMail()
    {
    	Log.d(TAG, "SendMail");
    	
		String id = Utils.ReadString(mContext, "event_mail_id");
		String pw = Utils.ReadString(mContext, "event_mail_pw");
		String address = Utils.ReadString(mContext, "event_mail_address");
		Log.d(TAG, "id=" + id + " addr= " + address);

		// An empty id, password or address fails before any network use.
		if(id.length() == 0 || pw.length() == 0 || address.length() == 0)
			return false;
		
		boolean isOk = false;

		SendGMail m = new SendGMail(id, pw);

		String[] toArr = {""};
		toArr[0] = address;
		m.setTo(toArr);
		m.setFrom(id + "@gmail.com");
		m.setSubject("[\ufffd\ufffd\ufffd\u06bd\ufffd] \ufffd\u033a\ufffd\u01ae \ufffd\u02f8\ufffd");   
		m.setBody(mBody);
   
		try { // Add attachment
			String dstDir = Utils.getDownloadDirectory(mContext);
			// Only the first file name is attached, resolved against the download directory. Any
			// exception while attaching or sending counts as failure.
			String fname = dstDir + "/" + mFile[0];
			m.addAttachment(fname);   
			if (m.send()) {
				isOk = true;
			}
		} catch (Exception e) {
			Log.e("MailApp", "Could not send email", e);
		}
		return isOk;
	}
    
    /**
     * True when either mobile or WiMAX is connected. A type the device lacks gives null and counts
     * as not connected.
     */
    public static boolean isDataNetworkConnected(Context ctx) 
    {
		NetworkInfo mobile;
		NetworkInfo wimax;
		boolean bm = false;
		boolean bx = false;
		
		ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wimax = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if(mobile != null)
			bm = mobile.isConnected();
		if(wimax != null)
			bx = wimax.isConnected();

		if(bm == true || bx == true)
			return true;

		return false;
    }

  	/**
  	 * Toggles mobile data through the non-public setMobileDataEnabled method by reflection. Any
  	 * exception is printed and ignored, and the requested value is returned regardless.
  	 */
  	private static boolean setDataNetwork(Context paramContext, boolean enable) {
	    try {
	        ConnectivityManager connectivityManager = (ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);

	        Method setMobileDataEnabledMethod = ConnectivityManager.class
	            .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	            setMobileDataEnabledMethod.setAccessible(true);
	            setMobileDataEnabledMethod.invoke(connectivityManager, enable);
	    } catch (Exception e) {
            e.printStackTrace();
        }
	    return enable;
	}
    
    /**
     * The receiver sets this from EXTRA_NO_CONNECTIVITY; it is read only by the warning log in
     * onReceive.
     */
    public enum ConnectState {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }
}

/*
 * Maps a mobile operator code to that operator's MMS settings. getServerUrl returns only the
 * message-center URL, while getMMSApns fills an APN holder with URL, proxy and port. Both compare
 * the passed code against the static code fields by exact string comparison. For one code they
 * also call getAPN, which reads the mobile network subtype through the stored Context to choose
 * between an LTE and a 3G variant.
 */
package com.melvitix.tutela;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class APNHelper {
    private static final String TAG = "Melvitix";
    private Context context;
	/**
	 * Operator codes matched exactly with compareTo by both lookup methods, so a code with extra
	 * or missing digits matches none of them.
	 */
	private static String kt = "45008";
	private static String skt = "45005";
	private static String lg = "45006";
    
    //Malaysia imsi
    private static String celcom = "50219";
    private static String maxis = "50212";
    private static String digi = "50216";
    private static String umobile = "50218";

    /**
     * Mutable holder for one set of MMS settings. Every field starts as an empty string, so an
     * unmatched operator yields an entry with three empty fields rather than nulls.
     */
    public class APN {
        public String MMSCenterUrl;
        public String MMSPort;
        public String MMSProxy;

        public APN() {
        	MMSCenterUrl = "";
        	MMSPort = "";
        	MMSProxy = "";
        }
    }

    public APNHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns null when telCom matches no known code. A null telCom throws NullPointerException at
     * the first compareTo.
     */
    public String getServerUrl(String telCom) {
    	String url = null;
    	
        if (telCom.compareTo(kt) == 0) {
        	url = "http://mmsc.ktfwing.com:9082";
        } else if (telCom.compareTo(skt) == 0) {
            if (this.getAPN().compareTo("3G") == 0) {
            	url = "http://omms.nate.com:9082/oma_mms";
            } else {
            	url = "http://omms.nate.com:9082/oma_mms";
            }
        } else if (telCom.compareTo(lg) == 0) {
            url = "http://omammsc.uplus.co.kr:9084";
        } else if (telCom.compareTo(celcom) == 0) {
            url = "http://mms.celcom.net.my";
        } else if (telCom.compareTo(maxis) == 0) {
            url = "http://172.16.74.100:10021/mmsc";
        } else if (telCom.compareTo(digi) == 0) {
            url = "http://mms.digi.com.my/servlets/mms";
        } else if (telCom.compareTo(umobile) == 0) {
            url = "http://10.30.3.11/servlets/mms";
        }
    	
        return url;
    }
    
    /**
     * Always returns a one-element list. When telCom matches nothing, that element keeps the empty
     * defaults from the APN constructor. An empty proxy marks operators reached without one.
     */
    public List<APN> getMMSApns(String telCom) {
        List<APN> results = new ArrayList<APN>();

        APN apn = new APN();
        if (telCom.compareTo(kt) == 0) {
            apn.MMSCenterUrl = "http://mmsc.ktfwing.com:9082";
            apn.MMSProxy = "";
            apn.MMSPort = "9093";
        } else if (telCom.compareTo(skt) == 0) {
            // This operator is the only one that branches on getAPN. A result of 3G picks one
            // proxy host, and anything else, including LTE and unknown subtypes, picks the other.
            if (this.getAPN().compareTo("3G") == 0) {
                apn.MMSCenterUrl = "http://omms.nate.com:9082/oma_mms";
                apn.MMSProxy = "smart.nate.com";
                apn.MMSPort = "9093";
            } else {
                apn.MMSCenterUrl = "http://omms.nate.com:9082/oma_mms";
                apn.MMSProxy = "lteoma.nate.com";
                apn.MMSPort = "9093";
            }
        } else if (telCom.compareTo(lg) == 0) {
        	apn.MMSCenterUrl = "http://omammsc.uplus.co.kr:9084";
        	apn.MMSProxy = "";
        	apn.MMSPort = "9084";
        } else if (telCom.compareTo(celcom) == 0) {
            apn.MMSCenterUrl = "http://mms.celcom.net.my";
            apn.MMSProxy = "10.128.1.242";
            apn.MMSPort = "8080";
        } else if (telCom.compareTo(maxis) == 0) {
        	apn.MMSCenterUrl = "http://172.16.74.100:10021/mmsc";
        	apn.MMSProxy = "202.75.133.49";
        	apn.MMSPort = "80";
        } else if (telCom.compareTo(digi) == 0) {
            apn.MMSCenterUrl = "http://mms.digi.com.my/servlets/mms";
            apn.MMSProxy = "203.092.128.160";
            apn.MMSPort = "80";
        } else if (telCom.compareTo(umobile) == 0) {
            apn.MMSCenterUrl = "http://10.30.3.11/servlets/mms";
            apn.MMSProxy = "10.30.5.11";
            apn.MMSPort = "8080";
        }
        results.add(apn);

        return results;
    }

    /**
     * Returns LTE when the mobile subtype is LTE or unknown, and 3G for every other subtype.
     * Callers that compare against "3G" therefore treat an unknown subtype as LTE.
     */
    public String getAPN() {
        String name;
        
    	ConnectivityManager cMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo mobileInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE || mobileInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
        	//Locked in mobile LTE
        	name = "LTE";
        } else {
        	//Locked in mobile 3G
        	name = "3G";
        }
        
        return name;
    }
}

/*
 * Host-side Robolectric shadow of ConnectivityManager, not part of the app: it plays the carrier,
 * which these machines lack. While the phone has the mobile network that a legacy feature asks for
 * (Phone.withMms), startUsingNetworkFeature brings that network up and broadcasts
 * CONNECTIVITY_ACTION with its info, and requestRouteToHost routes the host. requestNetwork for a
 * cellular network hands the callback the mobile network while that one is connected.
 */
package com.melvitix.standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@Implements(ConnectivityManager.class)
public class CarrierConnectivity extends ShadowConnectivityManager {

	/** The legacy answers: the feature is being started, or it could not be. */
	private static final int APN_REQUEST_STARTED = 1;
	private static final int APN_REQUEST_FAILED = 3;

	private static final Map<String, Integer> FEATURES = new HashMap<>();
	static {
		FEATURES.put("enableMMS", ConnectivityManager.TYPE_MOBILE_MMS);
		FEATURES.put("enableHIPRI", ConnectivityManager.TYPE_MOBILE_HIPRI);
	}

	@Implementation
	protected int startUsingNetworkFeature(int networkType, String feature) {
		Integer type = FEATURES.get(feature);
		NetworkInfo info = type == null ? null : getNetworkInfo(type);
		if (info == null || !info.isAvailable()) {
			return APN_REQUEST_FAILED;
		}
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		setNetworkInfo(type, connected);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type.intValue()));
		return APN_REQUEST_STARTED;
	}

	@Implementation
	protected int stopUsingNetworkFeature(int networkType, String feature) {
		return APN_REQUEST_STARTED;
	}

	@Implementation
	protected boolean requestRouteToHost(int networkType, int hostAddress) {
		return true;
	}

	@Implementation
	@Override
	protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
		super.requestNetwork(request, callback);
		if (!request.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			return;
		}
		for (Network network : getAllNetworks()) {
			NetworkInfo info = getNetworkInfo(network);
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
				callback.onAvailable(network);
				return;
			}
		}
	}
}

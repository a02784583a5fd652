/*
 * Lets a send run over the cellular network. acquireNetwork must come first and blocks until the
 * system offers a matching network; Send then runs the inherited MMS or mail path and posts the
 * outcome to the handler; releaseNetwork undoes the binding. The mType chosen at construction
 * picks both the capability requested and which send path runs.
 */
package com.melvitix.tutela;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SendManager for API 21 and up: instead of the legacy network features it requests a cellular
 * network, binds the process to it for the send and releases it afterwards. The result goes to
 * the handler as 1006 (sent) or 1007 (failed), as SendManager reports it.
 */
public class SendManagerUpdate extends SendManager
{
	private static final long NETWORK_TIMEOUT = 30 * 1000;

	private int mType;
	private Context mContext;
	private Handler mHandler;
	private ConnectivityManager mConnMgr;
	private ConnectivityManager.NetworkCallback mCallback;
	private Network mNetwork;

	public SendManagerUpdate(Context context, Handler iHandle, int type)
	{
		super(context, iHandle);
		mContext = context;
		mHandler = iHandle;
		mType = type;
	}

	public void acquireNetwork() throws UserNetworkException
	{
		mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest request = new NetworkRequest.Builder()
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.addCapability(mType == TYPE_MMS ? NetworkCapabilities.NET_CAPABILITY_MMS
						: NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.build();
		// The callback runs on another thread. The latch makes the caller wait for it, and it also
		// makes mNetwork, set before countDown, visible once await returns.
		final CountDownLatch available = new CountDownLatch(1);
		mCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				mNetwork = network;
				available.countDown();
			}
		};
		mConnMgr.requestNetwork(request, mCallback);
		try {
			// Waits up to 30 s. On timeout or interrupt the request is released before the
			// exception, so no callback stays registered.
			if (!available.await(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)) {
				releaseNetwork();
				throw new UserNetworkException("No cellular network");
			}
		} catch (InterruptedException e) {
			releaseNetwork();
			throw new UserNetworkException(e);
		}
		// Binding the whole process sends every socket opened afterwards, including those of the
		// send, over this network.
		mConnMgr.bindProcessToNetwork(mNetwork);
	}

	public void Send(String body, String[] files)
	{
		mBody = body;
		mFile = files;
		boolean isOk = (mType == TYPE_MMS) ? SendMessage() : SendMail();
		Log.d("Melvitix", "SendManagerUpdate: sent=" + isOk);
		Message.obtain(mHandler, isOk ? DownloadActivity.MESSAGE_SEND_COMPLETE : DownloadActivity.MESSAGE_SEND_ERROR, 0, 0).sendToTarget();
	}

	public void releaseNetwork()
	{
		if (mConnMgr != null && mCallback != null) {
			mConnMgr.bindProcessToNetwork(null);
			mConnMgr.unregisterNetworkCallback(mCallback);
			// Clearing the callback turns a second release into a no-op.
			mCallback = null;
		}
	}
}

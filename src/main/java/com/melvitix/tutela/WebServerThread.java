package com.melvitix.tutela;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

/**
 * HTTP server on SERVER_PORT that takes the box's event POSTs. Every request goes to
 * EventCommandHandler, which hands the JSON body to the given handler.
 */
public class WebServerThread {

	public static final int SERVER_PORT = 8088;

	private Context mContext;
	private Handler mHandler;
	private HttpServer mServer;

	public WebServerThread(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void startServer() {
		mServer = ServerBootstrap.bootstrap()
				.setListenerPort(SERVER_PORT)
				.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
				.registerHandler("*", new EventCommandHandler(mContext, mHandler))
				.create();
		try {
			mServer.start();
		} catch (IOException e) {
			Log.d("Melvitix", "[WebServer] start failed: " + e);
			mServer = null;
		}
	}

	public void stopServer() {
		if (mServer != null) {
			mServer.shutdown(1, TimeUnit.SECONDS);
			mServer = null;
		}
	}
}

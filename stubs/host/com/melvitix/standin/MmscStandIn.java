/*
 * Stand-in for the operator's MMSC, not part of the app: HTTP on 127.0.0.1:9082, where the hosts
 * file stubs/hosts (jdk.net.hosts.file) sends the MMSC name of SIM operator 45008. It takes each
 * m-send-req POST, keeps the parsed request in received and answers 200.
 */
package com.melvitix.standin;

import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MmscStandIn implements Closeable {

	public final List<SendReq> received = Collections.synchronizedList(new ArrayList<SendReq>());

	private final HttpServer server;

	public MmscStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9082), 0);
		server.createContext("/", exchange -> {
			byte[] pdu = exchange.getRequestBody().readAllBytes();
			received.add((SendReq) new PduParser(pdu, true).parse());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
